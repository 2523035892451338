package com.galdetix.env.repository.model;

import android.text.TextUtils;

/**
 * 环境列表中的一项: 名称、环境值、是否选中
 */
public class DTOEnvItem extends DTOBaseModel {

    public String envName;
    public String env;
    public boolean selected;

    public DTOEnvItem(String envName, String env, boolean selected) {
        this.envName = envName;
        this.env = env;
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(envName);
    }
}
