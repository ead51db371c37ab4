package com.elrotro.mgarden.utils.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class DialogLayout {

    /**
     * Puts a dialog's parts into it in the order given, the first at the bottom.
     */
    public static void layout(Group dialog, Actor... parts) {
        // Later parts draw over earlier ones; a part already in a group moves here.
        for (Actor part : parts) {
            dialog.addActor(part);
        }
    }
}
