/*
 * Reads one identifier string from the identifier content provider synchronously; IdentifierClient
 * calls it from its worker thread. queryId maps a type code to a URI path (OAID, OAIDSTATUS, or
 * VAID or AAID suffixed with the appId) and returns the provider's value column, or null.
 */
package identifier;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ProviderIdReader {

    public static final String LOG_TAG = "VMS_IDLG_SDK_DB";
    public Context context;

    public static final int TYPE_OAID = 0;
    public static final int TYPE_VAID = 1;
    public static final int TYPE_AAID = 2;
    public static final int TYPE_OAID_STATUS = 4;

    public static final String AUTHORITY_URI = "content://com.vivo.vms.IdProvider/IdentifierId";
    public static final String COLUMN_VALUE = "value";
    public static final String VALUE_OAID = "OAID";
    public static final String VALUE_OAID_STATUS = "OAIDSTATUS";
    public static final String VALUE_VAID = "VAID";
    public static final String VALUE_AAID = "AAID";

    public ProviderIdReader(Context context) {
        this.context = context;
    }

    public String queryId(int type, String appId) {
        String value = null;
        Uri uri = null;

        // 根据类型拼接不同的URI
        switch (type) {
            case TYPE_OAID:
                uri = Uri.parse(AUTHORITY_URI + "/" + VALUE_OAID);
                break;

            case TYPE_VAID:
                // The appId is appended after an underscore: appId abc gives AUTHORITY_URI +
                // "/VAID_abc", and a null appId is concatenated as the text null.
                uri = Uri.parse(AUTHORITY_URI + "/" + VALUE_VAID + "_" + appId);
                break;

            case TYPE_AAID:
                uri = Uri.parse(AUTHORITY_URI + "/" + VALUE_AAID + "_" + appId);
                break;

            case TYPE_OAID_STATUS:
                uri = Uri.parse(AUTHORITY_URI + "/" + VALUE_OAID_STATUS);
                break;

            default:
                uri = null;
                break;
        }

        // Only the value column of the first row is read; a null or empty cursor returns null. The
        // cursor is closed after reading.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
            }
            cursor.close();
        } else {
            Log.d(LOG_TAG, "return cursor is null,return");
        }
        return value;
    }
}
