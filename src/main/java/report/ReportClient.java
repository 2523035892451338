/*
 * Sends a data report request over RPC and blocks the caller until the answer arrives. Method a
 * starts a ReportUploadTask thread, then polls the shared static lastResult until that thread
 * stores a result or the wait runs out. reportLock lets only one call at a time reset and read
 * lastResult, because every call shares that single static field. logCollect sends encoded text
 * through bugTrackService and returns the success flag from the JSON reply. getInstance creates
 * the single instance lazily.
 */
package report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.sdk.m.d0.a_2;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import util.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC上报安全数据接口实现
 */
public class ReportClient implements a_2 {

    public w rpcClient = null;

    public BugTrackMessageService bugTrackService = null;

    public DataReportService dataReportService = null;

    public static ReportClient instance;

    /**
     * volatile so that the polling thread sees the value written by the upload thread.
     */
    public static volatile DataReportResult lastResult;

    private static final Object reportLock = new Object();

    public static DataReportService getDataReportService(ReportClient client) {
        return client.dataReportService;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }

    public static DataReportResult setLastResult(DataReportResult result) {
        lastResult = result;
        return result;
    }

    public ReportClient(Context context, String workspaceId) {
        aa options = new aa();
        options.a(workspaceId);
        rpcClient = new h(context);
        bugTrackService = rpcClient.a(BugTrackMessageService.class, options);
        dataReportService = rpcClient.a(DataReportService.class, options);
    }

    /**
     * Only the first call's context and workspaceId build the instance; later calls get that same
     * instance whatever they pass.
     */
    public static synchronized ReportClient getInstance(Context context, String workspaceId) {
        if (instance == null) {
            instance = new ReportClient(context, workspaceId);
        }
        return instance;
    }

    @Override
    public DataReportResult a(DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }
        synchronized (reportLock) {
            if (dataReportService != null) {
                // Cleared first so that a result left by an earlier call cannot end the new wait
                // at once.
                setLastResult(null);
                new Thread(new ReportUploadTask(this, request)).start();
                // 轮询等待上报结果，最长约300秒
                int waitTime = 300000;
                // waitTime falls from 300000 to 0 in 50 ms steps, for at most 6001 checks. On
                // timeout the method returns null. An interrupt during sleep ends the wait with
                // InterruptedException.
                while (getLastResult() == null && waitTime >= 0) {
                    Thread.sleep(50);
                    waitTime -= 50;
                }
            }
            // This is null when dataReportService is null or when the wait timed out.
            return getLastResult();
        }
    }

    @Override
    public boolean logCollect(String content) throws JSONException {
        if (ErrorUtils.isEmpty(content)) {
            return false;
        }
        boolean result = false;
        if (bugTrackService != null) {
            String jsonString = null;
            // Any error from the call is swallowed, which leaves jsonString null and the result
            // false.
            try {
                jsonString = bugTrackService.logCollect(ErrorUtils.encode(content));
            } catch (Throwable ignored) {
            }
            if (!ErrorUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                result = (boolean) json.get("success");
            }
        }
        return result;
    }
}
