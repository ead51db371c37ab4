package com.elrotro.mgarden.utils.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * A stage that is a DialogHost: a dialog is added over its mask, and it counts the dialogs covering it.
 */
public class DialogStage extends Stage implements DialogHost {
    private int covered;

    public DialogStage() {
        // A 1280x720 world that extends to fill other aspect ratios.
        super(new ExtendViewport(1280, 720));
    }

    public boolean isCovered() {
        return covered > 0;
    }

    @Override
    public void addDialog(Actor mask, Actor dialog) {
        // Mask goes first so the dialog draws above it.
        addActor(mask);
        addActor(dialog);
    }

    @Override
    public void show() {
        covered++;
    }

    @Override
    public void hide() {
        // Not clamped; show and hide must pair for isCovered to hold.
        covered--;
    }
}
