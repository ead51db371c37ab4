package com.elrotro.mgarden.utils.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A stage that dialogs show on: a dialog is added over its mask, and show()/hide() bracket a dialog
 * that covers the whole stage.
 */
public interface DialogHost {
    float getWidth();

    float getHeight();

    void addDialog(Actor mask, Actor dialog);

    /**
     * Each show() is matched by one hide(); covering dialogs may nest.
     */
    void show();

    void hide();
}
