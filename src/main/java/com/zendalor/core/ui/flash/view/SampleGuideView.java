/*
 * Full-screen first-run guide: a ViewPager of guide pages, a sliding dot indicator that follows
 * page scrolling, and an enter button. setData installs the pages and decides whether the
 * indicator is visible. setClickListener supplies the callback run when enter is tapped. All child
 * views come from the layout inflated in init, which each constructor reaches through the
 * three-argument one.
 */
package com.zendalor.core.ui.flash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zendalor.R;
import com.zendalor.core.ui.flash.adapter.SampleGuidePageAdapter;
import com.lib.base.ui.widget.SlidingIndicator;

import java.util.List;

import app.guide.model.GuideItem;

/*
 *  首次安装 实例引导页
 */
public class SampleGuideView extends FrameLayout {
    public ViewPager viewPager;
    public SlidingIndicator indicator;
    public TextView enterButton;
    public IClickListener clickListener;

    public interface IClickListener {
        void enter();
    }

    public SampleGuideView(@NonNull Context context) {
        this(context, null);
    }

    public SampleGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // attrs is passed on to the three-argument constructor.
        this(context, attrs, 0);
    }

    public SampleGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs from the constructor, before any setter. Inflating with attachToRoot true makes the
     * layout's views children of this FrameLayout, so the findViewById lookups below resolve.
     */
    public final void init(Context context) {
         LayoutInflater.from(context).inflate(R.layout.view_sample_guide, this, true);

         //关联view,绑定 事件
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        enterButton = findViewById(R.id.tv_enter);
        bindEvents();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll position and fractional offset are forwarded only while the indicator is
                // shown, so a single-page guide skips indicator updates.
                if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
                    indicator.onPageScrolled(position, positionOffset);
                }
            }
        });
        indicator.setDotBg(R.drawable.shape_guide_point_normal);
        indicator.setIvSlidingBg(R.drawable.shape_guide_point_selected);
    }

    public final void bindEvents() {
        enterButton.setOnClickListener(v -> onEnterClicked(v));
    }

    private void onEnterClicked(View v) {
         // Without a listener, tapping enter does nothing.
         if (clickListener != null) {
               clickListener.enter();
         }
    }

    public void setClickListener(IClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<GuideItem>  data) {
        viewPager.setAdapter(new SampleGuidePageAdapter(getContext(), data));
        // With null, empty or one-item data the indicator is made INVISIBLE and keeps its space in
        // the layout; two or more pages show it.
        if (data == null || data.size() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }
}
