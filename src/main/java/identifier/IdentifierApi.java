/*
 * Static facade over the shared IdentifierClient: each method obtains the client for the context,
 * which on first use starts its worker thread and reads the support flag, then delegates. ID
 * getters can block the caller for up to 2000 ms while the client waits for a reply.
 */
package identifier;

import android.content.Context;

public class IdentifierApi {

    public IdentifierApi() {

    }

    // 此处不必新启线程，只包装ID获取接口，缓存由IdentifierClient进行管理
    public static String getOaid(Context context) {
        return IdentifierClient.getInstance(context).getOaid();
    }

    public static String getAaid(Context context, String appId) {
        return IdentifierClient.getInstance(context).getAaid(appId);
    }

    public static String getOaidStatus(Context context) {
        return IdentifierClient.getInstance(context).getOaidStatus();
    }

    public static String getVaid(Context context, String appId) {
        return IdentifierClient.getInstance(context).getVaid(appId);
    }

    public static boolean isSupported(Context context) {
        return IdentifierClient.getInstance(context).isSupported();
    }
}
