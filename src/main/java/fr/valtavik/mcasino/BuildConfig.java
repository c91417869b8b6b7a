package fr.valtavik.mcasino;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fr.valtavik.mcasino";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2034;
  public static final String VERSION_NAME = "3.0.1";
  public static final boolean DEBUG_CAPPTAIN = Boolean.parseBoolean("false");

  public static final boolean DEBUG_FORM = Boolean.parseBoolean("false");
  public static final boolean ENABLE_CRASHLYTICS = Boolean.parseBoolean("true");
  public static final  fr.valtavik.mcasino.model.ENV_DEPLOY ENVIRONMENT_DEPLOY = fr.valtavik.mcasino.model.ENV_DEPLOY.PROD;
  public static final  boolean DEBUG_LOG = false;
  public static final  fr.valtavik.mcasino.model.WS_VERSION WS_VERSION_2 = fr.valtavik.mcasino.model.WS_VERSION.MC2SERVICESV2;
}
