// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): the per-app statistics client.
package com.statistic2345;

public interface IWlbClient {

    void setVersionCode(int versionCode);

    void setVersionName(String versionName);

    void onEvent(String eventId);
}
