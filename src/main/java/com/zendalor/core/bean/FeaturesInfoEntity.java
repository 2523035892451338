/*
 * Describes one feature entry with display fields such as title, icon, corner and background
 * image, and optionally a list of nested sub-features. filterEmpty() prunes that child list using
 * each child's valid(). This entry's own valid() decides whether it survives the same pruning one
 * level up, in HomeInfoEntity and ToolInfoEntity. The pruning does not recurse, so a child's own
 * subFeatures list is left as it is.
 */
package com.zendalor.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class FeaturesInfoEntity extends Feature {
    /**
     * Null when there are no children, either as received or after filterEmpty() has removed every
     * entry.
     */
    private List<FeaturesInfoEntity> subFeatures;
    private String bgImage;
    private int bgImageResId;

    private String groupType;
    private String groupName;

    private String icon;
    private int resId;
    private String title;
    private String desc;
    private String corner;
    private String category;
    private String unit;
    /**
     * Switches the validity rule: when true the inherited action check must pass, when false that
     * check is skipped.
     */
    private boolean available;

    private String model;

    /**
     * Removes children in place through the iterator, so the list must support Iterator.remove, or
     * the call throws UnsupportedOperationException.
     */
    public void filterEmpty() {
        if (subFeatures != null) {
            Iterator<FeaturesInfoEntity> it = subFeatures.iterator();
            while (it != null && it.hasNext()) {
                FeaturesInfoEntity subFeature = it.next();
                if (subFeature == null || !subFeature.valid()) {
                    it.remove();
                }
            }
            // An emptied list becomes null, so getSubFeatures() never returns an empty list after
            // this call. For example, two children with empty titles are both removed, and
            // subFeatures then becomes null.
            if (subFeatures.size() == 0) {
                subFeatures = null;
            }
        }
    }

    public String getBgImage() {
        return bgImage;
    }

    public int getBgImageResId() {
        return bgImageResId;
    }

    public String getCategory() {
        return category;
    }

    public String getCorner() {
        return corner;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getIcon() {
        return icon;
    }

    public String getModel() {
        return model;
    }

    public int getResId() {
        return resId;
    }

    public List<FeaturesInfoEntity> getSubFeatures() {
        return subFeatures;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBgImageResId(int bgImageResId) {
        this.bgImageResId = bgImageResId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCorner(String corner) {
        this.corner = corner;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSubFeatures(List<FeaturesInfoEntity> subFeatures) {
        this.subFeatures = subFeatures;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean valid() {
        // A title is always required, while the action check applies only to available entries. An
        // unavailable entry with action 0 and title "A" is valid; the same entry marked available
        // is not.
        return (!available || super.valid()) && !TextUtils.isEmpty(title);
    }
}
