package com.galdetix.permissionsdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 隐私弹框中权限说明列表的滚动容器
 */
public class EPermissionScrollView extends ScrollView {

    public EPermissionScrollView(Context context) {
        super(context);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
