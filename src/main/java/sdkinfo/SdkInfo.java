package sdkinfo;

/**
 * Contains some basic information about the SDK's build.
 */
public final class SdkInfo {
	
	    /**
     * The semantic version of this SDK build.
     */
    public static final String  VERSION        = "15.8.17";

    /**
     * Whether this is a debug SDK build.
     */
    public static final boolean DEBUG          = false;

    /**
     * The base package name of the SDK.
     */
    public static final String  PACKAGE_NAME   = "com.alipay.sdk";

    /**
     * The package name of the SDK.
     * 
     * @deprecated Holds the same value as {@link #PACKAGE_NAME}.
     */
    @Deprecated
    public static final String  PACKAGE_NAME_LEGACY   = "com.alipay.sdk";

    /**
     * The build type identifier for this SDK build.
     */
    public static final String  BUILD_TYPE     = "release";

    /**
     * The version code for this SDK build.
     */
    public static final int     VERSION_CODE   = 1;

    /**
     * The name for this SDK artifact.
     */
    public static final String  SDK_NAME       = "alipaySdk";

    /**
     * The version name for this SDK artifact.
     */
    public static final String  VERSION_NAME   = VERSION;

    /**
     * The identifier identifying the source revision for the given SDK build.
     */
    public static final String  COMMIT_ID      = "9eef93b-clean";

    /**
     * The tag of this SDK build.
     */
    public static final String  TAG            = "h.a.3.8.17";

}
