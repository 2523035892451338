/*
 * Signs a user in with QQ through the Tencent SDK and turns the outcome into calls on the
 * IThirdPartCallback given at construction. login starts the SDK flow with qqListener, and the
 * host activity must pass its results to handleActivityResult so the SDK can reach that same
 * listener. On success the listener either trades the QQ access token for a user-center login
 * (ThirdPartLoginCallback) or hands the raw token back (IThirdPartAuthCallback). Failures are
 * reported as onFailed(-1, true), except a server reply that carries its own code. removeCallBack
 * clears the shared callback field, so later listener events go unreported.
 */
package app.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.usercenter2345.library1.UserCenter2345Manager;
import com.usercenter2345.library1.UserCenterConfig;
import com.usercenter2345.library1.model.CommonV4Response;
import com.usercenter2345.library1.model.LoginModelV4;
import com.usercenter2345.library1.network.callback.JsonCallback;
import com.usercenter2345.library1.network.request.UserCenterRequest;
import com.usercenter2345.library1.statistics.UcLoginStatisticsUtils;
import com.usercenter2345.library1.thirdpart.IThirdPartAuthCallback;
import com.usercenter2345.library1.thirdpart.IThirdPartCallback;
import com.usercenter2345.library1.thirdpart.ThirdPartLoginCallback;
import com.usercenter2345.library1.thirdpart.ThirdPartLoginInterface;
import com.usercenter2345.library1.util.ContextUtils;
import com.usercenter2345.library1.util.UcLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginManager implements ThirdPartLoginInterface {
    /**
     * Sent with a successful user-center login through onLoginNetSuccess.
     */
    public static final int QQ_LOGIN_TYPE = 5;
    /**
     * Receives every outcome and may be null; its runtime type picks between the full login route
     * and the token-only route.
     */
    public IThirdPartCallback callback;
    public Tencent tencent;

    public QqLoginManager(Context context,
                          IThirdPartCallback iThirdPartCallback) {
        // With a null context both fields stay null, so login returns without reporting anything
        // and logout does nothing.
        if (context == null) {
            return;
        }
        this.tencent = Tencent.createInstance(UserCenterConfig.QQ_APP_ID, context.getApplicationContext());
        this.callback = iThirdPartCallback;
    }

    /**
     * A single listener serves login and handleActivityResult, so every SDK result ends up here.
     */
    public final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object obj) {
            UcLog.i("QQ授权 onComplete----> " + obj.toString());
            // Any result that is not a JSONObject counts as QQ being unavailable.
            if (obj instanceof JSONObject) {
                JSONObject qqJObj = (JSONObject) obj;
                // The login type is tested first, so a callback that implements both interfaces
                // takes the server-login route.
                if (QqLoginManager.this.callback instanceof ThirdPartLoginCallback) {
                    requestQqLogin(qqJObj, (ThirdPartLoginCallback) QqLoginManager.this.callback);
                } else if (callback instanceof IThirdPartAuthCallback) {
                    try {
                        // A reply with no access_token throws JSONException, which becomes
                        // onFailed(-1, true).
                        String access_token = qqJObj.getString("access_token");
                        ((IThirdPartAuthCallback) callback).onAuthSuccess("qq", access_token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (QqLoginManager.this.callback != null) {
                            QqLoginManager.this.callback.onFailed(-1, true);
                        }
                    }
                } else {
                    // A callback of neither type can't use the token, so it is told the login
                    // failed.
                    if (QqLoginManager.this.callback != null) {
                        QqLoginManager.this.callback.onFailed(-1, true);
                    }
                }
            } else {
                if (QqLoginManager.this.callback != null) {
                    // Unlike onError, the statistics event here is sent only when a callback is
                    // still set.
                    UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "qq", "unavailable");
                    QqLoginManager.this.callback.onFailed(-1, true);
                }
            }
        }

        @Override
        public void onError(UiError e) {
            UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "qq", "unavailable");
            UcLog.i("QQ授权 onError----> " + e.errorDetail);
            if (QqLoginManager.this.callback != null) {
                QqLoginManager.this.callback.onFailed(-1, true);
            }
        }

        @Override
        public void onCancel() {
            UcLog.i("QQ授权 onCancel----> onCancel");
            if (QqLoginManager.this.callback != null) {
                QqLoginManager.this.callback.onCancel();
            }
        }
    };

    /**
     * Exchanges the QQ access token for a user-center session with qqThirdLogin and reports the
     * result to loginCallback. The callback is captured as a parameter, so clearing the field
     * after this call does not stop the network reply from reaching it.
     */
    public final void requestQqLogin(JSONObject jsonObj, final ThirdPartLoginCallback loginCallback) {
        if (jsonObj == null) {
            if (loginCallback != null) {
                loginCallback.onFailed(-1, true);
            }
            return;
        } else {
            try {
                final String access_token = jsonObj.getString("access_token");
                UserCenterRequest request = UserCenter2345Manager.getInstance().qqThirdLogin(access_token);
                // A null request means no network call is made, so the failure is reported at
                // once.
                if (request == null) {
                    if (loginCallback != null) {
                        loginCallback.onFailed(-1, true);
                    }
                    return;
                }
                // The request runs asynchronously, and its reply comes back through this
                // JsonCallback.
                request.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
                    @Override
                    public void onResponse(CommonV4Response<LoginModelV4> response) {
                        super.onResponse(response);
                        UcLog.i("QQ登录 onResponse----> " + response);
                        // With no callback the reply is logged and then dropped.
                        if (loginCallback == null) {
                            return;
                        }
                        if (response == null) {
                            loginCallback.onFailed(-1, true);
                            return;
                        }
                        // A success passes response.data with login type 5. A failure passes the
                        // server's own response.code rather than -1.
                        if (response.isSuccess()) {
                            loginCallback.onLoginNetSuccess(response.data, QQ_LOGIN_TYPE);
                        } else {
                            loginCallback.onFailed(response.code, true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "usercenter", "unavailable");
                        UcLog.i("QQ登录 onError----> " + ((e == null) ? "" : e.getMessage()));
                        if (loginCallback != null) {
                            loginCallback.onFailed(-1, true);
                        }
                    }
                });
            } catch (Exception e) {
                // Catches the JSONException for a missing token and anything thrown while building
                // or starting the request.
                UcLog.i("JsonResult parse failed, " + e.getMessage());
                if (loginCallback != null) {
                    loginCallback.onFailed(-1, true);
                }
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void login(Activity activity) {
        // onStart fires before the checks below, so a failed precondition produces onStart
        // followed by onFailed.
        if (callback != null) {
            callback.onStart();
        }
        // Fails when the SDK instance was never created, no QQ app id is configured, or
        // ContextUtils.checkContext rejects the activity.
        if (tencent == null || TextUtils.isEmpty(UserCenterConfig.QQ_APP_ID)
                || !ContextUtils.checkContext(activity)) {
            if (callback != null) {
                callback.onFailed(-1, true);
            }
            return;
        }
        // The outcome arrives at qqListener, including when the host forwards it through
        // handleActivityResult.
        tencent.login(activity, "all", qqListener);
    }

    @Override
    public void logout(Context context) {
        if (tencent == null || context == null) {
            return;
        }
        tencent.logout(context);
    }

    @Override
    public void removeCallBack() {
        // Clearing the field mutes qqListener; a user-center request already in flight still
        // reports to the callback it captured.
        callback = null;
    }
}
