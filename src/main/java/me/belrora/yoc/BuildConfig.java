package me.belrora.yoc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodEncrypted";
  public static final int VERSION_CODE = 1611041500;
  public static final String VERSION_NAME = "1.2.0";
  public static final String FLAVOR_STAGE = "prod";
  public static final boolean REPORT_CRASH = true;
  public static final String FLAVOR_ENCRYPTION = "encrypted";
  public static final boolean ENCRYPT = true;
  public static final boolean AUTO_LOGIN = false;
}
