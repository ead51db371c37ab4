/*
 * Scene2d group that drives a Spine skeleton. act advances the animation state and poses the
 * skeleton. draw places the skeleton at the group's centre, gives it the group's alpha and renders
 * it under the group's children.
 */
package elrotro.esotericsoftware.spine.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A group that plays a spine skeleton's animations, sized to the skeleton, which stands at its centre.
 */
public class SpineGroup extends Group {
    private final Skeleton skeleton;
    private final AnimationState state;
    private final SkeletonRenderer renderer = new SkeletonRenderer();

    public SpineGroup(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        setSize(data.getWidth(), data.getHeight());
    }

    public void playAnim(String name, boolean loop) {
        // Only track 0 is used, so each call replaces the running animation instead of layering a
        // new one over it.
        state.setAnimation(0, name, loop);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The position is set on every draw, so moving the group moves the skeleton. A group at
        // (100, 50) sized 200 by 300 puts the skeleton at (200, 200).
        skeleton.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2);
        skeleton.getColor().a = getColor().a * parentAlpha;
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        // Children are drawn after the skeleton, so they appear on top of it.
        super.draw(batch, parentAlpha);
    }
}
