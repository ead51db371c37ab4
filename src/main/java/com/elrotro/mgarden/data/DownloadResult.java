package com.elrotro.mgarden.data;

/**
 * What one package download was for, written to the log with its outcome: the stage it was fetched
 * on, the resource type, Common or Class, the package names, the engine (LIB or U3D) and its URL.
 */
public class DownloadResult {
    private final String stageName;
    private final String resType;
    private final String packageType;
    private final String apkName;
    private final String engine;
    private final String pkgName;
    private final String url;
    /**
     * Not final and not in the constructor: it is set later through setClassName and prints as
     * "null" until then.
     */
    private String className;

    public DownloadResult(String stageName, String resType, String packageType, String apkName, String engine,
                          String pkgName, String url) {
        this.stageName = stageName;
        this.resType = resType;
        this.packageType = packageType;
        this.apkName = apkName;
        this.engine = engine;
        this.pkgName = pkgName;
        this.url = url;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        // Every field goes into the text; null fields print as "null".
        return packageType + " " + className + " (" + apkName + ", " + pkgName + ", " + engine + ", " + resType
                + ") on " + stageName + " from " + url;
    }
}
