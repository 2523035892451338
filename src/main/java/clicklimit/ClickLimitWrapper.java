/*
 * Wraps an OnLimitClickListener as a View.OnClickListener and forwards a click only when at least
 * 800 ms have passed since the last forwarded one.
 */
package clicklimit;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnLimitClickListener;

/**
 * 点击防抖：间隔内的重复点击被忽略
 */
public class ClickLimitWrapper implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 800;

    public OnLimitClickListener listener;
    public long lastClickTime = 0;

    public ClickLimitWrapper(OnLimitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Because lastClickTime starts at 0, the first click passes; a click 500 ms after the last
        // accepted one is dropped and does not reset the timer.
        if (currentClickTime - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = currentClickTime;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
