/*
 * Draws BridgeIndicatorView into a bitmap to see how far its shape reaches at rest and during a
 * page scroll. It also checks three ShapeEntitySwitchMap tables against enum constants.
 */
package com.shizhefei.view.indicator.morph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.opensource.svgaplayer.ShapeEntitySwitchMap;
import com.opensource.svgaplayer.proto.ShapeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeIndicatorViewTest {

    /**
     * Draws into a new 80 by 60 ARGB bitmap, which starts fully transparent, and reads row 20, so
     * 0 means nothing was drawn at that x.
     */
    private static int pixelAt(BridgeIndicatorView view, int x) {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 20);
    }

    @Test
    public void theIndicatorStretchesTowardTheNextPageWhileScrolling() {
        BridgeIndicatorView view = new BridgeIndicatorView(RuntimeEnvironment.getApplication(), Color.RED);
        // measureWidth returns its argument, but measureHeight(30) gives 60.
        assertEquals(40, view.measureWidth(40));
        assertEquals(60, view.measureHeight(30));
        view.layout(0, 0, 80, 60);
        // At rest the red shape covers x 30 but not x 52. At 0.75 of the way to the next page it
        // reaches x 52 but not x 75.
        assertEquals(Color.RED, pixelAt(view, 30));
        assertEquals(0, pixelAt(view, 52));

        view.onPageScrolled(0, 0.75f, 0);
        assertEquals(Color.RED, pixelAt(view, 52));
        assertEquals(0, pixelAt(view, 75));
        assertEquals(SlideIndicator.Gravity.CENTENT_BACKGROUND, view.getGravity());
    }

    @Test
    public void theShapeTablesNumberEveryConstant() {
        // Each table is indexed by the constant's ordinal and must give the stated number.
        assertEquals(2, ShapeEntitySwitchMap.$SwitchMap$com$opensource$svgaplayer$proto$ShapeEntity$ShapeType[ShapeEntity.ShapeType.RECT.ordinal()]);
        assertEquals(3, ShapeEntitySwitchMap.$SwitchMap$com$opensource$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap[ShapeEntity.ShapeStyle.LineCap.LineCap_SQUARE.ordinal()]);
        assertEquals(1, ShapeEntitySwitchMap.$SwitchMap$com$opensource$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin[ShapeEntity.ShapeStyle.LineJoin.LineJoin_BEVEL.ordinal()]);
    }
}
