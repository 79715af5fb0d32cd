/*
 * Reflectively calls two InputMethodManager methods looked up by name: windowDismissed with this
 * activity's window token, and startGettingWindowFocus with a null view. MainActivity runs it from
 * onStop. Each lookup and each call has its own try block, so a missing method is skipped and
 * logged, and a failing call is printed without stopping the other.
 */
package solrivo.picmotion.base;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import solrivo.picmotion.log.Logger;

public class ImeLeakFix {
	public static void fixImeLeak(Activity activity) {
		Object inputMethodManager = activity.getSystemService(activity.INPUT_METHOD_SERVICE);

        // getDeclaredMethod searches only this runtime class, not its superclasses, so a method
        // declared on a parent class counts as missing.
        Class<?> imm = inputMethodManager.getClass();
        
        Method windowDismissed = null;
        Method startGettingWindowFocus = null;
        
        try {
			windowDismissed = imm.getDeclaredMethod("windowDismissed", IBinder.class);
	        if (windowDismissed != null)
				windowDismissed.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.logError("Cannot found method windowDismissed from IMELeakFix. This is OKAY, don't worry.");
		}
        try {
			startGettingWindowFocus = imm.getDeclaredMethod("startGettingWindowFocus", View.class);
	        if (startGettingWindowFocus != null)
	        	startGettingWindowFocus.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.logError("Cannot found method startGettingWindowFocus from IMELeakFix. This is OKAY, don't worry.");
		}

        try {
			// The token is read from the decor view at call time; setAccessible above lets
			// non-public methods be invoked.
			if (windowDismissed != null)
				windowDismissed.invoke(inputMethodManager, activity.getWindow().getDecorView().getWindowToken());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
        
        try {
			if (startGettingWindowFocus != null)
				startGettingWindowFocus.invoke(inputMethodManager, (View)null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
