/*
 * Counts the items in one named group that has an icon, starting unselected. The two-argument
 * constructor starts count at 1; decreaseCount never goes below 0, while setCount accepts any
 * value.
 */
package app.idphoto.data

import app.model.SelectableItem

/**
 * Equality comes from name, count and icon, so it shifts as they change.
 */
data class DocumentGroup(
    private var name: String,
    private var count: Int,
    private var iconResId: Int = 0
) : SelectableItem(false) {

    constructor(name: String, iconResId: Int) : this(name, 1, iconResId);


    fun getCount(): Int = count

    fun increaseCount() {
        count++;
    }

    fun getIconResId(): Int = iconResId;

    fun getName(): String = name

    fun setName(name: String) {
        this.name = name;
    }

    fun setCount(count: Int) {
        this.count = count;
    }

    fun setIconResId(iconResId: Int) {
        this.iconResId = iconResId;
    }

    fun decreaseCount() {
        if (count > 0) {
            count--;
        }
    }
}
