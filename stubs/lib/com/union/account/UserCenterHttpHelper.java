// Stand-in for com.union.account (proprietary 2345 user-center helper, not served). The login
// configuration lives on the user-center server, which does not exist here, so nothing is fetched.
package com.union.account;

import android.content.Context;
import android.util.Log;

public class UserCenterHttpHelper {

    public static void fetchLoginConfig(Context context, String mid) {
        Log.i("UserCenterHttpHelper", "fetchLoginConfig: no user-center server, mid = " + mid);
    }
}
