/*
 * Shows toasts by posting their creation to `TaskScheduler`, using the context from `AppContext`,
 * and skips empty text or a missing context. The resource variants resolve the string first.
 * `hookHandler` swaps the toast's inner handler for a `SafeHandler` by reflection. It works only
 * after both reflective fields have been set elsewhere, and it returns false while either is null.
 */
package app.toast;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

import task.TaskScheduler;
import app.util.AppContext;

public class ToastUtils {
	/**
	 * Field read from a `Toast` to reach its inner object. It stays null until assigned, and until
	 * then `hookHandler` returns false.
	 */
	public static Field toastTnField;
	public static Field toastHandlerField;

	public static void showShortToast(String template) {
		showToastForDuration(template, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String template) {
		showToastForDuration(template, Toast.LENGTH_LONG);
	}

	/**
	 * Does nothing when no application context exists, so `getString` is never called on null.
	 */
	public static void showLongToastRes(int tag){
		if(AppContext.getContext() != null){
			showLongToast(AppContext.getContext().getString(tag));
		}
	}

	public static void showShortToastRes(int tag){
		if(AppContext.getContext() != null){
			showShortToast(AppContext.getContext().getString(tag));
		}
	}

	public static void showCenterToast(String tag){
		showToast(tag,Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	public static void showToastForDuration(String template, int duration) {
		// Empty or null text and a missing context are both rejected before anything is posted.
		if(TextUtils.isEmpty(template)){
			return;
		}
		if(null==AppContext.getContext()){
			return;
		}
		final String val = template;
		final int dur = duration;
		TaskScheduler.post(new Runnable(){

			@Override
			public void run() {
				try{
					// The context is read again when the task runs, and any failure there is only
					// printed.
					Toast toast = Toast.makeText(AppContext.getContext(), val, dur);
					if(isValid(toast)){
						toast.show();
					}
				} catch (Throwable ex){
					ex.printStackTrace();
				}
			}

		});
	}

	public static boolean isValid(Toast toast) {
	    return toast != null;
	}
    
    public static void showToast(String template, int duration, int gravity) {
		if(TextUtils.isEmpty(template)){
			return;
		}
		if(null==AppContext.getContext()){
			return;
		}
		final String val = template;
		final int dur = duration;
		final int g = gravity;
		TaskScheduler.post(new Runnable(){

			@Override
			public void run() {
				try{
					Toast toast = Toast.makeText(AppContext.getContext(), val, dur);
					// Zero offsets place the toast exactly at the requested gravity, such as
					// `Gravity.CENTER`.
					toast.setGravity(g, 0, 0);
					

					if(isValid(toast)){
						toast.show();
					}
				} catch (Throwable ex){
					ex.printStackTrace();
				}
			}

		});
	}
    
    // Wraps the toast's internal handler so exceptions while dispatching are swallowed
    public static boolean hookHandler(Toast toast) {
        if (toast == null || toastTnField == null || toastHandlerField == null)  {
            return false;
        }
        try {
            // `SafeHandler` uses the no-argument `Handler` constructor, so this must run on a
            // thread with a `Looper`. Otherwise it throws and the method returns false.
            Object tnObject = toastTnField.get(toast);
            Handler originHandler = (Handler) toastHandlerField.get(tnObject);
            toastHandlerField.set(tnObject, new SafeHandler(originHandler));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * `dispatchMessage` swallows anything thrown while a message is handled. Messages that reach
     * `handleMessage` go to the wrapped handler.
     */
    public static class SafeHandler extends Handler {
        public Handler target;
        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Throwable throwable) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A null target throws here, but the throw happens inside `dispatchMessage` and is
            // swallowed there.
            target.handleMessage(msg);
        }
    }
}
