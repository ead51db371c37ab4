/*
 * Shows a full-screen download overlay that fetches and installs a shared "common" package and/or
 * one class package, then reports readiness through ClassLoadListener. Attaching the group to a
 * stage builds the UI and starts the work: downloadCommon runs first when common info is given,
 * and on success chains into downloadClass; each step either moves a single downloaded dex/dll
 * into place or unzips a full archive. Network and unzip callbacks are posted through
 * NetAction.postRunnable before they touch actors. Detaching from the stage releases the texture
 * and font, cancels any live call and runs the stage callback.
 */
package com.elrotro.mgarden.by.download;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.by.at.ConfirmDialog;
import com.elrotro.mgarden.ui.update.GameStage;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.utils.UrlUtils;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.core.AppState.StageType;
import com.elrotro.mgarden.utils.core.ResourceDownloads;
import com.elrotro.mgarden.utils.core.WifiPrompt;
import com.elrotro.mgarden.utils.core.ZipUtils;
import com.elrotro.mgarden.utils.widget.DialogHost;
import com.elrotro.mgarden.utils.widget.ImageActor;
import com.elrotro.mgarden.utils.ui.SpineAssets;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import com.esotericsoftware.spine.SkeletonData;
import elrotro.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * A scene2d group that covers the whole stage while a download runs. It blocks the screen, shows
 * an animation, a progress bar and a label, and swaps them for an error panel on failure.
 */
public class DownloadDialog extends Group {

    /**
     * Root folder for installed packages, built once from the app's absolute path. Unity builds go
     * under a "unity" subfolder, and other builds go straight under it.
     */
    private static final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    /**
     * Divisor that turns a byte count into the megabyte figures shown on the label.
     */
    private static long bytesPerMb = 1024 * 1024;
    private ProgressBar progressBar;
    private NativeLabel progressLabel;
    private Actor contentGroup;
    /**
     * The live OkHttp call. Every listener callback compares its own call with this field and
     * ignores any that differ, so callbacks from a cancelled or replaced call cannot touch the UI.
     */
    private Call downloadCall;

    private Texture texture;
    /**
     * Undo action for the stage-specific step taken in setStage, either ending the GameStage
     * update or hiding the DialogHost. It runs when the dialog is removed.
     */
    private Runnable stageCallback;
    /**
     * Set once an install has completed; removeIfFinished only removes the dialog after this is
     * true.
     */
    private boolean finished;
    private NativeFont font;

    private ClassResult.CommonInfo commonInfo;
    private ClassResult.ClassInfo classInfo;
    private ClassLoadListener classLoadListener;
    private String classKey;
    private AppState.StageType stageType;

    /**
     * Only stores the inputs and creates the white 24px font. No actor is built and no download
     * starts until the group is added to a stage.
     */
    public DownloadDialog(final ClassResult.CommonInfo commonInfo,
                          final ClassResult.ClassInfo classInfo,
                          final AppState.StageType stageType,
                          final String classKey,
                          ClassLoadListener classLoadListener) {
        setName("DownloadDialog");
        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(24);
        this.commonInfo = commonInfo;
        this.classInfo = classInfo;
        this.stageType = stageType;
        this.classLoadListener = classLoadListener;
        this.classKey = classKey;
    }

