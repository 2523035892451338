/*
 * Supplies a ViewPager with one page per GuideItem, each inflated from the guide item layout and
 * filled with that item's title, description and drawable. Pages are added to the container in
 * instantiateItem and removed in destroyItem. The page view itself is returned as the key object,
 * so isViewFromObject is a plain identity check.
 */
package com.zendalor.core.ui.flash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zendalor.R;

import java.util.List;

import app.guide.model.GuideItem;

/*
 * 实例引导页pager adapter
 */
public class SampleGuidePageAdapter extends PagerAdapter {
    public List<GuideItem> guideItems;
    public View[] itemViews;
    public Context context;

    /**
     * itemViews gets one slot per item only when the list is non-empty. For null or empty input it
     * stays null and getCount reports 0, so no page is requested.
     */
    public SampleGuidePageAdapter(Context context, List<GuideItem> imgList) {
        this.context = context;
        this.guideItems = imgList;
        if (guideItems != null && guideItems.size() > 0) {
            itemViews = new FrameLayout[guideItems.size()];
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return guideItems == null ? 0 : guideItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        // Any out-of-range position, a missing context or a null item returns null rather than a
        // page.
        if (itemViews == null || position >= itemViews.length || position < 0 || context == null) {
            return null;
        }
        if (guideItems == null || position >= guideItems.size()) {
            return null;
        }
        final GuideItem guideItem = guideItems.get(position);
        if (guideItem == null) {
            return null;
        }

        // A view already held in itemViews for this position is added back as is, without
        // rebinding its texts or image.
        if (itemViews[position] != null) {
            view = itemViews[position];
            container.addView(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, container, false);
            container.addView(view);

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            ImageView ivImage = view.findViewById(R.id.iv_guide);
            tvTitle.setText(guideItem.getTitle());
            tvDesc.setText(guideItem.getDesc());
            ivImage.setImageResource(guideItem.getDrawableId());
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
