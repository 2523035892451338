/*
 * Builds a non-cancelable dialog with a single button. Callers chain setters that only store text,
 * style and listeners, then show it; onCreate inflates the layout at 300 dp wide and runs
 * bindViews followed by updateViews, which pushes the stored values into the views. Because
 * updateViews runs only from onCreate, setters called after the first show do not change the
 * views. Pressing the button dismisses the dialog and then calls the button listener, and setting
 * a second listener arms a hidden gesture on the title that fires it after a fast series of taps.
 */
package com.zendalor.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendalor.R;

import base.BaseDialog;

import app.util.ClickGuard;
import app.util.ScreenUtils;

import app.util.AppContext;

public class OneButtonDialog extends BaseDialog {
    public TextView titleView;
    public TextView contentView;
    public TextView buttonView;

    /**
     * Any style value other than STYLE_NEGATIVE, including the default 0, gets the positive look.
     */
    public static final int STYLE_POSITIVE = 0;
    public static final int STYLE_NEGATIVE = 1;

    public String title;
    public String content;
    public String buttonText;
    public int style;
    public boolean html;
    public ClickListener buttonClickListener;
    public ClickListener doubleClickListener;
    /**
     * Turned on only by setDoubleClickListener; updateViews checks it before attaching the title
     * tap handler.
     */
    public boolean doubleClickEnabled = false;
    /**
     * History of recent title-tap times, oldest first; updateViews allocates it with 10 slots when
     * the gesture is enabled.
     */
    public long[] clickTimes = null;
    /**
     * false, the default, left-aligns the content text; true centres it.
     */
    public boolean center;

    public OneButtonDialog(@NonNull Context context) {
        this(context, R.style.Dialog_Common);
    }

    public OneButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public OneButtonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static OneButtonDialog create(Activity activity) {
        return new OneButtonDialog(activity);
    }

    // 2秒内连续点击标题10次时触发
    private void handleDoubleClick(View zone) {
        // Shifts the history left, dropping the oldest tap, then records this tap in the last
        // slot. The gesture fires when the oldest of the last ten taps is at most two seconds old.
        // Example: taps at t, t+200 … t+1800 put t in slot 0, and t ≥ (t+1800) − 2000, so it
        // fires. Unfilled slots hold 0, which keeps it from firing once uptime passes two seconds.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if ((clickTimes[0] >= SystemClock.uptimeMillis() - 2 * 1000)) {
            if (doubleClickListener != null)
                doubleClickListener.onButtonClicked(this);
            // The click history is cleared after firing, so a dialog shown again needs a fresh
            // run of title clicks.
            clickTimes = new long[clickTimes.length];
            // Here dismissal follows the listener call, while the main button dismisses first.
            dismiss();
        }
    }

    /**
     * Needs the layout from setContentView for the ids to resolve; onCreate calls it in that
     * order.
     */
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        buttonView = (TextView) findViewById(R.id.tv_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickGuard.isFastClick flags are ignored.
                if (view == null || ClickGuard.isFastClick())
                    return;
                // The dialog is dismissed before the listener runs, so anything the listener shows
                // appears after this dialog has been asked to close.
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClicked(OneButtonDialog.this);
                }
            }
        });
    }

    public final void updateViews() {
        // A null or empty title falls back to the generic hint string.
        if(TextUtils.isEmpty(title)) {
            titleView.setText(R.string.hint);
        } else {
            titleView.setText(title);
        }
        // Empty content leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)) {
            if (html) {
                // A parse failure is caught and leaves the content view as it was.
                try {
                    contentView.setText(Html.fromHtml(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentView.setText(content);
            }
        }
        contentView.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        if (TextUtils.isEmpty(buttonText)) {
            buttonView.setText(R.string.sure);
        } else {
            buttonView.setText(buttonText);
        }

        if (style == STYLE_NEGATIVE) {
            buttonView.setBackgroundResource(R.drawable.selector_btn_negative_bg_25);
            buttonView.setTextColor(AppContext.getAppContext().getColor(R.color.positive_text_color));
        } else {
            buttonView.setBackgroundResource(R.drawable.selector_btn_positive_bg_25);
            buttonView.setTextColor(Color.WHITE);
        }
        if (doubleClickEnabled) {
            // An existing history is kept, so taps already counted survive a second call to
            // updateViews.
            if (clickTimes == null) {
                clickTimes = new long[10];
            }
            titleView.setOnClickListener(view -> {
                handleDoubleClick(view);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and given an explicit 300 dp width with wrapped height.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_button, null), new ViewGroup.LayoutParams(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches cannot close the dialog, so the button and the title
        // gesture are the only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
        updateViews();
    }

    public OneButtonDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OneButtonDialog setTitleText(int titleResId) {
        this.title = getContext().getString(titleResId);
        return this;
    }

    public OneButtonDialog setContentText(String content) {
        this.content = content;
        return this;
    }

    public OneButtonDialog setContentText(int contentResId) {
        this.content = getContext().getString(contentResId);
        return this;
    }

    public OneButtonDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public OneButtonDialog setButtonText(int buttonTextResId) {
        this.buttonText = getContext().getString(buttonTextResId);
        return this;
    }

    public OneButtonDialog setButtonClickListener(ClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    public OneButtonDialog setCenter(boolean center) {
        this.center = center;
        return this;
    }

    public OneButtonDialog setHtml(boolean html) {
        this.html = html;
        return this;
    }

    /**
     * Also enables the title gesture. Passing null still enables it, so taps are counted and the
     * dialog dismisses without any callback.
     */
    public OneButtonDialog setDoubleClickListener(ClickListener doubleClickListener) {
        doubleClickEnabled = true;
        this.doubleClickListener = doubleClickListener;
        return this;
    }

    public OneButtonDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * Shared by the button and the title gesture; each call receives the dialog itself.
     */
    public interface ClickListener {
        void onButtonClicked(OneButtonDialog dialog);
    }
}
