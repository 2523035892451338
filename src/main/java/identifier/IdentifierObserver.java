package identifier;

import android.database.ContentObserver;
import android.util.Log;

/**
 * Watches one identifier URI of the id provider. A change queries that id again, so the cache in
 * IdentifierClient holds the new value.
 */
public class IdentifierObserver extends ContentObserver {

    public static final String LOG_TAG = "VMS_IDLG_SDK_Observer";

    public String appId;
    public int type;
    public IdentifierClient client;

    public IdentifierObserver(IdentifierClient client, int type, String appId) {
        super(null);
        this.client = client;
        this.type = type;
        this.appId = appId;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.queryAndWait(type, appId);
        } else {
            Log.e(LOG_TAG, "mIdentifierIdClient is null");
        }
    }
}
