/*
 * Builds a non-cancelable confirm dialog with a negative and a positive button, configured like
 * the single-button dialog. Chained setters store values; onCreate inflates the layout at 300 dp
 * wide, then bindViews wires both buttons to this class's onClick and updateViews copies the
 * stored text into the views. Values set after the first show are not applied, because updateViews
 * runs only from onCreate. Either button dismisses the dialog and then calls its own listener, if
 * one is set.
 */
package com.zendalor.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {
    public TextView titleView;
    public TextView contentView;
    public TextView negativeButton;
    public TextView positiveButton;
    public String title;
    public String content;
    public String negativeText;
    public String positiveText;
    public PositiveClickListener positiveClickListener;
    public NegativeClickListener negativeClickListener;
    /**
     * false, the default, left-aligns the content text; true centres it.
     */
    public boolean center;

    public TwoButtonDialog(@NonNull Context context) {
        this(context, R.style.Dialog_Common);
    }

    public TwoButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public TwoButtonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TwoButtonDialog create(Activity activity) {
        return new TwoButtonDialog(activity);
    }

    /**
     * Both buttons share one listener, and onClick tells them apart by id; this needs the layout
     * from setContentView.
     */
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        negativeButton = findViewById(R.id.tv_negative_button);
        positiveButton = findViewById(R.id.tv_positive_button);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public final void updateViews() {
        // Empty values fall back to built-in strings: hint for the title, cancel and sure for the
        // two buttons.
        if(TextUtils.isEmpty(title)) {
            titleView.setText(R.string.hint);
        } else {
            titleView.setText(title);
        }
        // Empty content leaves the layout's own text; unlike the single-button dialog, there is no
        // HTML mode.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        contentView.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(R.string.cancel);
        } else {
            negativeButton.setText(negativeText);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(R.string.sure);
        } else {
            positiveButton.setText(positiveText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and given an explicit 300 dp width with wrapped height.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_button, null), new ViewGroup.LayoutParams(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches cannot close the dialog, so a button press is the only
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
        updateViews();
    }

    public TwoButtonDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TwoButtonDialog setTitleText(int titleResId) {
        this.title = getContext().getString(titleResId);
        return this;
    }

    public TwoButtonDialog setContentText(String content) {
        this.content = content;
        return this;
    }

    public TwoButtonDialog setContentText(int contentResId) {
        this.content = getContext().getString(contentResId);
        return this;
    }

    public TwoButtonDialog setCenter(boolean center) {
        this.center = center;
        return this;
    }

    public TwoButtonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public TwoButtonDialog setNegativeText(int negativeButtonTextResId) {
        this.negativeText = getContext().getString(negativeButtonTextResId);
        return this;
    }

    public TwoButtonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public TwoButtonDialog setPositiveText(int positiveButtonTextResId) {
        this.positiveText = getContext().getString(positiveButtonTextResId);
        return this;
    }

    /**
     * Null is allowed; onClick then only dismisses.
     */
    public TwoButtonDialog setNegativeClickListener(NegativeClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public TwoButtonDialog setPositiveClickListener(PositiveClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard.isFastClick flags are ignored.
        if (view == null || ClickGuard.isFastClick())
            return;
        int id = view.getId();
        // Each branch dismisses before calling its listener; a tap on any other view does nothing.
        if (id == R.id.tv_negative_button) {
            dismiss();
            if (negativeClickListener != null) {
                negativeClickListener.onButtonClicked(this);
            }
        } else if (id == R.id.tv_positive_button) {
            dismiss();
            if (positiveClickListener != null) {
                positiveClickListener.onButtonClicked(this);
            }
        }
    }

    /**
     * Two interfaces of the same shape, so each setter accepts only its own listener type.
     */
    public interface PositiveClickListener {
        void onButtonClicked(TwoButtonDialog dialog);
    }

    public interface NegativeClickListener {
        void onButtonClicked(TwoButtonDialog dialog);
    }
}
