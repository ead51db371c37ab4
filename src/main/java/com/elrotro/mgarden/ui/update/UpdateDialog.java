/*
 * Shows a modal panel that downloads an update for a shared "common" code package, reports its
 * progress and installs it into the app's classes folder. The constructor builds the widgets and
 * calls show, which puts a dimming mask and the panel on the host and starts startDownload.
 * startDownload chooses a single dex file or a zip archive, then either moves the dex into place
 * or hands the zip to unzip, whose callbacks drive the progress bar and closing. Callbacks reach
 * the UI only through NetAction.postRunnable, and dispose nulls font so that late runnables can
 * tell the dialog is gone. downloadCall marks the current download, and unzipping blocks closing
 * during extraction.
 */
package com.elrotro.mgarden.ui.update;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.by.download.HomeScreen;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.core.ZipUtils;
import com.elrotro.mgarden.utils.widget.ImageActor;
import com.elrotro.mgarden.utils.widget.DialogHost;
import com.elrotro.mgarden.utils.widget.DialogLayout;
import com.elrotro.mgarden.utils.widget.ToastUtils;
import com.elrotro.mgarden.utils.widget.IconButton;
import com.elrotro.mgarden.utils.UrlUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * Owns two generated textures and a native font, so it implements Disposable, and dismiss calls
 * dispose once the exit animation ends.
 */
public class UpdateDialog extends Group implements Disposable {
    private DialogHost host;
    private ImageActor mask;

    private ImageActor panel, progressTrack, progressFill;
    private Texture trackTexture;
    private Texture fillTexture;
    /**
     * Marker that rides along the track with the percentage text; setProgress moves it so its
     * center sits at the end of the filled part.
     */
    private ProgressIndicator percentLabel;
    private NativeLabel statusLabel;
    private IconButton closeButton;

    private ClassResult.CommonInfo info;
    /**
     * The download in flight, or null when none is running; every listener callback compares its
     * call against this field, so callbacks from a replaced or cancelled call are ignored.
     */
    protected Call downloadCall;

    /**
     * Install root under the app's absolute path; it ends with a slash, so subfolder names are
     * appended directly.
     */
    private final String classesPath = Platform.get().getAppManager().getAbsPath() + "classes/";

    private NativeFont font;
    /**
     * True from a successful zip download until extraction succeeds or fails; it blocks the close
     * button and switches the status text to the unzipping message.
     */
    private boolean unzipping;
    private boolean dataUpdated;

