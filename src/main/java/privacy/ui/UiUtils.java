/*
 * Sets view backgrounds from resources and builds rounded button backgrounds in code, converting
 * dp sizes to pixels with the screen density; the alias methods forward unchanged to
 * setBackgroundResource, createBackgroundDrawable or dpToPx.
 */
package privacy.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 权限弹窗按钮的背景与尺寸换算
 */
public class UiUtils {

    private static final float DEFAULT_RADIUS_DP = 22f;

    public static void setBackgroundResource(View view, int resId) {
        // A null view or resource id 0 is skipped, since 0 never names a resource.
        if (view != null && resId != 0) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundRes(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    public static void applyBackgroundColor(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    /**
     * 圆角按钮背景: color 填充, radiusDp 圆角 (0 取默认); negative 按钮加一圈浅灰描边
     */
    public static Drawable createBackgroundDrawable(Context context, int color, int radiusDp, boolean negative) {
        if (context == null) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // A radius of 0 or below uses 22 dp; at density 3 that is 22 * 3 + 0.5 = 66.5, truncated
        // to 66 px.
        drawable.setCornerRadius(dpToPx(context, radiusDp > 0 ? radiusDp : DEFAULT_RADIUS_DP));
        if (negative) {
            drawable.setStroke(dpToPx(context, 1f), Color.parseColor("#FFDDDDDD"));
        }
        return drawable;
    }

    public static Drawable createButtonDrawable(Context context, int color, int radiusDp, boolean negative) {
        return createBackgroundDrawable(context, color, radiusDp, negative);
    }

    public static Drawable createBackground(Context context, int color, int radiusDp, boolean negative) {
        return createBackgroundDrawable(context, color, radiusDp, negative);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 1 dp at density 2.625
        // gives 2.625 + 0.5 = 3.125, so 3 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
