/*
 * Fixed build values for the OpenID code: a package identifier, version code and name, build type,
 * a debug switch and an empty string.
 */
package app.openid;

/**
 * Build constants of the OpenID module.
 */
public final class OpenIdConstants {

    public static final String OPENID_PACKAGE = "com.alibaba.openid";
    public static final int VERSION_CODE = 1;
    public static final String VERSION = "1.0";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String EMPTY = "";
}
