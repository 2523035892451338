package com.galdetix.env.repository.model;

import android.text.TextUtils;

/**
 * 一个项目当前使用的环境
 */
public class DTOEnv extends DTOBaseModel {

    public String projectName;
    public String env;

    public DTOEnv(String projectName, String env) {
        this.projectName = projectName;
        this.env = env;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(projectName);
    }
}
