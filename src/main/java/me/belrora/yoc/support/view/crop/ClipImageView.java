package me.belrora.yoc.support.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture filling the view with a circle marked in its middle; getClippedBitmap returns
 * what lies inside the circle, with transparent corners.
 */
public class ClipImageView extends ImageView {

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public ClipImageView(Context context) {
        super(context);
        init();
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outside.reset();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addCircle(getWidth() / 2f, getHeight() / 2f, radius(), Path.Direction.CW);
        canvas.drawPath(outside, shadePaint);
    }

    /**
     * The part of the shown picture inside the circle, as a square bitmap.
     */
    public Bitmap getClippedBitmap() {
        int size = (int) (radius() * 2);
        // The picture as shown, moved so the circle's square starts at the origin.
        Bitmap shown = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        canvas.translate(size / 2f - getWidth() / 2f, size / 2f - getHeight() / 2f);
        super.onDraw(canvas);
        // Kept only where the circle is.
        Bitmap clipped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas out = new Canvas(clipped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        out.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        out.drawBitmap(shown, 0, 0, paint);
        shown.recycle();
        return clipped;
    }
}
