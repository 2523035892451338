/*
 * Has public fields only, with no accessors. defaultValue starts as false, and the other fields
 * start as null until they are set.
 */
package entity;

import android.graphics.drawable.Drawable;

/**
 * 隐私弹窗中的一条功能开关: key 为保存开关状态的键
 */
public class CustomButton {

    public String key;
    public String title;
    public String description;
    public Drawable icon;
    public boolean defaultValue;
}
