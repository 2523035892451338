/*
 * Draws a dimmed layer over the whole view with a rounded see-through window, a border around that
 * window, and an optional line of tip text below it. On each onDraw, drawMask first recomputes the
 * window from the canvas size through updateMaskRect. It then paints the dim layer, the border and
 * the tip in that order, and finally calls the empty drawOverlay hook, which subclasses may
 * override to draw on top. Setters change the public fields and ask for a redraw on the next
 * animation frame. The window is a single RectF that is reused on every draw and returned by
 * getMaskRect.
 */
package com.zendalor.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import app.util.ScreenUtils;

/**
 * 遮罩View
 */

public class IMaskView extends View {

    /**
     * Window bounds in view pixels, rewritten in place by every updateMaskRect call, so a
     * reference obtained from getMaskRect sees the bounds of the latest draw.
     */
    public RectF maskRect;
    public int maskRadius = 20;
    public Paint maskPaint;
    /**
     * A non-positive width or height means the size is derived from the canvas at the next draw;
     * updateMaskRect writes the derived, clamped size back here.
     */
    public int maskWidth = -1;
    public int maskHeight = -1;
    /**
     * 255 * 3 / 5 = 153, used as the layer alpha, so the black surround shows at about 60%
     * opacity.
     */
    public int maskAlpha = 255 * 3 / 5;
    public int maskOffsetX = 0;
    public int maskOffsetY = 0;
    public int maskLineColor = Color.parseColor("#23242C");
    public int maskLineWidth = ScreenUtils.dip2px(2);
    public String tip = "";
    public int scanGradientSpread = 100;
    public int gradientStartColor = 0xffffffff;
    public int gradientEndColor = 0xffffff;
    public PorterDuffXfermode clearXfermode;
    public Paint textPaint;
    public Rect textBounds;

    public IMaskView(Context context) {
        this(context, null);
    }

    public IMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskRect = new RectF();
        // MATCH_PARENT params let a parent's plain addView(view) stretch this overlay over the
        // whole parent.
        ViewGroup.MarginLayoutParams layoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        initPaints();
    }

    public final void drawMask(Canvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        updateMaskRect(width, height);

        // The black fill and the CLEAR hole go into an offscreen layer, so CLEAR erases only that
        // fill and not whatever is drawn beneath this view; restoring the layer blends it in at
        // maskAlpha.
        int count = canvas.saveLayerAlpha(0, 0, width, height,
                maskAlpha, Canvas.ALL_SAVE_FLAG);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0xFF000000);
        canvas.drawRect(0, 0, width, height, maskPaint);
        maskPaint.setXfermode(clearXfermode);
        canvas.drawRoundRect(maskRect, maskRadius, maskRadius, maskPaint);
        // The xfermode must be reset before the stroke, otherwise the border would erase pixels
        // instead of painting them.
        maskPaint.setXfermode(null);
        canvas.restoreToCount(count);
        // The border is drawn after the layer is restored, so it is painted at full opacity
        // instead of maskAlpha.
        maskPaint.setColor(maskLineColor);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeWidth(maskLineWidth);
        canvas.drawRoundRect(maskRect, maskRadius, maskRadius, maskPaint);
        drawTip(canvas, tip);
        drawOverlay(canvas);
    }


    public void drawOverlay(Canvas cacnvas) {

    }


    public final void drawTip(Canvas canvas, String tip) {
        if (canvas == null || TextUtils.isEmpty(tip)) {
            return;
        }
        textPaint.getTextBounds(tip, 0, tip.length(), textBounds);
        int margin = ScreenUtils.dip2px(24);
        // x centres the text on the window's midpoint using maskWidth; the baseline sits 24dp
        // below the window bottom plus half the text height.
        canvas.drawText(tip, maskRect.left + maskWidth / 2f - textBounds.width() / 2f,
                maskRect.bottom + margin + textBounds.height() / 2f, textPaint);
    }

    public final void updateMaskRect(int width, int height) {
        // Example with a 1080x1920 canvas, and taking dp2px(30) as 90 px: the size becomes
        // 990x1830, left = (1080 - 990) / 2 = 45 and top = 45, so the window is inset 45 px on
        // each side.
        if (maskWidth <= 0 || maskHeight <= 0) {
            maskWidth = width - ScreenUtils.dp2px(30);
            maskHeight = height - ScreenUtils.dp2px(30);
        }

        // Clamping keeps the window no larger than the canvas; the offsets are added after
        // centring and are not clamped.
        maskWidth = Math.min(width, maskWidth);
        maskHeight = Math.min(height, maskHeight);
        float left = Math.max(0, (width - maskWidth) * 0.5f);
        float top = Math.max(0, (height - maskHeight) * 0.5f);
        left += maskOffsetX;
        top += maskOffsetY;
        maskRect.left = left;
        maskRect.top = top;
        maskRect.right = left + maskWidth;
        maskRect.bottom = top + maskHeight;
    }

    public void setMaskOffset(int offsetX,int offsetY){
        // An unchanged offset skips the redraw; postInvalidateOnAnimation can be called from a
        // thread other than the UI thread.
        if(maskOffsetX==offsetX&&maskOffsetY==offsetY){
            return;
        }
        maskOffsetX=offsetX;
        maskOffsetY=offsetY;
        postInvalidateOnAnimation();
    }

    public final void initPaints() {
        // CLEAR sets the destination pixels to transparent, which is what punches the window in
        // drawMask.
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskPaint = new Paint();
        setBackgroundColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtils.dip2px(18));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textBounds = new Rect();
    }

    public RectF getMaskRect() {
        return maskRect;
    }

    public void setMaskSize(int maskWidth, int maskHeight) {
        // Passing non-positive values makes the next draw derive the size from the canvas again.
        if(this.maskWidth == maskWidth && this.maskHeight == maskHeight){
            return;
        }
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        postInvalidateOnAnimation();
    }

    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        if (gradientStartColor == startColor && gradientEndColor == endColor) {
            return;
        }
        gradientStartColor = startColor;
        gradientEndColor = endColor;
        postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
    }


    /**
     * Unlike setMaskSize, this setter and the ones below always request a redraw, even when the
     * value is unchanged; maskAlpha is used as a 0–255 layer alpha.
     */
    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
        postInvalidateOnAnimation();
    }

    public void setMaskLineColor(int maskLineColor) {
        this.maskLineColor = maskLineColor;
        postInvalidateOnAnimation();
    }

    public void setMaskLineWidth(int maskLineWidth) {
        this.maskLineWidth = maskLineWidth;
        postInvalidateOnAnimation();
    }

    public void setMaskRadius(int maskRadius) {
        this.maskRadius = maskRadius;
        postInvalidateOnAnimation();
    }

    public void setScanGradientSpread(int gradientSpread) {
        if (scanGradientSpread == gradientSpread) {
            return;
        }
        scanGradientSpread = gradientSpread;
        postInvalidateOnAnimation();
    }

    public void setTip(String tip) {
        this.tip = tip;
        postInvalidateOnAnimation();
    }
}
