// Stand-in for the Alipay SDK (com.alipay.sdk.m.d0): the security data report client type.
package com.alipay.sdk.m.d0;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface a_2 {
    DataReportResult a(DataReportRequest request) throws InterruptedException;

    boolean logCollect(String content) throws JSONException;
}
