/*
 * Draws a TextView's text sized to the glyphs' own ink bounds rather than font metrics and
 * padding. onMeasure and onDraw both refresh textBounds through measureTextBounds, and onDraw
 * paints the text itself instead of using TextView drawing.
 */
package me.belrora.yoc.support.view.nopaddingtext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import me.belrora.yoc.R;

public class NoPaddingTextView extends TextView {

    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    /**
     * Extra height added below the text; only the two-argument constructor reads it, from index 0
     * of the NoPaddingTextView styleable, so the other constructors leave it 0.
     */
    private float topOffset;

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoPaddingTextView);

        topOffset = a.getDimension(0, 0);

        a.recycle();
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onDraw(@NonNull Canvas canvas) {
        String text = measureTextBounds();

        int left = textBounds.left;
        int bottom = textBounds.bottom;
        textBounds.offset(-textBounds.left, -textBounds.top);

        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());

        // After the offset, textBounds.bottom is the glyph height, so y equals minus the original
        // top; with top -30 and bottom 8 the baseline sits at y 30 and the tallest glyph touches
        // the top edge.
        canvas.drawText(text, -left, textBounds.bottom - bottom, paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureTextBounds();

        // Height is the glyph ascent plus 3 plus topOffset; e.g. top -30 and topOffset 0 give 33,
        // leaving 3 pixels below the baseline.
        setMeasuredDimension(textBounds.width() + 1, (int) (-textBounds.top + 3 + topOffset));
    }

    private String measureTextBounds() {
        String text = getText().toString();

        paint.setTextSize(getTextSize());
        paint.getTextBounds(text, 0, text.length(), textBounds);

        return text;
    }
}
