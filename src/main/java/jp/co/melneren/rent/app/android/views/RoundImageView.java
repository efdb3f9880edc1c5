/*
 * Draws the image clipped to the shape of the img_default_circle drawable. onSizeChanged stores
 * the view bounds. onDraw paints the drawable into an offscreen layer, then the image into a
 * second layer that is composited onto the first with SRC_ATOP, so the image shows only where the
 * drawable has pixels.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;

public class RoundImageView extends AppCompatImageView {
    Drawable drawable;
    RectF boundsF;
    Rect bounds;
    Paint maskPaint;
    Paint layerPaint;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    protected void initPaints() {
        maskPaint = new Paint();
        // SRC_ATOP keeps this layer's pixels only where the destination, the mask, is already
        // drawn.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        layerPaint = new Paint();

        drawable = ContextCompat.getDrawable(getContext(), R.drawable.img_default_circle);
    }

    // Draws the mask drawable first, then the image on top of it with SRC_ATOP.
    @Override
    protected void onDraw(Canvas canvas) {
        // The first layer separates the mask from whatever lies behind the view, so SRC_ATOP
        // composites against the mask alone.
        int saveCount = canvas.saveLayer(boundsF, layerPaint);

        drawable.setBounds(bounds);
        drawable.draw(canvas);

        canvas.saveLayer(boundsF, maskPaint);

        super.onDraw(canvas);

        // Restoring to the first save count merges both layers, applying maskPaint and then
        // layerPaint.
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // bounds stays null until the first size change, and onDraw needs it.
        bounds = new Rect(0, 0, w, h);
        boundsF = new RectF(bounds);
    }
}
