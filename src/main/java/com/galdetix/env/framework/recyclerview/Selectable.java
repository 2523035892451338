package com.galdetix.env.framework.recyclerview;

/**
 * 可选中的列表项
 */
public interface Selectable<T> {

    boolean isSelected(T item);

    void setSelected(boolean isSelect);
}
