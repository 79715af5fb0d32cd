/*
 * Connects the in-app billing base class to a remote server over HTTP POST. The developer payload
 * for a product is fetched from the server. Delivering a purchase posts its Base64-encoded
 * original JSON, its signature and device details, and the returned status decides success. A
 * static TEST value set through setTest short-circuits steps to simulate a missing payload or a
 * failed or forced delivery, or sends flags asking the server to fail verification or report an
 * invalid key.
 */
package solrivo.picmotion.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.valvorix.giablib.BillingService;
import com.valvorix.giablib.Purchase;

import java.io.UnsupportedEncodingException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.util.ServiceConnection;
import solrivo.picmotion.cache.DeviceUtils;

public class BillingServiceImpl extends BillingService {

    /**
     * Holds the application context rather than the passed one, so keeping it does not retain an
     * activity.
     */
    private Context mMainactivity;
    Handler mHandler = new Handler();

    /**
     * Static, so one test mode applies to every instance until it is reset; null means normal
     * behaviour.
     */
    static public TEST TEST_VAL;

    static public void setTest(TEST val) {
        TEST_VAL = val;
    }

    public enum TEST {
        CANNOT_GET_PAYLOAD,
        CANNOT_DELIVER_ITEM,
        FORCE_DELIVER_ITEM_SUCCESS,
        SERVER_VERIFY_FAIL,
        SERVER_INVALID_KEY
    }

    public BillingServiceImpl(Context context) {
        super(context);

        mMainactivity = context.getApplicationContext();

    }

    @Override
    protected String getBase64PublicKey() {

        return  null;
    }

    @Override
    protected boolean isItemDelivered(Purchase purchase) {
        return true;
    }

    @Override
    protected boolean deliverItem(Purchase purchase) {

        boolean retval;

        // CANNOT_DELIVER_ITEM forces failure and FORCE_DELIVER_ITEM_SUCCESS forces success, both
        // without any network call; otherwise the server decides.
        if (TEST_VAL != null
                && TEST_VAL == TEST.CANNOT_DELIVER_ITEM) {
            retval = false;
        } else if (
                TEST_VAL != null
                        && TEST_VAL == TEST.FORCE_DELIVER_ITEM_SUCCESS) {
            retval = true;
        } else {
            retval = requestDeliverItem(purchase);
            if (retval) {
                purchase.getSku().equalsIgnoreCase("picmotion.watermark");
            } else {
                Logger.logDebug("test", "fail");
            }
        }
        return retval;
    }

    @Override
    protected boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    @Override
    protected String getDeveloperPayload(String sku) {

        // With CANNOT_GET_PAYLOAD the payload is null; otherwise it comes from
        // requestGetDevPayload.
        return (TEST_VAL != null
                && TEST_VAL == TEST.CANNOT_GET_PAYLOAD)
                ? null
                : requestGetDevPayload(sku);

    }

    public String requestGetDevPayload(String sku) {

        // Returned unchanged as the empty string when offline or when the request or JSON parsing
        // throws.
        String retval = "";
        if (DeviceUtils.isNetworkOnline(mMainactivity)) {
            try {
                ServiceConnection service = new ServiceConnection();
                // Sends device id, product id, model and account e-mail; the response must be a
                // JSON object whose key field holds the payload.
                String resultPost = service.posts(
                        "http://billing.example/get_key.php", new BasicNameValuePair("device_id", //$NON-NLS-1$
                                DeviceUtils.retrieveDeviceId(mMainactivity)),
                        new BasicNameValuePair("product_id", sku), //$NON-NLS-1$
                        new BasicNameValuePair("device_model", DeviceUtils.getDeviceModelName()),
                        new BasicNameValuePair("email", DeviceUtils.getEmailAddresses(mMainactivity))//$NON-NLS-1$
                );

                JSONObject parentObj = new JSONObject(resultPost);
                retval = parentObj.getString("key"); //$NON-NLS-1$

            }
            catch (Exception e) {
            }
        }
        Logger.logDebug("test", "DevPayload" + "=" + retval);
        return retval;
    }

    public boolean requestDeliverItem(Purchase purchase) {

        String dataTest = purchase.getOriginalJson();
        String signature = purchase.getSignature();


        byte[] byteArray = null;
        try {
            byteArray = dataTest.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Base64 DEFAULT flags insert line breaks every 76 characters and end with a newline, and
        // the server receives the text in that form.
        String data = Base64.encodeToString(byteArray, Base64.DEFAULT);

        //set purchase data


        BasicNameValuePair data_pair = new BasicNameValuePair("signeddata", //$NON-NLS-1$
                data);
        BasicNameValuePair signature_pair = new BasicNameValuePair("signature",  //$NON-NLS-1$
                signature);
        BasicNameValuePair device_id_pair = new BasicNameValuePair("device_id", //$NON-NLS-1$
                DeviceUtils.retrieveDeviceId(mMainactivity));


        BasicNameValuePair skuPair = new BasicNameValuePair("product_id", //$NON-NLS-1$
                purchase.getSku());
        BasicNameValuePair modelPair = new BasicNameValuePair("device_model", //$NON-NLS-1$
                DeviceUtils.getDeviceModelName());
        BasicNameValuePair emailPair = new BasicNameValuePair("email", //$NON-NLS-1$
                DeviceUtils.getEmailAddresses(mMainactivity)
        );

        // Test-only pairs stay null unless the matching TEST value is set, and are passed to posts
        // as they are.
        BasicNameValuePair t1 = null;
        if (TEST_VAL != null && TEST_VAL == TEST.SERVER_VERIFY_FAIL) {
            t1 = new BasicNameValuePair("force_verify_fail", "1");
        }

        BasicNameValuePair t2 = null;
        if (TEST_VAL != null && TEST_VAL == TEST.SERVER_INVALID_KEY) {
            t2 = new BasicNameValuePair("force_invalid_key", "1");
        }


        // Stays empty if the request or parsing throws, which the final comparison treats as not
        // delivered.
        String retval = ""; // default return false
        try {
            ServiceConnection service = new ServiceConnection();
            String resultPost = service.posts(
                    "http://billing.example/verify_key.php",
                    data_pair, signature_pair, device_id_pair, skuPair, modelPair, t1, t2, emailPair
            );
            Logger.logDebug("test", "resultPost=" + resultPost);

            JSONObject parentObj = new JSONObject(resultPost);
            retval = parentObj.getString("status"); //$NON-NLS-1$

        }
        catch (Exception e) {

        }

        // Delivery succeeds only when status is exactly the lowercase string true; for example,
        // True or 1 yields false.
        return retval.compareTo("true") == 0; //$NON-NLS-1$

    }


}
