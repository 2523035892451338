package com.galdetix.permissionsdk.listener;

import android.view.View;

/**
 * 弹框按钮点击监听
 */
public interface OnConfirmClickListener {

    /**
     * 点击正向按钮
     */
    void onPositiveClick(View view);

    /**
     * 点击负向按钮
     */
    void onNegativeClick(View view);
}
