/*
 * Generic RecyclerView adapter that keeps items in an internal list and binds them through
 * BaseViewHolder2 subclasses. onCreateViewHolder inflates getItemLayoutId(viewType) and passes the
 * view to createViewHolder; onBindViewHolder stores the item on the holder, calls bindData, hands
 * over the shared click listener and records the position as selected when the holder reports its
 * item as selected. Every list change that alters the list calls notifyDataSetChanged, so all
 * visible rows rebind. The list and inflater are only created when the constructor gets a non-null
 * context.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.framework.recyclerview.IItemClick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseRecyclerAdapter
 *
 * 泛型说明
 * <ol>
 *     <li>1，T extends BaseViewHolder2</li>
 *     <li>2，V 即 ViewHolder 中的 item的数据类型</li>
 * </ol>
 * <p>
 * 封装了 RecyclerView.Adapter的 通用操作，方便操作集合、或者获取数据等用
 */

public abstract class BaseRecyclerAdapter<T extends BaseViewHolder2<V>, V> extends
        RecyclerView.Adapter<T> {
    /**
     * Passed to each holder at bind time, so a new listener reaches rows as they rebind.
     */
    public IItemClick<V> itemClickListener;

    public LayoutInflater inflater;   //布局控制器
    public List<V> items;  //数据集合

    public BaseRecyclerAdapter(Context context) {
        // With a null context both items and inflater are left unset.
        if (context == null) {
            return;
        }
        items = new ArrayList<V>();
        inflater = LayoutInflater.from(context);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 创建ViewHolder
     *
     * @param item     布局
     * @param viewType ViewType
     * @return 返回一个ViewHoler
     */
    public abstract T createViewHolder(View item, int viewType);

    /**
     * 获取每个Item的布局ID
     * 主要是有 viewType的存在，因为可能会有不同的 ViewType的数据，因此可能需要不同的ViewHolder
     *
     * @param viewType ViewType
     * @return 布局ID
     */
    @LayoutRes
    public abstract int getItemLayoutId(int viewType);

    //----------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public final T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent for its layout params but not attached, since
        // RecyclerView adds it itself.
        return createViewHolder(inflater.inflate(getItemLayoutId(viewType), parent, false),
                viewType);
    }

    @Override
    public final void onBindViewHolder(T h, int position) {
        // Positions outside 0 to size minus 1 are ignored; with 3 items, position 3 returns
        // without binding.
        if (h == null || position < 0 || position > items.size() - 1) {
            return;
        }
        V item = items.get(position);
        // The item is stored before bindData so the holder's click handler sees the current item.
        h.setItem(item);

        h.bindData(item);

        h.setItemClickListener(itemClickListener);

        // 确认选中项
        if (h.isSelected(item)) {
            // Binding only sets this value and never resets it; if rows 2 and 5 both report
            // selected and bind in that order, it ends as 5.
            selectedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //----------------------------------------------------------------------------------------------

    public int selectedPosition;

    /**
     * Only stores the index; no row is notified or rebound.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 设置Item的点击事件監聽器
     *
     * @param: listener 监听器
     */
    public void setItemClickListener(IItemClick<V> listener) {
        this.itemClickListener = listener;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 添加一个数据，放在结尾
     *
     * @param v 数据
     */
    public void addItem(V v) {
        if (v == null) {
            return;
        }

        // Null items are rejected above, so the list never holds null through this method.
        items.add(v);
        notifyDataSetChanged();
    }

    /**
     * 添加一个数据到指定位置
     *
     * @param v     数据，不允许为空
     * @param index 插入位置，超出范围时会被限制在有效范围内
     */
    public void insertItem(V v, int index) {
        if (v == null) {
            return;
        }

        // The index is clamped into range: with 3 items, -2 becomes 0 and 10 becomes 3, which
        // appends.
        if (index < 0) {
            index = 0;
        } else if (index > items.size()) {
            index = items.size();
        }
        items.add(index, v);
        notifyDataSetChanged();
    }

    /**
     * 添加一系列数据，放在结尾
     *
     * @param list 存放数据的集合
     */
    public final void addItems(Collection<V> list) {
        // A null or empty collection changes nothing and triggers no refresh.
        if (list == null || list.size() == 0) {
            return;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 根据索引，删除指定数据
     *
     * @param index 位置索引
     */
    public final void removeItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }

        // Removes by position, so the object overload is not used here.
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 删除指定数据
     *
     * @param v 数据
     */
    public final void removeItem(V v) {
        if (v == null) {
            return;
        }

        // List.remove(Object) drops only the first element equal to v; further equal elements
        // stay.
        if (items.contains(v)) {
            items.remove(v);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除多个数据
     *
     * @param list 数据集合
     */
    public final void removeItems(Collection<V> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // removeAll drops every element equal to any in list, and a refresh happens only if
        // something was removed.
        if (items.removeAll(list)) {
            notifyDataSetChanged();
        }
    }

    /**
     * 设置集合数据
     *
     * @param list 数据集合
     */
    public void setItems(Collection<V> list) {
        // A null or empty collection returns without clearing, so setItems cannot empty the
        // adapter; clearItems does that.
        if (list == null || list.size() == 0) {
            return;
        }
        if (items.size() > 0) {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public final void clearItems() {
        // Already empty, so no refresh is triggered.
        if (items.isEmpty()) {
            return;
        }

        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取所有数据(浅拷贝)
     */
    public List<V> getItems() {
        // Returns a new list, so adding to or removing from it leaves the adapter unchanged,
        // though the elements themselves are shared.
        return new ArrayList<>(items);
    }
}
