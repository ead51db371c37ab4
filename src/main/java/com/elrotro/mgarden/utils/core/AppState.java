/*
 * A singleton holding the game's package state, read on the first getInstance call from
 * appstate.json in AppManager's data folder, or built empty when that file is absent. Setters
 * change memory only; save() writes the whole object back as pretty-printed JSON through fastjson,
 * which reads it back through the same getters and setters. Classes are keyed first by StageType
 * name, then by class key.
 */
package com.elrotro.mgarden.utils.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The game part's state, kept as JSON in the app's data folder: the common packages (LIB and Unity),
 * each stage's class packages by class key with their update flags, and whether to ask before
 * downloading off Wi-Fi.
 */
public class AppState {

    public enum StageType {
        RZ, LZ, PINYIN, MA, LO, EN, NE, PH, EE, HI, SE, GE, CH, LI, XZ, HH, ZM, NM, PZ, EA, EGZH, EGEN, ED, RD, YB, PM
    }

    /**
     * Null until the first getInstance call; the synchronized getter makes that first load run
     * once.
     */
    private static AppState instance;

    private ClassResult.CommonInfo common;
    private ClassResult.CommonInfo unity;
    /**
     * Outer key is StageType.name(), inner key the class key; fastjson rebuilds both levels from
     * the file.
     */
    private Map<String, Map<String, ClassResult.ClassInfo>> classes = new HashMap<>();
    private boolean wifiPrompt = true;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            File file = file();
            try {
                // A file that cannot be read throws IllegalStateException rather than falling back
                // to defaults, and instance stays null, so the next call tries the file again.
                instance = file.isFile() ? JSON.parseObject(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8), AppState.class) : new AppState();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return instance;
    }

    private static File file() {
        return new File(Platform.get().getAppManager().getAbsPath() + "appstate.json");
    }

    public synchronized void save() {
        File file = file();
        try {
            // Makes the data folder on first save; a failed write is only logged, and memory stays
            // as it was.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), JSON.toJSONString(this, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Gdx.app.error("AppState", "cannot save " + file, e);
        }
    }

    /**
     * Sets whether the class's package still needs an update, and saves.
     */
    public void markClassUpdated(StageType stageType, String classKey, boolean needUpdate) {
        // An unknown stage or class key changes nothing, but the state is saved anyway.
        Map<String, ClassResult.ClassInfo> stageClasses = classes.get(stageType.name());
        ClassResult.ClassInfo info = stageClasses == null ? null : stageClasses.get(classKey);
        if (info != null) {
            // The zip and dex flags both follow needUpdate: 1 when an update is due, 0 when the
            // package is current.
            info.setZip_update(needUpdate ? 1 : 0);
            info.setDex_update(needUpdate ? 1 : 0);
        }
        save();
    }

    /**
     * 1 for a class the app runs itself, 2 for a Unity class.
     */
    public static int getClassKind(ClassResult.ClassInfo info) {
        // The match ignores case, so "u3d" also counts as Unity; any other or null engine type
        // gives 1.
        return "U3D".equalsIgnoreCase(info.getClassGameEngineType()) ? 2 : 1;
    }

    public ClassResult.CommonInfo getCommon() {
        return common;
    }

    public void setCommon(ClassResult.CommonInfo common) {
        this.common = common;
    }

    public ClassResult.CommonInfo getUnity() {
        return unity;
    }

    public void setUnity(ClassResult.CommonInfo unity) {
        this.unity = unity;
    }

    public Map<String, Map<String, ClassResult.ClassInfo>> getClasses() {
        return classes;
    }

    public void setClasses(Map<String, Map<String, ClassResult.ClassInfo>> classes) {
        this.classes = classes;
    }

    public boolean isWifiPrompt() {
        return wifiPrompt;
    }

    public void setWifiPrompt(boolean wifiPrompt) {
        this.wifiPrompt = wifiPrompt;
    }
}
