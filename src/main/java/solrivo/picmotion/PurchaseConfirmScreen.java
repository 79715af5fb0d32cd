/*
 * Shows a purchase confirmation screen whose button starts watermark-removal billing through the
 * main activity's handler, and returns to the previous screen once that purchase reports success.
 */
package solrivo.picmotion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.billing.IAPHandler;

public class PurchaseConfirmScreen extends ScreenFragment implements View.OnClickListener{

	private Button btnPurchase;
	
	public PurchaseConfirmScreen() {
		super();
		
		setLayout(R.layout.purchase_confirm_layout);
	}

	@Override
	protected void onContentViewCreated(Bundle savedInstanceStates) {
		Analytics.trackScreen(getActivity(), "PurchaseConfirmScreen");
		this.btnPurchase = (Button) this.findViewById(R.id.btn_callPurchase);
		this.btnPurchase.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == this.btnPurchase){
			IAPHandler iap = getMainActivity().getIAPHandler();
			// The callback is set before the purchase starts, so the result has somewhere to go
			// when billing reports back.
			iap.setCallback(new IAPHandler.Callback() {
				
				@Override
				public void onPurchaseResult(String sku, boolean succeed) {
					// A failed purchase leaves the user on this screen.
					if(succeed){
						getMainActivity().goBack();
					}
				}
			});
			iap.buyWatermarkRemoval();
		}
	}
}
