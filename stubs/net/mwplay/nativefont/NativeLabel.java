package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Stand-in for NativeFont's label (not served): a scene2d Label drawn with a NativeFont.
 */
public class NativeLabel extends Label {

    public NativeLabel(CharSequence text, NativeFont font, Color color) {
        super(text, new LabelStyle(font, color));
    }

    public NativeLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void resetWidthAndHeight() {
        setSize(getPrefWidth(), getPrefHeight());
    }
}
