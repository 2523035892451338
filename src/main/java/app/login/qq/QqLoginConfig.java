/*
 * Build-time constants for the QQ login module: build type, channel, current and deprecated
 * package names, version name and code, and a debug flag.
 */
package app.login.qq;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class QqLoginConfig {
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "";

  @Deprecated
  public static final String LEGACY_PACKAGE_NAME = "com.example.login.qq";
  public static final String PACKAGE_NAME = "com.example.login.qq";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
  public static final boolean DEBUG = false;
}
