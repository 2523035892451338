/*
 * ShadowLayout subclass that keeps its constructors unchanged and wraps child drawing. Any
 * Throwable raised while dispatching draw is caught and its stack trace printed, so the exception
 * stops here instead of propagating, and that frame's children may be only partly drawn.
 */
package com.zendalor.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import com.lihang.ShadowLayout;

public class SafeShadowLayout extends ShadowLayout {

    public SafeShadowLayout(Context context) {
        super(context);
    }

    public SafeShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
