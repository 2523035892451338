/*
 * Base class for home-screen list rows: subclasses implement bind, while shared click handling
 * routes a features entry either to its sub-feature list or to a direct action and then reports a
 * click event. The activity and tab type must be set through the setters before clickItem, since
 * both are passed straight into dispatchItemClick.
 */
package com.zendalor.core.ui.home.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalor.R;
import com.zendalor.core.bean.FeaturesInfoEntity;
import com.lib.service.data.WlbEvent;

import java.util.List;

import ad.ActivityLauncher;
import ad.AdActionHelper;

import app.util.ClickGuard;
import app.util.UrlParamParser;

import app.device.ServiceLocator;

import org.jetbrains.annotations.NotNull;

/**
 *
 *首页 RevclerView的 view holder基类
 */
public abstract class IViewHolder extends RecyclerView.ViewHolder {
    public FragmentActivity activity;
    public String tabType;
    public static final int ITEM_TYPE_1 = 1;
    public static final int ITEM_TYPE_2 = 2;
    public static final int ITEM_TYPE_3 = 3;
    public static final int ITEM_TYPE_4 = 4;
    public static final int ITEM_TYPE_5 = 5;
    public static final int ITEM_TYPE_6 = 6;
    public static final int ITEM_TYPE_7 = 7;

    public IViewHolder(@NonNull @NotNull View itemView) {
        super(itemView);
    }

    public abstract void bind(Object v);

    public void clickItem(FeaturesInfoEntity v, boolean z) {
        dispatchItemClick(activity, v, z, tabType);
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public void setActivity(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    public static void dispatchItemClick(FragmentActivity fragmentActivity, FeaturesInfoEntity v, boolean z, String str) {
        // Rapid repeat taps, as judged by ClickGuard, and null entries are dropped before any
        // navigation or event.
        if (ClickGuard.isFastClick() || v == null) {
            return;
        }
        List<FeaturesInfoEntity> subFeatures = v.getSubFeatures();
        v.setTabType(str);
        if (subFeatures == null || subFeatures.size() <= 0) {
            AdActionHelper.handleClick(v, fragmentActivity);
        } else {
            // The flags are passed as strings: z gives "1" or "0", and the link's key_check_vip
            // parameter gives "1" when getBooleanParam returns true.
            ActivityLauncher.INSTANCE.openSubFeatures(v, z ? "1" : "0", UrlParamParser.getBooleanParam(v.getLink(), "key_check_vip") ? "1" : "0");
        }
       // The click event is sent after either branch, with an empty statistics type when the entry
       // has none.
       WlbEvent event = new WlbEvent("click", TextUtils.isEmpty(v.getStatisticsType()) ? "": v.getStatisticsType(), str);
       ServiceLocator.getInstance().sendEvent(event);
    }

    public static int getCornerResource(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        // Matching is exact and case-sensitive: "HOT" and "NEW" map to corner drawables, and
        // anything else, including "hot", gives 0.
        if (str.equals("HOT")) {
            return R.drawable.home_corner_hot;
        }
        return str.equals("NEW") ? R.drawable.home_corner_new : 0;
    }


}