    /**
     * The dialog takes the panel image's size, and the host must already be sized because the
     * constructor ends by calling show, which also starts the download.
     */
    public UpdateDialog(DialogHost host, ClassResult.CommonInfo info) {
        this.host = host;
        this.info = info;
        font = new NativeFont();
        font.setSize(40);
        font.setColor(Color.WHITE);
        panel = new ImageActor("common/bg_tips_white.png");
        setSize(panel.getWidth(), panel.getHeight());
        ImageActor titleBg = new ImageActor("common/bg_tips_green.png");
        //--------Configuring Progress Bar-----------------
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xa0a0a0ff));
        pixmap.fill();
        trackTexture = new Texture(pixmap);
        progressTrack = new ImageActor(new NinePatchDrawable(new NinePatch(trackTexture, 1, 1, 1, 1)));
        progressTrack.setHeight(6);
        pixmap.dispose();
        pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xf8b551ff));
        pixmap.fill();
        fillTexture = new Texture(pixmap);
        progressFill = new ImageActor(new NinePatchDrawable(new NinePatch(fillTexture, 1, 1, 1, 1)));
        progressFill.setHeight(6);
        pixmap.dispose();
        //-------------------------------------------------
        closeButton = new IconButton("common/ic_tips_back.png");
        panel.setSize(getWidth(), getHeight());
        // The track is inset 40 px on each side, e.g. a 600 px panel gives a 520 px track starting
        // at x = 40, placed 133 px below the top edge.
        progressTrack.setWidth(getWidth() - 80);
        progressTrack.setPosition((getWidth() - progressTrack.getWidth()) / 2, getHeight() - 133);
        // The fill is anchored by its left edge to the track's vertical center, so widening it in
        // setProgress grows it rightward only.
        progressFill.setPosition(progressTrack.getX(), progressTrack.getY(Align.center), Align.left);
        closeButton.setPosition(getWidth() - closeButton.getWidth(), getHeight() - closeButton.getHeight() - 12);
        statusLabel = new NativeLabel("正在更新数据...", font, Color.WHITE);
        statusLabel.resetWidthAndHeight();
        statusLabel.setPosition((getWidth() - statusLabel.getWidth()) / 2, (titleBg.getHeight() - statusLabel.getHeight()) / 2);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        NativeLabel label = new NativeLabel("0%", style);
        label.setFontScale(0.7f);
        label.setAlignment(Align.center);
        percentLabel = new ProgressIndicator(label);
        // Placed so the indicator's horizontal center is at the track's left end, which is the 0%
        // position.
        percentLabel.setPosition(progressTrack.getX() - percentLabel.getWidth() / 2, progressTrack.getY());
        // Gives the fill zero width and shows 0% before anything has downloaded.
        setProgress(0);
        DialogLayout.layout(this, panel, titleBg, progressTrack, progressFill, statusLabel, closeButton, percentLabel);
        addCloseListener();
        show();
    }

    private void addCloseListener() {
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing is ignored while extracting so the classes folder is not left half
                // written; during the download phase, dismiss cancels the call instead.
                if (!unzipping)
                    dismiss();
            }
        });
    }

    /**
     * 开始下载数据
     */
    private void startDownload() {
        // With no info nothing is requested, and the dialog stays open at 0%.
        if (info == null)
            return;
        String baseName;
        // The engine type is compared case-insensitively: "U3D" installs to
        // classes/unity/common/common.dll, any other value to classes/common/common.dex.
        if ("U3D".equalsIgnoreCase(info.getClassGameEngineType())) {
            baseName = classesPath + "unity" + File.separator + "common" + File.separator + "common.dll";
        } else {
            baseName = classesPath + "common" + File.separator + "common.dex";
        }
        File target = new File(baseName);
        // A zip update wins over a dex update: zip=1, dex=1 downloads the zip; zip=0, dex=1
        // downloads the dex; zip=0, dex=0 falls back to the zip URL.
        boolean isDex = info.getZip_update() != 1 && info.getDex_update() == 1;
        String url = isDex ? info.getDex_url() : info.getZip_url();
        File cache;
        if (isDex) {
            // The cache file name comes from the URL via UrlUtils.urlToName, under a "common"
            // cache folder, with an extension matching the package kind.
            String path = Platform.get().getAppManager().getCachePath() + "common"
                    + File.separator + UrlUtils.urlToName(url) + ".dex";
            cache = new File(path);
        } else {
            String path = Platform.get().getAppManager().getCachePath() + "common"
                    + File.separator + UrlUtils.urlToName(url) + ".zip";
            cache = new File(path);
        }
        // Maps the current stage's type to a name for the DownloadResult; it stays null when the
        // dialog is not on a GameStage.
        String className = null;
        if (getStage() != null && getStage() instanceof GameStage) {
            AppState.StageType stageType = ((GameStage) getStage()).stageType;
            if (stageType == AppState.StageType.RZ) {
                className = "Chinese36";
            } else if (stageType == AppState.StageType.LZ) {
                className = "Chinese";
            } else if (stageType == AppState.StageType.PINYIN) {
                className = "Pinyin";
            } else if (stageType == AppState.StageType.MA) {
                className = "Math";
            } else if (stageType == AppState.StageType.LO) {
                className = "Logic";
            } else if (stageType == AppState.StageType.EN) {
                className = "English36";
            } else if (stageType == AppState.StageType.NE) {
                className = "English";
            } else if (stageType == AppState.StageType.PH) {
                className = "Phonics";
            } else if (stageType == AppState.StageType.EE) {
                className = "SpeakingEnglish";
            } else if (stageType == AppState.StageType.HI) {
                className = "History";
            } else if (stageType == AppState.StageType.SE) {
                className = "Science";
            } else if (stageType == AppState.StageType.GE) {
                className = "Geography";
            } else if (stageType == AppState.StageType.CH) {
                className = "Sinology";
            } else if (stageType == AppState.StageType.LI) {
                className = "Habit";
            } else if (stageType == AppState.StageType.XZ) {
                className = "DepictChinese";
            } else if (stageType == AppState.StageType.HH) {
                className = "DepictPainting";
            } else if (stageType == AppState.StageType.ZM) {
                className = "DepictLetter";
            } else if (stageType == AppState.StageType.NM) {
                className = "DepictNum";
            } else if (stageType == AppState.StageType.PZ) {
                className = "DepictPractice";
            } else if (stageType == AppState.StageType.EA) {
                className = "ExperienceZone";
            } else if (stageType == AppState.StageType.EGZH) {
                className = "SongChinese";
            } else if (stageType == AppState.StageType.EGEN) {
                className = "SongEnglish";
            } else if (stageType == AppState.StageType.ED) {
                className = "PicBookEnglish";
            } else if (stageType == AppState.StageType.RD) {
                className = "PicBookChineseL1";
            } else if (stageType == AppState.StageType.YB) {
                className = "PicBookChineseL2";
            } else if (stageType == AppState.StageType.PM) {
                className = "SongPinyin";
            } else {
                // Any stage type not listed above uses its enum constant name unchanged.
                className = stageType.name();
            }
        }
        // A HomeScreen stage is named "Home"; with neither stage kind, the name falls back to
        // "Common" below.
        if (getStage() != null && getStage() instanceof HomeScreen) {
            className = "Home";
        }
        String apkName = className == null ? "Common" : className;
        // Metadata handed to downloadRange; the engine tag is "U3D" or "LIB", and the zip URL is
        // passed even when the dex file is what gets downloaded.
        DownloadResult result = new DownloadResult(apkName, info.getClassResType(), "Common",
                info.getApk_name(), "U3D".equalsIgnoreCase(info.getClassGameEngineType()) ?
                "U3D"
                : "LIB", info.getPkg_name(), info.getZip_url()
        );
        result.setClassName(info.getApk_name());
        // Downloads into the cache file; each UI change in the listener below goes through
        // NetAction.postRunnable instead of touching actors directly.
        downloadCall = NetAction.downloadRange(url, cache, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (isDex) {
                        // Creates the target folder if missing, then moves the downloaded file
                        // over the target; if either step fails, nothing is saved and the dialog
                        // stays open with no message.
                        if ((target.getParentFile().exists() || target.getParentFile().mkdirs()) && file.renameTo(target)) {
                            // Clearing the dex flag on info and saving AppState records the update
                            // as done.
                            info.setDex_update(0);
                            AppState.getInstance().save();
                            dataUpdated = true;
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                        }
                    } else {
                        // Set before extraction starts so the close button is blocked from this
                        // point on.
                        unzipping = true;
                        unzip(file);
                    }
                }
            }

            @Override
            public void fail(Call call, final String message) {
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // A null font means dispose already ran, so the posted runnable must
                            // not touch the disposed labels.
                            if (font == null)
                                return;
                            String errStr = "下载失败";
                            // A non-empty message from the network layer replaces the generic
                            // failure text in the toast.
                            if (message != null && message.length() != 0) {
                                errStr = message;
                            }
                            ToastUtils.showToast(getStage(), errStr);
                            statusLabel.setText("下载失败,请重试！");
                            // The status label becomes a retry button; it removes its own listener
                            // before restarting, so repeated clicks cannot stack extra listeners
                            // or start parallel downloads.
                            statusLabel.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    statusLabel.removeListener(this);
                                    startDownload();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                // Only cancellation of the current call closes the dialog.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onDownloading(Call call, final float p) {
                // Progress ticks are forwarded to the UI only for the current call.
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(p);
                        }
                    });
                }
            }
        }, result);
    }

    /**
     * 解压更新包
     */
    private void unzip(final File file) {
        // Extracts into the same folder that holds the dex or dll target chosen in startDownload.
        String name;
        if ("U3D".equalsIgnoreCase(info.getClassGameEngineType())) {
            name = classesPath + "unity" + File.separator + "common" + File.separator;
        } else {
            name = classesPath + "common" + File.separator;
        }
        ZipUtils.unzip(file, new File(name), true, new ZipUtils.ZipCallback() {
            @Override
            public void onSuccess() {
                // Flags are cleared on the shared AppState record for the engine, not on info; the
                // common branch then renames the extracted dex to common.dex.
                if ("U3D".equalsIgnoreCase(info.getClassGameEngineType())) {
                    AppState.getInstance().getUnity().setZip_update(0);
                    AppState.getInstance().getUnity().setDex_update(0);
                } else {
                    AppState.getInstance().getCommon().setZip_update(0);
                    AppState.getInstance().getCommon().setDex_update(0);
                    renameDexFile("common");
                }
                // Only the UI update is posted; saving and deleting the cache run right away on
                // the callback's own thread.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font == null)
                            return;
                        statusLabel.setText("  数据更新成功");
                        dataUpdated = true;
                        unzipping = false;
                        dismiss();
                    }
                });
                AppState.getInstance().save();
                // Removes the whole folder that held the downloaded zip, i.e. the "common" cache
                // folder.
                ZipUtils.delete(file.getParentFile());

            }

            @Override
            public void onProgress(final float progress) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String err) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // unzipping is cleared before the font check so the close button works
                        // again after a failure; no retry listener is added on this path.
                        unzipping = false;
                        if (font == null)
                            return;
                        statusLabel.setText("  数据解压失败");
                    }
                });
                // The cache folder is removed on failure as well, so the archive is not kept for
                // reuse.
                ZipUtils.delete(file.getParentFile());
            }
        });
    }

    /**
     * Renames the first file ending in .dex inside classes/<dirName> to <dirName>.dex, e.g.
     * classes/common/abc.dex becomes classes/common/common.dex; with several dex files, listing
     * order decides which one.
     */
    private void renameDexFile(String dirName) {
        File dir = new File(classesPath + dirName);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                String filename = file.getName();
                if (filename.endsWith(".dex")) {
                    file.renameTo(new File(classesPath + dirName + File.separator + dirName + ".dex"));
                    break;
                }
            }
        }
    }

    /**
     * Expects a fraction from 0 to 1; with a 520 px track and 0.25, the fill is 130 px wide, the
     * text reads 25%, and the marker centers at track x + 130; the int cast truncates, so 0.999
     * shows 99%.
     */
    private void setProgress(float percent) {
        progressFill.setWidth(progressTrack.getWidth() * percent);
        percentLabel.setText(((int) (percent * 100)) + "%");
        percentLabel.setX(progressTrack.getX() + progressTrack.getWidth() * percent - percentLabel.getWidth() / 2);
        // After dispose the status label is left alone.
        if (font == null)
            return;
        // The status text is re-chosen on every tick, so it switches as soon as unzipping becomes
        // true.
        statusLabel.setText(unzipping ? "正在解压数据..." : "正在更新数据...");
    }

    public void show() {
        // A 1x1 actor stretched over the whole host starts fully clear and fades to 60% opacity in
        // half a second.
        mask = new ImageActor(1, 1);
        mask.setColor(Color.CLEAR);
        mask.setSize(host.getWidth(), host.getHeight());
        mask.addAction(Actions.alpha(0.6f, 0.5f));
        setColor(1, 1, 1, 0);
        // The dialog starts transparent, 100 px above center, then slides down those 100 px while
        // fading in.
        setPosition(host.getWidth() * 0.5f, host.getHeight() * 0.5f + 100, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
        // The download starts only after the dialog is on the host, since startDownload reads
        // getStage() to pick the name.
        host.addDialog(mask, this);
        startDownload();
    }

    public void dismiss() {
        // Cancelling and clearing first means no later callback matches downloadCall, so the exit
        // animation is not interrupted.
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        // Mirrors the entrance: the mask fades and removes itself, while the dialog fades and
        // moves up 100 px, then removes itself and disposes.
        mask.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f),
                Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                dispose();
            }
        })));
    }

    @Override
    public void toFront() {
        // Raising the mask first and then the dialog keeps the mask directly beneath it.
        if (mask != null)
            mask.toFront();
        super.toFront();
    }


    /**
     * Marker image with a label centered horizontally, its top 10 px below the image's top edge.
     */
    public static class ProgressIndicator extends Group {
        NativeLabel label;

        public ProgressIndicator(NativeLabel label) {
            this.label = label;
            ImageActor progressImg = new ImageActor("common/ic_progress.png");
            setSize(progressImg.getWidth(), progressImg.getHeight());
            label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            addActor(progressImg);
            addActor(label);
        }

        public void setText(String string) {
            if (label != null) {
                label.setText(string);
                // The label is re-measured after each text change and re-centered, so growing from
                // "5%" to "100%" stays centered on the marker.
                label.resetWidthAndHeight();
                label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() - label.getHeight() - 10);
            }
        }
    }

    /**
     * Cancels any running download and frees both textures, the font and the mask; fields are
     * nulled, so a repeated call skips them, and the null font tells pending runnables to stop.
     */
    @Override
    public void dispose() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (trackTexture != null) {
            trackTexture.dispose();
            trackTexture = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
            fillTexture = null;
        }
        if (font != null)
            font.dispose();
        if (mask != null)
            mask.dispose();
        font = null;
        mask = null;
        downloadCall = null;
    }
}
