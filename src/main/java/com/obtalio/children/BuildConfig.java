package com.obtalio.children;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.obtalio.children";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.0.29-children";

  public static final int VERSION_CODE = 1000029;

  public static final String API_BASE = "https://parental.example/sys/api/v1";

  public static final String DNS_PRIMARY_ADDRESS = "203.0.113.10";

  public static final String DNS_FALLBACK_ADDRESS = "45.90.28.0";

  public static final String DNS_FALLBACK_HOST = "profile-id.dns.nextdns.io";

  public static final String PRIVATE_DNS_HOST = "children.dns.parental.example";

  public static final String UPDATE_BASE_URL = "https://parental.example";

  public static final String UPDATE_CHANNEL = "release";

  public static final String UPDATE_MANIFEST_URL = "https://parental.example/download/apps.json";
}
