// Stand-in for the QQ connect SDK (com.tencent.tauth, proprietary sign-in, not served). No QQ app is
// reached: a login keeps its listener, and only a cancelled activity result is reported.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

public class Tencent {

    private final String appId;
    private IUiListener loginListener;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Returns 0: the login was started. Its result would come back through onActivityResultData.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        this.loginListener = listener;
        return 0;
    }

    public void logout(Context context) {
        loginListener = null;
    }

    /**
     * True when the result was handled: a cancelled login result goes to listener.onCancel().
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        return false;
    }
}
