/*
 * Crops the bitmap Picasso hands in to its centred square, then paints that square through an
 * anti-aliased circle into a new bitmap of the same size, leaving everything outside the circle
 * undrawn.
 */
package jp.co.melneren.rent.app.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
    @Override
    public Bitmap transform(final Bitmap source) {
        int size = Math.min(source.getHeight(), source.getWidth());

        // The offsets centre the crop: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        float radius = size / 2.0f;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

        // The crop can come back as the source object itself, so the source is recycled only when
        // it is a separate bitmap.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        canvas.drawCircle(radius, radius, radius, paint);

        squaredBitmap.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // A constant key, because the output depends only on the input bitmap.
        return "CircleTransformation";
    }
}
