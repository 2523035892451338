// Stand-in for the 2345 user center SDK (com.usercenter2345, proprietary sign-in service, not served).
// It keeps the configuration and the callbacks the app registers and stores the V4 session values the
// app hands over. There is no login screen and no user-center server: a login or automatic login
// reports a result only when a test takes the pending callback and answers it.
package com.usercenter2345;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.usercenter2345.callback.ILoginCallBack;
import com.usercenter2345.callback.ILoginStatusFailureCallBack;
import com.usercenter2345.callback.UserLoginOutRequestCallBack;
import com.usercenter2345.config.UcDefaultConfig;
import com.usercenter2345.library1.util.DataUtil;
import com.usercenter2345.library1.util.UcLog;

public class UserCenterSDK {

    public interface AccountCallback {
        void onAccountInvalid();
    }

    public interface ImageLoaderListener {
        void loadImage(ImageView imageView, String url);
    }

    private static final UserCenterSDK INSTANCE = new UserCenterSDK();

    private Context context;
    private UcDefaultConfig config;
    private boolean darkMode;
    private AutoLoginCallback autoLoginCallback;
    private ILoginStatusFailureCallBack loginStatusFailureCallBack;
    private AccountCallback accountCallback;
    private UserInfoChangedCallback userInfoChangedCallback;
    private ImageLoaderListener imageLoaderListener;
    private ILoginCallBack loginCallBack;

    public static UserCenterSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The result is posted to the main thread, as an SDK that initialises in the background does.
     */
    public void init(Context context, UcDefaultConfig config, final UcInitCallBack callBack) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.initResult(0, "init success"));
        }
    }

    public void setSaveUserProtocolStatus(boolean agreed, boolean showAgain) {
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setAutoLoginCallback(AutoLoginCallback callback) {
        this.autoLoginCallback = callback;
    }

    public AutoLoginCallback getAutoLoginCallback() {
        return autoLoginCallback;
    }

    public void setLoginStatusFailureCallBack(ILoginStatusFailureCallBack callBack) {
        this.loginStatusFailureCallBack = callBack;
    }

    public void setAccountCallback(AccountCallback callback) {
        this.accountCallback = callback;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        this.userInfoChangedCallback = callback;
    }

    public void setImageLoaderListener(ImageLoaderListener listener) {
        this.imageLoaderListener = listener;
    }

    /**
     * No user-center server here: the session is not checked, and the registered AutoLoginCallback
     * hears nothing until a test answers it.
     */
    public void autoLogin(Context context, String cookie, String syncCodeV4, String fpV4, String ticketV4) {
        UcLog.i("autoLogin, ticket present: " + (ticketV4 != null && !ticketV4.isEmpty()));
    }

    /**
     * Stores the session values the app hands over, where DataUtil.getSharePreData reads them.
     */
    public void updateAccountV4(Context context, String syncCodeV4, String fpV4, String ticketV4, String cookie) {
        DataUtil.putSharePreData(context, "syncCodeV4", syncCodeV4);
        DataUtil.putSharePreData(context, "fpV4", fpV4);
        DataUtil.putSharePreData(context, "ticketV4", ticketV4);
        DataUtil.putSharePreData(context, "Cookie", cookie);
    }

    /**
     * No login screen exists here. The callback is kept until the login is finished; a test takes it
     * with getLoginCallBack() to report a result.
     */
    public void toLoginActivity(Context context, boolean fromBusiness, boolean fullScreen, ILoginCallBack callBack) {
        this.loginCallBack = callBack;
        UcLog.i("toLoginActivity");
    }

    public ILoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void finishLoginActivity() {
        loginCallBack = null;
    }

    public void onBusinessLoginResult(boolean success, boolean cancel) {
        UcLog.i("onBusinessLoginResult: " + success + ", " + cancel);
    }

    public void toBindEmailActivity(Activity activity) {
        UcLog.i("toBindEmailActivity: no account screens in this stand-in");
    }

    public void toBindPhoneActivity(Activity activity) {
        UcLog.i("toBindPhoneActivity: no account screens in this stand-in");
    }

    public void toChangeAvatar(Activity activity, String from) {
        UcLog.i("toChangeAvatar: no account screens in this stand-in");
    }

    public void toModifyNicknameActivity() {
        UcLog.i("toModifyNicknameActivity: no account screens in this stand-in");
    }

    public void toChangePasswordActivity() {
        UcLog.i("toChangePasswordActivity: no account screens in this stand-in");
    }

    public void toCancelAccountActivity() {
        UcLog.i("toCancelAccountActivity: no account screens in this stand-in");
    }

    public void toAdminPageActivity(Context context) {
        UcLog.i("toAdminPageActivity: no account screens in this stand-in");
    }

    /**
     * Ends the local session: the stored V4 values are removed, then the callback hears true.
     */
    public void loginOut(UserLoginOutRequestCallBack callBack) {
        signOut();
        if (callBack != null) {
            callBack.onResult(true);
        }
    }

    public void signOut() {
        if (context != null) {
            DataUtil.clearSharePreData(context);
        }
    }
}
