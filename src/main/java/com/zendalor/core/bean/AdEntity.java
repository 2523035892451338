/*
 * Holds one target entry with a style, an action kind, a type tag and a link, and checks in
 * valid() whether it can be used. Feature and its subclasses inherit both the fields and the
 * check.
 */
package com.zendalor.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class AdEntity implements Entity {

    public static final int ACTION_URL = 1;
    public static final int ACTION_DP = 2;

    public static final int UI_TYPE_BIG_TOP = 1;
    public static final int UI_TYPE_TWO_GRID_WITH_TITLE = 2;
    private int style;
    private int action;
    private String type;
    private String link;


    public int getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public int getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean valid() {
        // ACTION_URL passes even with an empty link, ACTION_DP needs a non-empty link, and any
        // other action, including the default 0, fails.
        return action == ACTION_URL || (action == ACTION_DP && !TextUtils.isEmpty(link));
    }
}
