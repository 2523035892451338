/*
 * Fetches device identifiers from a content provider on a dedicated HandlerThread while the
 * calling thread blocks for at most 2000 ms. getInstance does one-time setup: the worker thread
 * and handler, the ProviderIdReader that handler uses, and the support flag read from a system
 * property. A getter checks support and its cache, then queryAndWait numbers the request, posts it
 * with sendQuery and waits on the shared lock. The worker runs the provider query, stores the
 * result and the reply number under that lock and notifies. Results are cached in static fields,
 * VAID and AAID together with the appId they were fetched for, and a content observer is
 * registered after a first fetch.
 */
package identifier;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class IdentifierClient {

    public static final String LOG_TAG = "VMS_IDLG_SDK_Client";

    public static final String PROP_SUPPORTED = "persist.sys.identifierid.supported";

    // ---- provider传递参数 ----
    // provider URI
    public static final String AUTHORITY_URI = "content://com.vivo.vms.IdProvider/IdentifierId";
    // UI thread & worker thread 通信
    public static final int MSG_QUERY = 11;
    // Query类型
    public static final int TYPE_OAID = 0;
    // Bundle参数Key
    public static final String KEY_TYPE = "type";
    public static final String KEY_APP_ID = "appid";
    // URI路径中的ID名
    public static final String VALUE_OAID = "OAID";
    public static final String VALUE_VAID = "VAID";
    public static final String VALUE_AAID = "AAID";

    // Query类型
    public static final int TYPE_VAID = 1;
    public static final int TYPE_AAID = 2;
    public static final int TYPE_OAID_STATUS = 4;

    public static volatile IdentifierClient instance = null;
    // 带超时时间的多线程同步
    public static final int TIMEOUT_MS = 2000;
    /**
     * Guards pendingResult, querySeq and replySeq; the waiting caller and the worker both
     * synchronize on this object, which getLock returns.
     */
    public static Object lock = new Object();

    /**
     * False until checkSupported runs in getInstance; while false every ID getter returns null
     * without querying.
     */
    public static boolean supported = false;

    // 主线程以外的，工作线程相关变量
    public static Handler workHandler = null;
    public static volatile ProviderIdReader reader = null;
    public static HandlerThread workThread = null;

    public static String oaid = null;
    public static String vaid = null;
    public static String aaid = null;
    public static String oaidStatus = null;
    public static String pendingResult = null;
    /**
     * Numbers each request, while replySeq holds the number of the last reply the worker
     * published, so a late reply to an earlier timed-out request is not taken for the current one.
     * Both start at 0 and the first request is 1, so no reply matches before one is sent.
     */
    private static int querySeq = 0;
    private static int replySeq = 0;
    private static String vaidAppId = null;
    private static String aaidAppId = null;

    public static IdentifierObserver vaidObserver = null;
    public static IdentifierObserver aaidObserver = null;
    public static IdentifierObserver oaidObserver = null;

    public static Context appContext = null;

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection; the method is
     * static, so the receiver passed to invoke is ignored. Any exception or error yields
     * defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    public static IdentifierClient getInstance(Context context) {
        if (instance == null) {
            synchronized (IdentifierClient.class) {
                appContext = context.getApplicationContext();
                instance = new IdentifierClient();
            }
        }
        // A null reader means setup has not run; the recheck inside the lock lets only one thread
        // start the worker. startWorkThread runs before reader is assigned, so a caller that sees
        // a non-null reader and skips this block finds the handler already created.
        if (reader == null) {
            synchronized (IdentifierClient.class) {
                if (reader != null) {
                    return instance;
                }
                appContext = context.getApplicationContext();
                // 非耗时准备,在客户端初始化进行创建工作线程和hander
                startWorkThread();
                reader = new ProviderIdReader(appContext);
                // 判断是否支持
                checkSupported();
            }
        }
        return instance;
    }

    public static void registerObserver(Context context, int type, String appId) {
        switch (type) {
            case TYPE_OAID:
                // The OAID observer watches the OAID URI and its descendants (true). The VAID and
                // AAID observers watch only the exact per-appId URI, e.g. appId abc gives
                // AUTHORITY_URI + "/VAID_abc".
                oaidObserver = new IdentifierObserver(instance, IdentifierClient.TYPE_OAID, null);
                context.getContentResolver().registerContentObserver(Uri.parse(AUTHORITY_URI + "/"
                        + VALUE_OAID), true, oaidObserver);
                break;
            case TYPE_VAID:
                vaidObserver = new IdentifierObserver(instance, TYPE_VAID, appId);
                context.getContentResolver().registerContentObserver(Uri.parse(AUTHORITY_URI + "/"
                        + VALUE_VAID + "_" + appId), false, vaidObserver);
                break;
            case TYPE_AAID:
                aaidObserver = new IdentifierObserver(instance, TYPE_AAID, appId);
                context.getContentResolver().registerContentObserver(Uri.parse(AUTHORITY_URI + "/"
                        + VALUE_AAID + "_" + appId), false, aaidObserver);
                break;
            // No observer is registered for the status; getOaidStatus queries it on every call
            // instead.
            case TYPE_OAID_STATUS:
                break;
            default:
                break;
        }
    }

    public static String setPendingResult(String result) {
        // 只是简单地保存查询结果，不区分ID类型，
        // 由queryAndWait针对不同的ID进行缓存处理
        pendingResult = result;
        return result;
    }

    public static ProviderIdReader getReader() {
        return reader;
    }

    /**
     * Support is on only when the property reads exactly "1"; a missing property or a failed
     * reflective read gives the default "0" and so false.
     */
    public static void checkSupported() {
        // 判断是否支持idprovider
        supported = "1".equals(getSystemProperty(PROP_SUPPORTED, "0"));
    }

    public static Object getLock() {
        return lock;
    }

    public static void startWorkThread() {
        // 启动工作线程，在工作线程中连接数据库进行query
        workThread = new HandlerThread("SqlWorkThread");
        workThread.start();
        // The worker stores the result and its query number under the lock before notifying, so
        // the waiting caller reads it after waking.
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_QUERY) {
                    int type = msg.getData().getInt(KEY_TYPE);
                    String appId = msg.getData().getString(KEY_APP_ID);
                    // The provider query runs before the lock is taken, so the lock is held only
                    // for the assignments and the notify.
                    String result = getReader().queryId(type, appId);
                    // 变量赋值 & 唤醒主线程
                    synchronized (getLock()) {
                        setPendingResult(result);
                        // arg1 carries the request number set by sendQuery; echoing it lets
                        // queryAndWait tell its own reply from a late one.
                        replySeq = msg.arg1;
                        getLock().notifyAll();
                    }
                } else {
                    // Any other what value is only logged.
                    Log.e(LOG_TAG, "message type valid");
                }
            }
        };
    }

    /**
     * Must run with the lock held, right after querySeq is incremented, as queryAndWait does, so
     * that arg1 equals the number the caller waits for.
     */
    public final void sendQuery(int type, String appId) {
        Message msg = workHandler.obtainMessage();
        msg.what = MSG_QUERY;
        msg.arg1 = querySeq;
        // bundle封装Query参数
        Bundle data = new Bundle();
        data.putInt(KEY_TYPE, type);
        // Only VAID and AAID carry an appId; for the other types the worker's getString returns
        // null.
        if (type == TYPE_VAID || type == TYPE_AAID) {
            data.putString(KEY_APP_ID, appId);
        }
        msg.setData(data);
        workHandler.sendMessage(msg);
    }

    public String getOaid() {
        if (!isSupported()) {
            return null;
        }
        // Once a non-null OAID is cached it is returned without another query; a null result
        // leaves the cache empty, so the next call queries again.
        if (oaid != null) {
            return oaid;
        }
        queryAndWait(TYPE_OAID, null);
        // The OAID observer is registered after the first query whatever its result, and only
        // once.
        if (oaidObserver == null) {
            registerObserver(appContext, TYPE_OAID, null);
        }
        return oaid;
    }

    public String getAaid(String appId) {
        if (!isSupported()) {
            return null;
        }
        // A cache hit needs the same appId (TextUtils.equals treats two nulls as equal); a
        // different appId forces a new query.
        if (aaid != null && TextUtils.equals(appId, aaidAppId)) {
            return aaid;
        }
        queryAndWait(TYPE_AAID, appId);
        // Only the first appId that yields a value gets an observer; later appIds are queried but
        // not observed.
        if (aaidObserver == null && aaid != null) {
            registerObserver(appContext, TYPE_AAID, appId);
        }
        // If the query for a new appId timed out or returned null, aaid still holds the previous
        // appId's value, so the appId check returns null instead of it.
        return TextUtils.equals(appId, aaidAppId) ? aaid : null;
    }

    public void queryAndWait(int type, String appId) {
        long startTime = 0;
        // The lock is held from sending to waiting, and wait releases it. The worker can publish
        // only under this lock, so its notify cannot arrive before the caller is waiting.
        synchronized (lock) {
            int seq = ++querySeq;
            sendQuery(type, appId);
            startTime = SystemClock.uptimeMillis();
            try {
                long waited = 0;
                // The loop repeats on spurious wakeups and on notifies for other requests, waiting
                // only for the time left. Example: a stale reply wakes it at 500 ms, so it waits
                // again for 1500 ms. The guard keeps the argument above 0, since wait(0) would
                // wait without limit.
                while (replySeq != seq && waited < TIMEOUT_MS) {
                    lock.wait(TIMEOUT_MS - waited);
                    waited = SystemClock.uptimeMillis() - startTime;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long nowTime = SystemClock.uptimeMillis();
            // wait returns on notify, timeout or interrupt. Only this query's own reply, received
            // under TIMEOUT_MS (2000 ms), copies pendingResult. Otherwise the cached values stay
            // as they were.
            if (replySeq == seq && (nowTime - startTime) < TIMEOUT_MS) {
                switch (type){
                    // OAID and the status are copied even when null, clearing any earlier value;
                    // VAID and AAID keep their previous value and appId when the reply is null.
                    case TYPE_OAID:
                        oaid = pendingResult;
                        pendingResult = null;
                        break;

                    case TYPE_VAID:
                        if (pendingResult != null) {
                            vaid = pendingResult;
                            vaidAppId = appId;
                            pendingResult = null;
                        } else {
                            Log.e(LOG_TAG, "get vaid failed");
                        }
                        break;

                    case TYPE_AAID:
                        if (pendingResult != null) {
                            aaid = pendingResult;
                            aaidAppId = appId;
                            pendingResult = null;
                        } else {
                            Log.e(LOG_TAG, "get aaid failed");
                        }
                        // 处理完毕，不进入下一分支
                        break;

                    case TYPE_OAID_STATUS:
                        oaidStatus = pendingResult;
                        pendingResult = null;
                        break;

                    default:
                        break;
                }
            } else {
                Log.d(LOG_TAG, "query timeout");
            }
        }
    }

    /**
     * No cache check: every call queries the provider and returns the new status, or the previous
     * one if the query times out.
     */
    public String getOaidStatus() {
        if (!isSupported()) {
            return null;
        }
        queryAndWait(TYPE_OAID_STATUS, null);
        return oaidStatus;
    }

    public String getVaid(String appId) {
        if (!isSupported()) {
            return null;
        }
        // Uses the same appId-keyed cache, single-observer rule and foreign-appId null return as
        // getAaid.
        if (vaid != null && TextUtils.equals(appId, vaidAppId)) {
            return vaid;
        }
        queryAndWait(TYPE_VAID, appId);
        if (vaidObserver == null && vaid != null) {
            registerObserver(appContext, TYPE_VAID, appId);
        }
        return TextUtils.equals(appId, vaidAppId) ? vaid : null;
    }

    public boolean isSupported() {
        return supported;
    }
}