    /**
     * Stage attach and detach drive the whole lifecycle. A non-null stage builds the UI and starts
     * downloading, and null (removal) tears everything down. Adding the group twice without
     * removing it in between would build a second set of actors and start another download.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Each stage type gets a matching begin/show call now and an undo callback for later.
            // Stages of any other type get neither, so stageCallback stays null for them.
            if (stage instanceof GameStage) {
                ((GameStage) stage).beginUpdate();
                stageCallback = new Runnable() {
                    @Override
                    public void run() {
                        ((GameStage) stage).endUpdate();
                    }
                };
            } else if (stage instanceof DialogHost) {
                ((DialogHost) stage).show();
                stageCallback = new Runnable() {
                    @Override
                    public void run() {
                        ((DialogHost) stage).hide();
                    }
                };
            }
            // The group is sized to the whole stage and given a listener, so touches anywhere on
            // screen land on this overlay.
            setSize(stage.getWidth(), stage.getHeight());
            addListener(new ClickListener());
            // A 3x3 white pixmap becomes a nine-patch with 1-pixel borders, which stretches
            // cleanly to the full screen as a backdrop. The pixmap can be disposed once the
            // Texture is made from it. The texture is kept so it can be disposed on removal.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            texture = new Texture(pixmap);
            ImageActor actor = new ImageActor(new NinePatchDrawable(new NinePatch(texture, 1, 1, 1, 1)));
            pixmap.dispose();
            actor.setSize(getWidth(), getHeight());
            addActor(actor);

            Group contentGroup = new Group();
            contentGroup.setWidth(504);
            SpineGroup spineGroup = new SpineGroup((SkeletonData) SpineAssets.getInstance().load("main/anims/v3_6_52_1/jiazai.json"));
            spineGroup.playAnim("animation", true);
            contentGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

            ProgressBar progressBar = new ProgressBar((Texture) SpineAssets.getInstance().load("main/imgs2/downalod_progress_bg.png"),
                    (Texture) SpineAssets.getInstance().load("main/imgs2/download_progress.png"));

            NativeLabel progressLabel = new NativeLabel("正在下载课程：0M/0M", font, new Color(0xff7917ff));

            // The content height is the sum of the three children plus 68 px of spacing. For
            // example, a 300 px animation, a 20 px bar and a 30 px label give 418. The animation
            // is pinned to the top, the bar sits 50 px below it, and the label sits at y 0.
            contentGroup.setHeight(spineGroup.getHeight() + progressBar.getHeight() + progressLabel.getHeight() +
                    17 + 51);
            float y = contentGroup.getHeight();
            spineGroup.setPosition((contentGroup.getWidth() - spineGroup.getWidth()) / 2, y - spineGroup.getHeight());
            contentGroup.addActor(spineGroup);

            progressBar.setPosition((contentGroup.getWidth() - progressBar.getWidth()) / 2, spineGroup.getY() - 50 - progressBar.getHeight());
            contentGroup.addActor(progressBar);

            progressLabel.setPosition((contentGroup.getWidth() - progressLabel.getWidth()) / 2, 0);
            contentGroup.addActor(progressLabel);
            contentGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(contentGroup);
            this.progressLabel = progressLabel;
            this.progressBar = progressBar;
            this.contentGroup = contentGroup;
            // Off Wi-Fi, and when WifiPrompt allows it, a confirm dialog gates the download.
            // Confirming makes the same common-first choice as the direct path, and declining
            // removes both dialogs. This branch casts the stage to DialogHost, so it needs that
            // stage type.
            if (!Platform.get().getAppManager().isWifi() && WifiPrompt.shouldPrompt()) {
                final ConfirmDialog wifiDialog = new ConfirmDialog();
                wifiDialog.setMessage("当前Wifi不可用，继续下载将消耗流量")
                        .build().show((DialogHost) getStage(), new Runnable() {
                    @Override
                    public void run() {
                        if (commonInfo != null) {
                            downloadCommon(commonInfo);
                        } else if (classInfo != null) {
                            downloadClass(classInfo);
                        } else {
                            remove();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        wifiDialog.remove();
                        remove();
                    }
                });
            } else {
                // Common takes priority, and downloadCommon goes on to the class itself
                // afterwards. With neither info object, the dialog removes itself at once.
                if (commonInfo != null) {
                    downloadCommon(commonInfo);
                } else if (classInfo != null) {
                    downloadClass(classInfo);
                } else {
                    remove();
                }
            }
        } else {
            // Removal path: undo the stage change, free GL and font resources, then cancel the
            // call. Cancel is called before the field is nulled, and any later callbacks see a
            // null field and return without acting.
            if (stageCallback != null) {
                stageCallback.run();
            }
            if (texture != null) {
                texture.dispose();
                texture = null;
            }
            if (font != null) {
                // Dispose failures are swallowed. In that case font keeps its old reference.
                try {
                    font.dispose();
                    font = null;
                } catch (Exception e) {
                }

            }
            if (downloadCall != null) {
                downloadCall.cancel();
                downloadCall = null;
            }
        }
    }

    /**
     * Fetches the common package for the engine type: a Unity build installs common.dll under
     * classes/unity/common, and any other value installs common.dex under classes/common. The
     * downloaded file either replaces that dex/dll or is unzipped over the folder.
     */
    private void downloadCommon(final ClassResult.CommonInfo commonInfo) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        String classEngineDirPath;
        String commonFileName;
        if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
            //U3D
            classEngineDirPath = classesPath + "unity" + File.separator;
            commonFileName = "common.dll";
        } else {
            classEngineDirPath = classesPath;
            commonFileName = "common.dex";
        }
        String dexPath = classEngineDirPath + "common" + File.separator + commonFileName;
        final File commonFile = new File(dexPath);
        // Only the dex/dll changed: fetch it directly instead of the whole zip
        final boolean dexMode = (commonInfo.getZip_update() != 1 && commonInfo.getDex_update() == 1);
        String url = dexMode ? commonInfo.getDex_url() : commonInfo.getZip_url();
        // The cache file is named from the URL through UrlUtils.urlToName, with a .dex or .zip
        // suffix to match the mode.
        File target = dexMode ? new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + UrlUtils.urlToName(url) + ".dex") :
                new File(Platform.get().getAppManager().getCachePath() + "common" + File.separator + UrlUtils.urlToName(url) + ".zip");

        // Maps the current GameStage's type to a fixed label for the DownloadResult. Any type not
        // listed falls back to the enum constant's own name.
        String className = null;
        if (getStage() != null && getStage() instanceof GameStage) {
            StageType st = ((GameStage) getStage()).stageType;
            if (st == StageType.RZ) className = "Chinese36";
            else if (st == StageType.LZ) className = "Chinese";
            else if (st == StageType.PINYIN) className = "Pinyin";
            else if (st == StageType.MA) className = "Math";
            else if (st == StageType.LO) className = "Logic";
            else if (st == StageType.EN) className = "English36";
            else if (st == StageType.NE) className = "English";
            else if (st == StageType.PH) className = "Phonics";
            else if (st == StageType.EE) className = "SpeakingEnglish";
            else if (st == StageType.HI) className = "History";
            else if (st == StageType.SE) className = "Science";
            else if (st == StageType.GE) className = "Geography";
            else if (st == StageType.CH) className = "Sinology";
            else if (st == StageType.LI) className = "Habit";
            else if (st == StageType.XZ) className = "DepictChinese";
            else if (st == StageType.HH) className = "DepictPainting";
            else if (st == StageType.ZM) className = "DepictLetter";
            else if (st == StageType.NM) className = "DepictNum";
            else if (st == StageType.PZ) className = "DepictPractice";
            else if (st == StageType.EA) className = "ExperienceZone";
            else if (st == StageType.EGZH) className = "SongChinese";
            else if (st == StageType.EGEN) className = "SongEnglish";
            else if (st == StageType.ED) className = "PicBookEnglish";
            else if (st == StageType.RD) className = "PicBookChineseL1";
            else if (st == StageType.YB) className = "PicBookChineseL2";
            else if (st == StageType.PM) className = "SongPinyin";
            else className = st.name();
        }
        // A HomeScreen stage overrides any name picked above. With no matching stage the label
        // stays "Common".
        if (getStage() != null && getStage() instanceof HomeScreen) {
            className = "Home";
        }
        if (className == null) className = "Common";

        // The record passes "U3D" or "LIB" as the engine label and always carries the zip URL,
        // even in dex mode. Its class name is then overwritten with the apk name.
        DownloadResult downloadResult = new DownloadResult(
                className,
                commonInfo.getClassResType(),
                "Common", commonInfo.getApk_name(),
                "U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType()) ? "U3D" : "LIB",
                commonInfo.getPkg_name(), commonInfo.getZip_url());
        downloadResult.setClassName(commonInfo.getApk_name());
        downloadCall = NetAction.downloadRange(url, target, new NetAction.DownloadingListener2() {
            @Override
            public void success(Call call, final File result) {
                // Stale-call guard, repeated in every callback: a result for a call other than the
                // current one is dropped.
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                // Dex mode installs by renaming the downloaded file into place, creating parent
                // folders first if needed. Success clears the dex flag, saves state and continues
                // with the class download or completes. A failed mkdir or rename shows an install
                // error instead.
                if (dexMode) {
                    if ((commonFile.getParentFile().exists() || commonFile.getParentFile().mkdirs())
                            && result.renameTo(commonFile)) {
                        commonInfo.setDex_update(0);
                        AppState.getInstance().save();
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (classInfo != null) {
                                    downloadClass(classInfo);
                                } else {
                                    onLoadComplete();
                                }
                            }
                        });
                    } else {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                showError("安装失败");
                            }
                        });
                    }
                } else {
                    // Zip mode hands the archive to unzipCommon, which later chains to the class
                    // step the same way.
                    unzipCommon(result);
                }
            }

            @Override
            public void fail(Call call, final String message) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
            }

            @Override
            public void cancelled(Call call) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError("下载被取消");
                    }
                });
            }

            // Progress keeps downloadCall set, since the call is still running. Only the terminal
            // callbacks clear it.
            @Override
            public void onDownloading(Call call, final float progress, final long currentSize) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress(progress, currentSize, true);
                    }
                });
            }
        }, downloadResult);
    }

    /**
     * Marks the work done and reports success, but only while still on a stage. On desktop the
     * dialog removes itself right away. Elsewhere the caller must call removeIfFinished to dismiss
     * it.
     */
    private void onLoadComplete() {
        finished = true;
        if (classLoadListener != null && getStage() != null) {
            classLoadListener.onReady(stageType, classKey, true);
        }
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            removeIfFinished();
        }
    }

    /**
     * Safe to call at any time: before completion it does nothing.
     */
    public void removeIfFinished() {
        if (finished) {
            remove();
        }
    }

    /**
     * Unzips into the same engine-specific common folder that downloadCommon chose, with the third
     * argument true. Success resets the update flags on AppState's shared unity or common entry,
     * not on the object passed in.
     */
    private void unzipCommon(final File zip) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        String classEngineDirPath;
        if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
            classEngineDirPath = classesPath + "unity" + File.separator;
        } else {
            classEngineDirPath = classesPath;
        }

        ZipUtils.unzip(zip, new File(classEngineDirPath + "common" + File.separator), true, new ZipUtils.ZipCallback() {
            @Override
            public void onSuccess() {
                if ("U3D".equalsIgnoreCase(commonInfo.getClassGameEngineType())) {
                    AppState.getInstance().getUnity().setZip_update(0);
                    AppState.getInstance().getUnity().setDex_update(0);
                } else {
                    AppState.getInstance().getCommon().setZip_update(0);
                    AppState.getInstance().getCommon().setDex_update(0);
                    // Gives the unpacked dex its canonical name, classes/common/common.dex, which
                    // downloadCommon's dex mode later overwrites directly.
                    renameDexFile("common");
                }
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (classInfo != null) {
                            downloadClass(classInfo);
                        } else {
                            onLoadComplete();
                        }
                    }
                });
                // The next step is already posted when state is saved, and then the whole cache
                // folder holding the zip is deleted.
                AppState.getInstance().save();
                ZipUtils.delete(zip.getParentFile());
            }

            @Override
            public void onProgress(final float pct) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateInstallProgress(pct, true);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError(msg);
                    }
                });
                // On error the cache folder is also deleted, so a retry downloads the archive from
                // scratch.
                ZipUtils.delete(zip.getParentFile());
            }
        });
    }

    /**
     * Renames the first file ending in .dex found in classesPath/dirName to dirName.dex, then
     * stops. Other .dex files are left alone. If the folder is missing or not a directory, nothing
     * happens.
     */
    private void renameDexFile(String dirName) {
        File file = new File(classesPath + dirName);
        if (file.isDirectory()) {
            for (File temp : file.listFiles()) {
                if (temp.getName().endsWith(".dex")) {
                    File dexFile = new File(classesPath + dirName + File.separator + dirName + ".dex");
                    temp.renameTo(dexFile);
                    break;
                }
            }
        }
    }

    /**
     * Same dex-or-zip choice as downloadCommon, applied to one class, with progress labelled as a
     * course rather than Common.
     */
    private void downloadClass(final ClassResult.ClassInfo info) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        final boolean dexMode = (info.getZip_update() != 1 && info.getDex_update() == 1);
        final String url = dexMode ? info.getDex_url() : info.getZip_url();
        File target;
        // The l00hg001 key, matched ignoring case, caches under "mypets". Other keys cache under
        // this group's name, "DownloadDialog", as set in the constructor, for example
        // cache/DownloadDialog/<urlName>.zip.
        if ("l00hg001".equals(classKey.toLowerCase())) {
            target = dexMode ? new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + UrlUtils.urlToName(url) + ".dex") :
                    new File(Platform.get().getAppManager().getCachePath() + "mypets" + File.separator + UrlUtils.urlToName(url) + ".zip");
        } else {
            target = dexMode ? new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + UrlUtils.urlToName(url) + ".dex") :
                    new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + UrlUtils.urlToName(url) + ".zip");
        }
        // The request object comes from ResourceDownloads.buildRequest for the current stage,
        // class and stage type.
        downloadCall = NetAction.downloadRange(url, target, new NetAction.DownloadingListener2() {

            @Override
            public void success(Call call, final File zip) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                if (dexMode) {
                    File dexFile;
                    // Dex destination: the special key always maps to unity/mypets/mypets.dll.
                    // Otherwise a class kind of 2 gives unity/<key>/<key>.dll, and any other kind
                    // gives <key>/<key>.dex.
                    if ("l00hg001".equals(classKey.toLowerCase())) {
                        dexFile = new File(classesPath + "unity" + File.separator + "mypets" + File.separator + "mypets.dll");
                    } else {
                        int kind = AppState.getClassKind(info);
                        if (2 == kind) {
                            dexFile = new File(classesPath + "unity" + File.separator +
                                    classKey + File.separator + classKey + ".dll");
                        } else {
                            dexFile = new File(classesPath + classKey + File.separator + classKey + ".dex");
                        }
                    }
                    // The rename creates parent folders first, and on success clears the dex flag
                    // and marks the class updated before completing. Unlike the common step,
                    // AppState.save is not called here.
                    if ((dexFile.getParentFile().exists() || dexFile.getParentFile().mkdirs())
                            && target.renameTo(dexFile)) {
                        info.setDex_update(0);
                        AppState.getInstance().markClassUpdated(stageType, classKey, false);
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onLoadComplete();
                            }
                        });
                    } else {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                showError("安装失败");
                            }
                        });
                    }
                } else {
                    // Zip mode unzips into a folder chosen with the same key and kind rules as the
                    // dex path.
                    unzipClass(zip, classKey, info);
                }
            }

            @Override
            public void fail(Call call, final String message) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError(message);
                    }
                });
            }

            @Override
            public void cancelled(Call call) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                downloadCall = null;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError("下载被取消");
                    }
                });
            }

            @Override
            public void onDownloading(Call call, final float progress, final long currentSize) {
                if (downloadCall == null || !call.equals(downloadCall)) {
                    return;
                }
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress(progress, currentSize, false);
                    }
                });
            }
        }, ResourceDownloads.buildRequest(getStage(), info, stageType));
    }

    /**
     * Unzip target mirrors the dex destinations: unity/mypets for the special key, unity/<key> for
     * kind 2, and <key> under classesPath otherwise.
     */
    private void unzipClass(final File zip, final String classKey, final ClassResult.ClassInfo info) {
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        final File target;
        if ("l00hg001".equals(classKey.toLowerCase())) {
            target = new File(classesPath + "unity" + File.separator + "mypets" + File.separator);
        } else {
            int kind = AppState.getClassKind(info);
            if (2 == kind) {
                target = new File(classesPath + "unity" + File.separator + classKey);
            } else {
                target = new File(classesPath + classKey);
            }
        }
        ZipUtils.unzip(zip, target, true, new ZipUtils.ZipCallback() {
            @Override
            public void onSuccess() {
                // Both flags are cleared on the passed info before completion is posted, so the
                // next check sees the class as current.
                info.setZip_update(0);
                info.setDex_update(0);
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onLoadComplete();
                    }
                });
                AppState.getInstance().markClassUpdated(stageType, classKey, false);
                // The zip is removed, then its cache folder. On error the same two deletes run
                // after the error is posted.
                ZipUtils.delete(zip);
                ZipUtils.delete(zip.getParentFile());
            }

            @Override
            public void onProgress(final float pct) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateInstallProgress(pct, false);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showError(msg);
                    }
                });
                ZipUtils.delete(zip);
                ZipUtils.delete(zip.getParentFile());
            }
        });
    }

    /**
     * Hides the progress content and shows a failure panel with the message and a button. The
     * button removes the dialog, which triggers the teardown in setStage. Off stage, or before the
     * UI is built, it does nothing.
     */
    private void showError(String message) {
        if (getStage() != null) {
            if (contentGroup != null) {
                contentGroup.setVisible(false);
                Group group = new Group();

                ImageActor tip = new ImageActor("main/imgs2/download_fail.png");
                ImageActor btn = new ImageActor("main/imgs2/btn_determine.png");
                NativeLabel label = new NativeLabel(message, font, new Color(0xff7917ff));
                // The panel is 350 px wide, stacking the icon on top, a 36 px gap, the label and
                // the button at y 0. Its height adds another 36 px below the label.
                group.setSize(350, tip.getHeight() + btn.getHeight() + label.getHeight() + 36 + 36);
                tip.setPosition((group.getWidth() - tip.getWidth()) / 2, group.getHeight() - tip.getHeight());
                group.addActor(tip);
                label.setPosition((group.getWidth() - label.getWidth()) / 2, tip.getY() - 36 - label.getHeight());
                group.addActor(label);


                btn.setPosition((group.getWidth() - btn.getWidth()) / 2, 0);
                group.addActor(btn);

                group.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                addActor(group);

                // After centring, the panel is shifted 30 px up.
                group.moveBy(0, 30);
                btn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        remove();
                    }
                });
            }
        }

    }

    /**
     * Treats size as the total byte count, so the label shows progress times total over total. For
     * example, 10485760 bytes at progress 0.25 reads 2.5M/10.0M. The label is re-centred because
     * its width changes with the text.
     */
    private void updateDownloadProgress(float progress, long size, boolean common) {
        if (getStage() != null) {
            progressBar.setVisible(true);
            progressBar.setProgress(progress);
            float totalMbLength = size * 1.0f / bytesPerMb;
            progressLabel.setText(String.format("正在下载%s：%.1fM/%.1fM", common ? "Common" : "课程"
                    , progress * totalMbLength, totalMbLength));
            progressLabel.setX((contentGroup.getWidth() - progressLabel.getWidth()) / 2);
        }
    }

    /**
     * Shows the percentage to one decimal. For example, progress 0.425 reads 42.5 followed by a
     * percent sign, with the label re-centred afterwards.
     */
    private void updateInstallProgress(float progress, boolean common) {
        if (getStage() != null) {
            progressBar.setVisible(true);
            progressBar.setProgress(progress);
            progressLabel.setText(String.format("正在安装%s：%.1f", common ? "Common" : "课程", progress * 100) + "%");
            progressLabel.setX((contentGroup.getWidth() - progressLabel.getWidth()) / 2);
        }
    }

    /**
     * Draws a background texture with a fill texture clipped to the current progress fraction. Its
     * size is the larger of the two textures in each dimension.
     */
    public static class ProgressBar extends Group {
        private Texture backgroundTexture, fillTexture;
        private float progress;

        /**
         * Clamps to the range 0..1, so the fill never draws past its texture. For example, 1.3 is
         * stored as 1.
         */
        public void setProgress(float progress) {
            if (progress < 0) progress = 0;
            if (progress > 1) progress = 1;
            this.progress = progress;
        }

        public ProgressBar(Texture backgroundTexture, Texture fillTexture) {
            this.backgroundTexture = backgroundTexture;
            this.fillTexture = fillTexture;
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            fillTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            setSize(Math.max(fillTexture.getWidth(), backgroundTexture.getWidth()),
                    Math.max(fillTexture.getHeight(), backgroundTexture.getHeight()));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The background is centred in the bounds. The fill starts 2 px in from the left and
            // draws only the leftmost width times progress texels, for example 200 of a 400 px
            // fill at progress 0.5. The batch color and parentAlpha are not applied to these two
            // textures.
            batch.draw(backgroundTexture, getX() + (getWidth() - backgroundTexture.getWidth()) / 2,
                    getY() + (getHeight() - backgroundTexture.getHeight()) / 2);
            batch.draw(fillTexture, getX() + 2, getY() + (getHeight() - fillTexture.getHeight()) / 2,
                    0, 0, (int) (fillTexture.getWidth() * progress), fillTexture.getHeight());
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Called when an install completes while the dialog is on a stage. This class always passes
     * true for success, and failures only show the error panel.
     */
    public interface ClassLoadListener {
        void onReady(StageType stageType, String classKey, boolean success);
    }

}
