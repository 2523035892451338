// Stand-in for Alipay's security RPC services (com.alipay.tscenter.biz.rpc): a data report request.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportRequest {
}
