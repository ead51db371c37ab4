package com.elrotro.mgarden.utils.widget;

/**
 * A button drawn as one icon; callers add its click listener.
 */
public class IconButton extends ImageActor {

    /**
     * Loads its own texture; call dispose() when the button goes.
     */
    public IconButton(String path) {
        super(path);
    }
}
