/*
 * Sends one form-encoded POST per call through HttpURLConnection and reads the whole reply into a
 * string. Callers see only that string or null, because exceptions are logged through Logger
 * instead of thrown.
 */
package solrivo.picmotion.util;

import android.util.Base64;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import solrivo.picmotion.log.Logger;

/**
 * Posts forms to the app's servers with their basic http auth.
 */
public class ServiceConnection {

	// Form POST of the non-null pairs; the body of the answer, or null when the post failed
	public String posts(String url, BasicNameValuePair... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair pair : pairs) {
				// Skips null pairs and pairs whose value is null, so callers can pass optional
				// fields directly. The name is not checked for null.
				if (pair == null || pair.getValue() == null)
					continue;
				// The separator goes only between fields, so a call with no usable pairs posts an
				// empty body.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// NO_WRAP keeps the Base64 text on one line, since a line break would split the
			// header.
			conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
					(Common.BA_USR + ":" + Common.BA_PWD).getBytes("UTF-8"), Base64.NO_WRAP));
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as success; any other code, including other 2xx codes,
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			// Reads until end of stream, so the whole reply is held in memory.
			while ((read = in.read(buf)) > 0)
				body.write(buf, 0, read);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.logError("ServiceConnection", "posts " + url + ": " + e);
			return null;
		}
	}
}
