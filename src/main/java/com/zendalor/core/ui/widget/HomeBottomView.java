/*
 * Bottom navigation bar that lays its tab views out side by side in equal-width columns. setItems
 * asks each BottomTab to create its view, records its command string in tabMap and tags in
 * insertion order, and attaches one shared click listener; resetItems clears everything first.
 * Selection is tracked as selectedItem and selectedView. A click on the already selected view is
 * ignored, while other clicks are debounced and forwarded to the OnItemClickListener with the
 * tab's command and position. Measuring and layout split the padded width evenly among the
 * children and size the bar to the tallest child.
 */
package com.zendalor.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zendalor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.home.tab.BottomTab;

import collection.ItemList;

/*
 * 底部导航栏，各子项等宽横向排列
 * */
public class HomeBottomView extends ViewGroup{
    public final static String TAG = "HomeBottomView";
    public OnItemClickListener itemClickListener;

    /**
     * Only setSelectedItemView updates this; TabClickListener compares against it to ignore taps
     * on the current tab.
     */
    public View selectedView;
    public List<String> tags;
    public LinkedHashMap<String, BottomTab> tabMap;


    public interface OnItemClickListener {
         void onClick(String tag, View v, int index);
    }


    public HomeBottomView(Context context) {
        this(context, null);
    }

    public HomeBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 将当前选中的tab元素的属性去掉
    public void setSelectedItemView(String tabTag) {
        // The previous tab is cleared first, so an unknown tag leaves selectedItem null.
        if (selectedItem != null) {
            selectedItem.setTabSelected(false);
            selectedItem = null;
        }

        BottomTab tab = tabMap.get(tabTag);
        if (tab != null) {
            tab.setTabSelected(true);
            selectedItem = tab;
            selectedView = tab.getView();
        }
    }

    public void setSelectedItemView(int index) {
        if (tags != null && tags.size() > index) {
             String tabTag = tags.get(index);
             setSelectedItemView(tabTag);
        }
    }

    public void clickItemAt(int index) {
        if (tags == null) {
            return;
        }

        if (tabMap == null) {
            return;
        }

        // Both collections must hold the index. The simulated click runs TabClickListener, so it
        // is ignored when it targets the selected view and is otherwise reported to the listener
        // like a real tap.
        if (tabMap.size() > index && tags.size() > index) {
            String cmd = tags.get(index);
            BottomTab tab = tabMap.get(cmd);
            if (tab != null && tab.getView() != null) {
                //模拟点击
                tab.getView().performClick();
            }
        }
    }


    /**
     * 清楚所有tabitem，并且重新创建
     */
    public void resetItems(ItemList<BottomTab> tabs) {
        if (tabs == null) {
            return;
        }
        removeAllViews();
        // Clearing tabMap makes setItems build fresh tabMap and tags collections instead of
        // appending to the old ones.
        tabMap = null;
        setItems(tabs);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int paddingsHorizontal = getPaddingLeft()+ getPaddingRight();
        final int width = getMeasuredWidth() - paddingsHorizontal;
        if(childCount != 0) {
            // Integer division: a 1000 px content width over 3 tabs gives 333 px each, at offsets
            // 0, 333 and 666 from the left padding, leaving 1 px unused at the right.
            final int childW = width/childCount;

            int childL = 0;
            for(int i = 0; i < childCount; i++){
                View child = getChildAt(i);
                childL = childW * i + getPaddingLeft();
                // Each child fills the full padded height, whatever its measured height.
                child.layout(childL, getPaddingTop(), childL + childW, getMeasuredHeight() - getPaddingBottom());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        int paddingsHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingsVertical = getPaddingTop() + getPaddingBottom();
        int contentW = w - paddingsHorizontal;

        int childCount = getChildCount();
        int maxChildHeight = 0;
        if(childCount != 0) {
            final int childW = contentW/childCount;

            for(int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
                // Passing the fixed column width as the child dimension makes each child's width
                // spec exactly childW; for example, 1080 px over 4 tabs gives 270 px each.
                int childWspec = getChildMeasureSpec(widthMeasureSpec,paddingsHorizontal,childW);
                int childHspec = getChildMeasureSpec(heightMeasureSpec,paddingsVertical,lps.height);
                child.measure(childWspec,childHspec);
                int childH = child.getMeasuredHeight();
                if(maxChildHeight < childH) {
                    maxChildHeight = childH;
                }
            }
        }


        // Bar height is the tallest child plus vertical padding, and resolveSize then fits it to
        // the parent's height spec. With no children it is just the padding.
        int h = maxChildHeight + paddingsVertical;

        setMeasuredDimension(View.resolveSize(w, widthMeasureSpec), View.resolveSize(h,heightMeasureSpec));
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(),attrs);
    }

    public static class LayoutParams extends MarginLayoutParams{

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }


    public BottomTab selectedItem;
    public void setItems(ItemList<BottomTab> tags) {
        if (tags == null) {
            return;
        }

        TabClickListener tabClickListener = new TabClickListener();

        // The collections are created only on the first call after construction or reset, so
        // repeated calls append, while the position tags restart at 0 for each call.
        if (tabMap == null) {
            tabMap = new LinkedHashMap<>(5);
            this.tags = new ArrayList<>(5);
        }

        for (int i = 0; i < tags.size(); i++) {
            BottomTab tab = tags.get(i);
            View tabView = tab.createView(this);
            tabView.setTag(R.id.bottom_position, i);
            tabView.setOnClickListener(tabClickListener);

            // Applies the tab's own selected flag to its view. If several tabs are marked
            // selected, the last one becomes selectedItem.
            tab.setTabSelected(tab.isSelected());
            if (tab.isSelected()) {
                selectedItem = tab;
            }
            String tag = tab.getCmd();
            // A repeated command replaces the earlier tabMap entry but is added to tags again.
            tabMap.put(tag, tab);
            this.tags.add(tag);
            addView(tabView);
        }
    }


    public class TabClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            if(selectedView == v){
                return;
            }

            // Disables the view for 500 ms so that quick repeated taps are not forwarded twice.
            v.setClickable(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 500);

            BottomTab tab = (BottomTab) v.getTag();
            String tag = tab.getCmd();
            if (itemClickListener != null) {
                itemClickListener.onClick(tag, v, (Integer) v.getTag(R.id.bottom_position));
            }
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
