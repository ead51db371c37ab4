/*
 * Builds and shows a modal question. Calls must come in order: setMessage, then build, which
 * creates the font, panel, label and both buttons and lays them out, then show, which adds a
 * dimming mask and the dialog to the host and wires each button. A click on either button removes
 * the dialog, which also removes and disposes the mask and font, and then runs that button's
 * action.
 */
package com.elrotro.mgarden.by.at;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.widget.DialogHost;
import com.elrotro.mgarden.utils.widget.DialogLayout;
import com.elrotro.mgarden.utils.widget.IconButton;
import com.elrotro.mgarden.utils.widget.ImageActor;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * A question over a mask, with an OK button and a close button; either closes it and runs its action.
 */
public class ConfirmDialog extends Group {
    private String message;
    private NativeFont font;
    private ImageActor mask;
    private IconButton okButton, cancelButton;

    /**
     * Returns this for chaining; the message must be set before build, because the label reads it
     * there.
     */
    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog build() {
        font = new NativeFont();
        font.setSize(28);
        ImageActor panel = new ImageActor("common/bg_tips_white.png");
        // The dialog takes the panel image's size, so every position below is relative to that
        // panel.
        setSize(panel.getWidth(), panel.getHeight());
        NativeLabel label = new NativeLabel(message, font, new Color(0x333333ff));
        // The label is centred horizontally and placed at 60 percent of the panel height.
        label.setPosition((getWidth() - label.getWidth()) / 2, getHeight() * 0.6f);
        okButton = new IconButton("main/imgs2/btn_determine.png");
        okButton.setPosition((getWidth() - okButton.getWidth()) / 2, 30);
        cancelButton = new IconButton("common/ic_tips_back.png");
        // The close button sits at the top right corner, 12 units below the top edge.
        cancelButton.setPosition(getWidth() - cancelButton.getWidth(), getHeight() - cancelButton.getHeight() - 12);
        DialogLayout.layout(this, panel, label, okButton, cancelButton);
        return this;
    }

    /**
     * build must have run first, since the buttons it creates get their listeners here.
     */
    public void show(DialogHost host, Runnable ok, Runnable cancel) {
        // A 1 by 1 image stretched over the whole host with 60 percent black alpha.
        mask = new ImageActor(1, 1);
        mask.setColor(0, 0, 0, 0.6f);
        mask.setSize(host.getWidth(), host.getHeight());
        setPosition(host.getWidth() / 2, host.getHeight() / 2, Align.center);
        okButton.addListener(closeThen(ok));
        cancelButton.addListener(closeThen(cancel));
        host.addDialog(mask, this);
    }

    private ClickListener closeThen(final Runnable action) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Removing comes first, so the dialog and mask are gone before the action runs,
                // even if the action opens another dialog.
                remove();
                action.run();
            }
        };
    }

    @Override
    public boolean remove() {
        // mask is set only by show, so disposal runs once per show; a second remove, or a remove
        // without show, only detaches the group.
        if (mask != null) {
            mask.remove();
            mask.dispose();
            mask = null;
            font.dispose();
        }
        return super.remove();
    }
}
