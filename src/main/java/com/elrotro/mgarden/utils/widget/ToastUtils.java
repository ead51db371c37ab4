/*
 * Shows a short-lived message on a libGDX scene2d stage. A label with its own font is added, then
 * one action sequence waits, fades the label out, removes it and frees the font.
 */
package com.elrotro.mgarden.utils.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ToastUtils {

    /**
     * Shows a short message low on the stage, which fades out after two seconds.
     */
    public static void showToast(Stage stage, String message) {
        if (stage == null)
            return;
        // Each toast gets a new font, so the last action can dispose it once the label is gone.
        final NativeFont font = new NativeFont();
        font.setSize(28);
        NativeLabel label = new NativeLabel(message, font, Color.WHITE);
        // The label is centred across the stage, with its bottom at a fifth of the height, so y is
        // 96 on a stage 480 high.
        label.setPosition((stage.getWidth() - label.getWidth()) / 2, stage.getHeight() / 5);
        label.addAction(Actions.sequence(Actions.delay(2), Actions.fadeOut(0.5f), Actions.removeActor(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        font.dispose();
                    }
                })));
        stage.addActor(label);
    }
}
