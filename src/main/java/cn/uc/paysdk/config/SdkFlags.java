package cn.uc.paysdk.config;

/** Build-time switches of the pay SDK. */
public class SdkFlags {
    /** Whether a release build logs in debug mode by default. */
    public static final boolean DEBUG = false;
}
