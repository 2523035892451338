/*
 * Builds the JSON text replied to H5 bridge calls: a map holding the code, plus data when it is
 * non-null, serialized by JsonUtils.
 */
package com.lib.webbridge.h5;

import app.util.JsonUtils;
import json.InfoMap;

/**
 * Description: 回复 H5 的结果 {"code": code, "data": data}，没有数据时不带 data
 */
public class BridgeResult {

    public static String resultOf(int code) {
        return resultOf(code, null);
    }

    /**
     * For example, resultOf(-100) serializes a map holding only the code -100.
     */
    public static String resultOf(int code, InfoMap data) {
        InfoMap result = new InfoMap();
        result.put(BridgeConstant.FIELD_CODE, code);
        if (data != null) {
            result.put(BridgeConstant.FIELD_DATA, data);
        }
        return JsonUtils.toJson(result);
    }
}
