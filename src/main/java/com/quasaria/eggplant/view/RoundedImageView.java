/*
 * onDraw clips all drawing to a circle whose radius is half the smaller side of the view, then
 * draws the image. When tile text is set, it covers the image with a filled circle and the text's
 * first character in upper case, centred. addTile only stores the text and colour and requests a
 * redraw.
 */
package com.quasaria.eggplant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round head image. Without a photo, addTile draws a round tile with the first character of a
 * name on a background colour; addTile("") removes it so the photo shows.
 */
public class RoundedImageView extends ImageView {
    private static final int DEFAULT_TILE_COLOR = Color.GRAY;
    private final Path clip = new Path();
    private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tileText = "";
    private int tileColor = DEFAULT_TILE_COLOR;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addTile(String text) {
        addTile(text, DEFAULT_TILE_COLOR);
    }

    public void addTile(String text, int background) {
        // Null or whitespace-only text becomes empty, which shows no tile.
        tileText = text == null ? "" : text.trim();
        tileColor = background;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 100×80 view gets a circle of radius 40 around its centre.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring keeps the circular clip from affecting later drawing on the canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        if (tileText.length() > 0) {
            tilePaint.setColor(tileColor);
            canvas.drawCircle(cx, cy, radius, tilePaint);
            textPaint.setTextSize(radius * 0.9f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Since ascent is negative, subtracting half of ascent plus descent centres the glyph
            // on cy rather than on its baseline.
            canvas.drawText(tileText.substring(0, 1).toUpperCase(), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.restore();
    }
}
