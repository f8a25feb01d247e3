package io.weldaria.weldaria.testing;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.weldaria.weldaria.testing";
  public static final String BUILD_TYPE = "release";
  public static final String TRANSACTION_BASE_URL = "https://pay-api.example/";
  public static final String WEBSOCKET_URL = "https://api.example/";
  public static final String POS_BASE_URL = "https://api.example/";
  public static final String MTLS_TRANSACTION_BASE_URL = "https://mtls-gateway.example/gateway/";
  public static final String MTLS_POS_BASE_URL = "https://mtls-gateway.example/api/";
  public static final String CLIENT_KEYSTORE_PRODUCTION = "null";
  public static final String CLIENT_KEYSTORE_SANDBOX = "null";
  public static final boolean IS_SDK_DEBUG = false;
  public static final String TERMINAL_SDK_VERSION = "0.0.111";
}
