// Stand-in for Alipay's security RPC services (com.alipay.tscenter.biz.rpc): a data report result.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
    public boolean success;
    public String resultCode;
}
