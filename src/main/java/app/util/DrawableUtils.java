/*
 * Builds color state lists and rounded or selector drawables in code. The hex-string variants
 * parse colors with Color.parseColor and leave any color not parsed at 0, which is fully
 * transparent, before passing on to the int versions.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    /**
     * States are matched in order, so the first color applies only to views that are both selected
     * and enabled, and the second to any other enabled view; despite its name, pressed acts as the
     * selected color.
     */
    public static ColorStateList createColorStateList(int pressed, int normal) {
        final int[] colors = new int[]{pressed, normal};
        final int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }

    /**
     * Parsing stops at the first bad string: a bad pressedHex leaves both colors 0, while a bad
     * normalHex keeps the parsed pressed color.
     */
    public static ColorStateList createColorStateListFromHex(String pressedHex, String normalHex) {
        int pressed = 0;
        int normal = 0;
        try {
            pressed = Color.parseColor(pressedHex);
            normal = Color.parseColor(normalHex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createColorStateList(pressed, normal);
    }

    public static GradientDrawable createStrokeRoundRect(int fillColor, int strokeColor, float strokeDp,
                                                         float radiusDp) {
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(fillColor);
        // The converted stroke width is cast to int, which drops any fraction, while the corner
        // radius keeps its float value.
        selectedDrawable.setStroke((int) ScreenUtils.dip2px(strokeDp), strokeColor);
        selectedDrawable.setCornerRadius(ScreenUtils.dip2px(radiusDp));
        return selectedDrawable;
    }

    public static GradientDrawable createStrokeRoundRectFromHex(String fillHex, String strokeHex,
                                                                float strokeDp, float radiusDp) {
        int fillColor = 0;
        int strokeColor = 0;
        try {
            fillColor = Color.parseColor(fillHex);
            strokeColor = Color.parseColor(strokeHex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createStrokeRoundRect(fillColor, strokeColor, strokeDp, radiusDp);
    }

    /**
     * The empty state set matches every state, so it must be added after the selected entry, or
     * the selected drawable would never be chosen.
     */
    public static StateListDrawable createSelectorDrawable(Drawable normal, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }
}
