/*
 * Draws a two-ball slide indicator whose balls are joined by a curved neck, so it stretches like a
 * blob while a page scrolls. measureWidth fixes the balls' shared y and the largest and smallest
 * radii. measureHeight fixes the size that scales x positions. onPageScrolled sets each ball's x
 * and radius from the scroll fraction, and onDraw builds the outline from those values. Until
 * measureWidth has run, every radius is 0.
 */
package com.shizhefei.view.indicator.morph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import static java.lang.Math.atan;

public class BridgeIndicatorView extends View implements SlideIndicator {

    private Ball leftBall;
    private Ball rightBall;
    private Path path;
    private Paint paint;
    private float xFactor;
    private float yFactor;
    private float distance;
    private float offsetX, offsetY;
    private float percent;
    private int size;
    private float tension = 0.5f;

    public BridgeIndicatorView(Context context, int color) {
        this(context, color, 0.90f, 0.35f);
    }

    public BridgeIndicatorView(Context context, int color, float xFactor, float yFactor) {
        super(context);
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        leftBall = new Ball();
        rightBall = new Ball();
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
    }

    @Override
    public int measureWidth(int width) {
        // Integer half-width, used as the y of both centers. With the default factors, a width of
        // 100 gives anchor 50, a largest radius of 45, a smallest radius of 17.5 and a distance of
        // 27.5.
        int anchor = width / 2;
        leftBall.setY(anchor);
        rightBall.setY(anchor);
        offsetX = anchor * xFactor;
        offsetY = anchor * yFactor;
        distance = offsetX - offsetY;
        return width;
    }

    @Override
    public int measureHeight(int height) {
        size = height;
        // When resting on a page, re-run the rest layout so the ball x positions use the new size.
        if (percent < 0.02f || percent > 0.98f) {
            onPageScrolled(0, 0, 0);
        }
        return height * 2;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.CENTENT_BACKGROUND;
    }

    /**
     * tailStart reads splitPoint from the same declaration, so it is 0.4. The right ball starts
     * trailing above 0.6, and the left ball finishes trailing at 0.4.
     */
    private float splitPoint = 0.6f, tailStart = 1 - splitPoint;

    @Override
    public void onPageScrolled(int position, float percent, int positionOffsetPixels) {
        this.percent = percent;
        // Near either end, both balls sit at the rest x with the largest radius and merge into one
        // circle.
        if ((percent < 0.02f) || (percent > 0.98f)) {
            rightBall.setX(positionFor(0));
            leftBall.setX(positionFor(0));
            rightBall.setRadius(offsetX);
            leftBall.setRadius(offsetX);
            return;
        }
        if (percent < 0.5f) {
            rightBall.setRadius(offsetY);
        } else {
            // Grows from offsetY at 0.5 to offsetX at 1; at 0.75 the radius is offsetY plus half
            // of distance. The left ball below mirrors this, shrinking over 0 to 0.5.
            rightBall.setRadius(offsetY + (percent - 0.5f) / 0.5f * distance);
        }

        if (percent < 0.5f) {
            leftBall.setRadius(offsetY + (1 - (percent / 0.5f)) * distance);
        } else {
            leftBall.setRadius(offsetY);
        }

        // Arctangent easing: the right ball lags after the split point, the left one before the tail start
        float rightBallTensionFactor = 0;
        float leftBallTensionFactor = 1.0f;
        if (percent > splitPoint) {
            // Rises from 0 at the split point to 1 at percent 1, where the two atan terms add up
            // to the divisor.
            rightBallTensionFactor = (float) ((atan((percent - splitPoint) / (1 - splitPoint) * tension * 2 - tension) + atan(tension)) /
                    (atan(tension) * 2));
        }
        // With size 100 the base x runs from 100 to 200, and at percent 1 the full subtraction
        // pulls the right ball back to 100.
        rightBall.setX(positionFor(percent) - (rightBallTensionFactor * getSize(position)));

        if (percent < tailStart) {
            leftBallTensionFactor = (float) ((atan(percent / tailStart * tension * 2 - tension) + atan(tension)) /
                    (atan(tension) * 2));
        }
        // The left factor runs from 0 at percent 0 to 1 at tailStart; with tension 0.5, percent
        // 0.2 gives exactly 0.5. With size 100, x is 100 at 0, 70 at 0.2 and 40 at 0.4, then
        // climbs back to 100 at 1.
        leftBall.setX(positionFor(percent) - (leftBallTensionFactor * getSize(position)));
    }

    private float positionFor(float percent) {
        // Maps percent to an x between about size and 2*size. size/4 uses integer division and
        // size/4f does not, so the quarter terms cancel only when size is a multiple of 4; size
        // 100 gives 100 + 100 * percent.
        return (2 * size - size / 4 - size * (1 - percent) + size / 4f);
    }

    private float getSize(int position) {
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        updatePath();
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(path, paint);
        canvas.drawCircle(rightBall.getX(), rightBall.getY(), rightBall.getRadius(), paint);
        canvas.drawCircle(leftBall.getX(), leftBall.getY(), leftBall.getRadius(), paint);
        super.onDraw(canvas);
    }

    // Outline joining the two balls, curved through the midpoint between their centers
    private void updatePath() {
        // The angle is atan of the slope between the centers. While both centers share
        // measureWidth's y, the angle is 0, so the sin terms are 0 and the cos terms equal each
        // radius, putting the outline points straight below and above each center.
        float leftSin = (float) (leftBall.getRadius() * Math.sin(atan((rightBall.getY() - leftBall.getY()) / (rightBall.getX() - leftBall.getX()))));
        float leftCos = (float) (leftBall.getRadius() * Math.cos(atan((rightBall.getY() - leftBall.getY()) / (rightBall.getX() - leftBall.getX()))));
        float rightSin = (float) (rightBall.getRadius() * Math.sin(atan((rightBall.getY() - leftBall.getY()) / (rightBall.getX() - leftBall.getX()))));
        float rightCos = (float) (rightBall.getRadius() * Math.cos(atan((rightBall.getY() - leftBall.getY()) / (rightBall.getX() - leftBall.getX()))));

        float leftX1 = leftBall.getX() - leftSin;
        float leftY1 = leftBall.getY() + leftCos;
        float leftX2 = leftBall.getX() + leftSin;
        float leftY2 = leftBall.getY() - leftCos;

        float rightX1 = rightBall.getX() - rightSin;
        float rightY1 = rightBall.getY() + rightCos;
        float rightX2 = rightBall.getX() + rightSin;
        float rightY2 = rightBall.getY() - rightCos;

        float controlXLeft = (rightBall.getX() + leftBall.getX()) / 2;
        float controlYLeft = (rightBall.getY() + leftBall.getY()) / 2;
        float controlXRight = (rightBall.getX() + leftBall.getX()) / 2;
        float controlYRight = (rightBall.getY() + leftBall.getY()) / 2;

        path.reset();
        // Traces the lower edge from left to right, bowing toward the midpoint, then up the right
        // ball and back along the upper edge. This pinches the fill into a neck between the balls.
        path.moveTo(leftX1, leftY1);
        path.quadTo(controlXLeft, controlYLeft, rightX1, rightY1);
        path.lineTo(rightX2, rightY2);
        path.quadTo(controlXRight, controlYRight, leftX2, leftY2);
        path.lineTo(leftX1, leftY1);
    }

    private class Ball {
        private float x;
        private float y;
        private float radius;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }

    @Override
    public View getSlideView() {
        return this;
    }
}
