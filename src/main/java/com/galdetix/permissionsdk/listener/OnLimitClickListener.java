package com.galdetix.permissionsdk.listener;

import android.view.View;

/**
 * 限制了连续点击的点击监听
 */
public interface OnLimitClickListener {

    void onClick(View v);
}
