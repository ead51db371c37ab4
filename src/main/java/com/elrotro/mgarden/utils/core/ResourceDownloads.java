/*
 * Builds the DownloadResult record for downloading one class package.
 */
package com.elrotro.mgarden.utils.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elrotro.mgarden.by.download.HomeScreen;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.utils.netutils.ClassResult;

public class ResourceDownloads {

    /**
     * The download record of a class's package, named after the stage it is fetched on.
     */
    public static DownloadResult buildRequest(Stage stage, ClassResult.ClassInfo info, AppState.StageType stageType) {
        // The first field is "Home" when fetched from HomeScreen, else the stage type's name; the
        // engine field is "U3D" for a Unity class (kind 2) and "LIB" for the rest.
        DownloadResult result = new DownloadResult(stage instanceof HomeScreen ? "Home" : stageType.name(),
                info.getClassResType(), "Class", info.getApk_name(), AppState.getClassKind(info) == 2 ? "U3D" : "LIB",
                info.getPkg_name(), info.getZip_url());
        // The apk name doubles as the record's class name.
        result.setClassName(info.getApk_name());
        return result;
    }
}
