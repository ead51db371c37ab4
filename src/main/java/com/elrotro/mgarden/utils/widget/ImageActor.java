/*
 * A scene2d Image that owns the texture it makes from an asset path or as a white block. A
 * Drawable passed in is not owned, so dispose() frees only a texture this class made and does
 * nothing otherwise.
 */
package com.elrotro.mgarden.utils.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

/**
 * An image from an asset path, from a drawable, or a plain white block to tint; dispose() frees the
 * texture it made.
 */
public class ImageActor extends Image implements Disposable {
    /**
     * Set only by the constructors that make a texture; null for the Drawable one and after
     * dispose.
     */
    private Texture texture;

    public ImageActor(String path) {
        this(new Texture(Gdx.files.internal(path)));
    }

    public ImageActor(Drawable drawable) {
        super(drawable);
    }

    public ImageActor(int width, int height) {
        this(whiteTexture(width, height));
    }

    private ImageActor(Texture texture) {
        super(texture);
        this.texture = texture;
    }

    private static Texture whiteTexture(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // Opaque white pixels, so the actor's color tints the block to any color.
        pixmap.setColor(1, 1, 1, 1);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The pixels are already in the Texture, so the Pixmap can be freed at once.
        pixmap.dispose();
        return texture;
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            // Nulled so that a second dispose does nothing.
            texture = null;
        }
    }
}
