/*
 * Data classes that fastjson fills from the server's package listing and that AppState keeps in
 * appstate.json. The snake_case properties keep the JSON field names. CommonInfo serves the shared
 * LIB and Unity packages, and ClassInfo, with the same fields, a class's own package.
 */
package com.elrotro.mgarden.utils.netutils;

/**
 * The packages the server lists: a common package (LIB or Unity, "U3D") and each class's package,
 * each with its zip and dex URLs and flags telling which of them is due (1).
 */
public class ClassResult {

    public static class CommonInfo {
        /**
         * "U3D", in any case, marks a Unity package for AppState.getClassKind; anything else is
         * one the app runs itself.
         */
        private String classGameEngineType;
        private String classResType;
        /**
         * ResourceDownloads also uses it as the download record's class name.
         */
        private String apk_name;
        private String pkg_name;
        private String zip_url;
        private String dex_url;
        /**
         * 1 means the zip is due; AppState.markClassUpdated sets it together with dex_update.
         */
        private int zip_update;
        private int dex_update;

        public String getClassGameEngineType() {
            return classGameEngineType;
        }

        public void setClassGameEngineType(String classGameEngineType) {
            this.classGameEngineType = classGameEngineType;
        }

        public String getClassResType() {
            return classResType;
        }

        public void setClassResType(String classResType) {
            this.classResType = classResType;
        }

        public String getApk_name() {
            return apk_name;
        }

        public void setApk_name(String apk_name) {
            this.apk_name = apk_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getZip_url() {
            return zip_url;
        }

        public void setZip_url(String zip_url) {
            this.zip_url = zip_url;
        }

        public String getDex_url() {
            return dex_url;
        }

        public void setDex_url(String dex_url) {
            this.dex_url = dex_url;
        }

        public int getZip_update() {
            return zip_update;
        }

        public void setZip_update(int zip_update) {
            this.zip_update = zip_update;
        }

        public int getDex_update() {
            return dex_update;
        }

        public void setDex_update(int dex_update) {
            this.dex_update = dex_update;
        }
    }

    /**
     * Same fields as CommonInfo; AppState's per-stage class maps hold this type.
     */
    public static class ClassInfo extends CommonInfo {
    }
}
