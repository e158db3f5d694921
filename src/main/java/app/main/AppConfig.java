/*
 * Holds fixed build and server settings for the app as compile-time constants.
 */
package app.main;

/**
 * 当前工程的配置信息
 */
public final class AppConfig {
  public static final String APPLICATION_ID = "com.zalnotra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "4.3.0";
  public static final boolean DEBUG = false;

  public static final String SERVER_ADDRESS = "global.service-host.example";
}
