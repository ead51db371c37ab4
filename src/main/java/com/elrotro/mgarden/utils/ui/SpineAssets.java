package com.elrotro.mgarden.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the game's assets once each: a spine skeleton for a .json path (with the .atlas beside it),
 * a texture for an image.
 */
public class SpineAssets {
    private static final SpineAssets instance = new SpineAssets();
    private final Map<String, Object> assets = new HashMap<>();

    public static SpineAssets getInstance() {
        return instance;
    }

    /**
     * Cached by path for the life of the app; the same object returns each time.
     */
    public synchronized Object load(String path) {
        Object asset = assets.get(path);
        if (asset == null) {
            if (path.endsWith(".json")) {
                // Drops ".json" (5 chars): "ui/hero.json" reads "ui/hero.atlas".
                TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(path.substring(0, path.length() - 5) + ".atlas"));
                asset = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(path));
            } else {
                // Any other path, whatever its extension, loads as a texture.
                asset = new Texture(Gdx.files.internal(path));
            }
            assets.put(path, asset);
        }
        return asset;
    }
}
