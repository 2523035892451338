/*
 * Describes a banner by adding an image string and a resource id to the Feature fields. It is
 * valid only when the inherited action check passes and the image is non-empty, and resId plays no
 * part in validity.
 */
package com.zendalor.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class BannersInfoEntity extends Feature {
    private String image;
    private int resId;

    public String getImage() {
        return image;
    }

    public int getResId() {
        return resId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean valid() {
        return super.valid() && !TextUtils.isEmpty(image);
    }
}
