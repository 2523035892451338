/*
 * ViewHolder base that keeps the bound item and a click listener, both set by BaseRecyclerAdapter
 * on each bind. On construction it stores the root view, calls initItemView once, and installs one
 * click handler on the item view that first calls bindView with the current item and then notifies
 * the listener, if any. findView looks up children under the root view.
 */
package app.ui.list;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.framework.recyclerview.Selectable;

/**
 * ViewHolder的封装类
 *
 * 1，bindData：负责将Item数据显示到View上
 * 2，bindView：负责 itemView 被点击时的处理
 * 3，initItemView：负责初始化ViewHolder的布局
 * 4，isSelected：负责判断是否为选中项
 * 泛型说明
 * <ol>
 * <li>T 即 Item的数据类型</li>
 * </ol>
 *
 * 将Item 点击事件 和 ViewHolder 结合起来，统一管理，方便使用
 */
public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder implements
        Selectable<T> {

    public IItemClick<T> itemClickListener;  //點擊事件監聽

    public T item;   //要显示的数据实体
    public View rootView;   //最顶级的View

    public BaseViewHolder2(View itemView) {
        super(itemView);

        rootView = itemView;

        // Called from the constructor, so subclass fields with initializers have not yet been
        // assigned when it runs.
        initItemView();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is read at click time, so the handler uses whatever the latest bind stored,
                // and bindView runs before the listener.
                bindView(itemView, item);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    public final View getRootView() {
        return rootView;
    }

    /**
     * Returns null when no child has the id; the return type is whatever the caller assigns it to.
     */
    public <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Item被点击时回调
     *
     * @param home View
     * @param item 这个Item的数据实体
     */
    public abstract void bindView(View home, T item);

    /**
     * 将Item数据显示到View上
     *
     * @param item 这个Item的数据实体
     */
    public abstract void bindData(T item);

    /**
     * 初始化ViewHolder的布局，只在ViewHolder创建之初调用一次
     */
    public abstract void initItemView();

    //----------------------------------------------------------------------------------------------

    public void setItem(T item) {
        this.item = item;
    }

    public void setItemClickListener(IItemClick<T> l) {
        this.itemClickListener = l;
    }
}
