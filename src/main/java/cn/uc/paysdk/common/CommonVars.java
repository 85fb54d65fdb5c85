package cn.uc.paysdk.common;

/** State shared by the whole process. */
public class CommonVars {
    /** Once set, debug logging stays on for the rest of the process. */
    public static boolean debugMode = false;
}
