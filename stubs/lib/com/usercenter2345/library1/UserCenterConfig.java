// Stand-in for the 2345 user center SDK (com.usercenter2345): SDK-wide settings.
package com.usercenter2345.library1;

public class UserCenterConfig {
    /**
     * Empty: no QQ app id is configured, so a QQ login stops before the QQ SDK.
     */
    public static String QQ_APP_ID = "";
}
