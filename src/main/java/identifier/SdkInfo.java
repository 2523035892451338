/*
 * Holds the SDK's build metadata as compile-time constants: a release build with debug off,
 * version code 1 and a jar name.
 */
package identifier;

public final class SdkInfo {

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final boolean DEBUG = false;

    public static final String JAR_NAME = "1.0.0.1" + ".jar";

    public static final String PACKAGE_NAME = "com.vivo.identifier";

    public static final int VERSION_CODE = 1;
}
