/*
 * Clips everything the layout draws, background included, to a rounded rectangle the size of the
 * view with 16 px corners.
 */
package com.dalrenex.amapmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/** A RelativeLayout whose background and children are drawn inside rounded corners. */
public class RoundRelativeLayout extends RelativeLayout {
    private static final float RADIUS = 16;
    private final Path path = new Path();

    public RoundRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw, so the clip follows any change in size since the last
        // draw.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), RADIUS, RADIUS, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
