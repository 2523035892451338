/*
 * Performs one report request off the caller's thread and stores the outcome in ReportClient's
 * static result, which ReportClient.a polls.
 */
package report;

import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import util.ErrorUtils;

/**
 * 上报安全数据(多线程)
 */
public class ReportUploadTask implements Runnable {
    public final DataReportRequest request;

    public final ReportClient client;

    public ReportUploadTask(ReportClient client, DataReportRequest request) {
        this.client = client;
        this.request = request;
    }


    @Override
    public void run() {
        try {
            DataReportService dataReportService = ReportClient.getDataReportService(client);
            DataReportResult dataReportResult = dataReportService.reportData(request);
            // If the service returns null, the stored value stays null and the caller keeps
            // waiting until its timeout.
            ReportClient.setLastResult(dataReportResult);
        } catch (Throwable e) {
            // Storing a failure result, with success false and the error text in resultCode, ends
            // the caller's polling at once instead of at the timeout.
            ReportClient.setLastResult(new DataReportResult());
            ReportClient.getLastResult().success = false;
            ReportClient.getLastResult().resultCode = "static data rpc upload error, " + ErrorUtils.describe(e);
            ErrorUtils.describe(e);
        }
    }
}
