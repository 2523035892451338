package com.galdetix.env.repository.model;

import java.io.Serializable;

/**
 * 数据模型基类
 */
public abstract class DTOBaseModel implements Serializable {

    /**
     * 模型自身数据是否完整
     */
    public abstract boolean isAvailable();

    public static boolean isValidate(DTOBaseModel model) {
        return model != null && model.isAvailable();
    }
}
