package com.galdetix.env.framework.recyclerview;

/**
 * 列表项点击回调
 */
public interface IItemClick<T> {

    void onItemClick(T itemData);
}
