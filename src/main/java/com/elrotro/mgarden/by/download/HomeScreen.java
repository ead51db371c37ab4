package com.elrotro.mgarden.by.download;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.elrotro.mgarden.utils.widget.DialogHost;

/**
 * The game's home screen, where the common package is updated.
 */
public class HomeScreen extends Stage implements DialogHost {
    private int covered;

    public HomeScreen() {
        super(new ExtendViewport(1280, 720));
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
