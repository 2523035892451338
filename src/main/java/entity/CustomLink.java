/*
 * Has public fields whose getters read them directly. getTitle returns name, so the title and the
 * name are the same value.
 */
package entity;

import android.graphics.drawable.Drawable;

/**
 * 隐私弹窗中的一条权限说明: 名称、描述、图标
 */
public class CustomLink {

    public String name;
    public String description;
    public Drawable icon;

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }
}
