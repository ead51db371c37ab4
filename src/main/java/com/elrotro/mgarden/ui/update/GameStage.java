package com.elrotro.mgarden.ui.update;

import com.elrotro.mgarden.utils.core.AppState;
import com.elrotro.mgarden.utils.widget.DialogStage;

/**
 * The stage of one kind of class; while its packages update, a dialog covers it.
 */
public class GameStage extends DialogStage {
    public AppState.StageType stageType;

    public GameStage(AppState.StageType stageType) {
        this.stageType = stageType;
    }

    /**
     * Each beginUpdate needs one endUpdate; DialogStage counts them, so calls nest.
     */
    public void beginUpdate() {
        show();
    }

    public void endUpdate() {
        hide();
    }
}
