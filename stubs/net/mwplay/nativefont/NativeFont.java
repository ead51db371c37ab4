package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Stand-in for the NativeFont renderer (not served): libGDX's bundled 15 px font, scaled to a size.
 */
public class NativeFont extends BitmapFont {

    public void setSize(int size) {
        getData().setScale(size / 15f);
    }

    public void setTextColor(Color color) {
        setColor(color);
    }
}
