package com.elrotro.mgarden.ui.update;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.widget.DialogHost;

/**
 * The stage of one kind of class; while its packages update, a dialog covers it.
 */
public class GameStage extends Stage implements DialogHost {
    public AppState.StageType stageType;
    private int covered;

    public GameStage(AppState.StageType stageType) {
        super(new ExtendViewport(1280, 720));
        this.stageType = stageType;
    }

    public void beginUpdate() {
        show();
    }

    public void endUpdate() {
        hide();
    }

    public boolean isCovered() {
        return covered > 0;
    }

    @Override
    public void addDialog(Actor mask, Actor dialog) {
        addActor(mask);
        addActor(dialog);
    }

    @Override
    public void show() {
        covered++;
    }

    @Override
    public void hide() {
        covered--;
    }
}
