/*
 * Replaces SeekBar's own change listener with one that passes each progress change, dragged or set
 * in code, to a single hint listener. It keeps the string that listener returns and redraws, so
 * onDraw writes that string centred over the thumb. Touch start and end reach the hint listener as
 * onStart and onStop.
 */
package zalvator.raisehighvolume;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that hands every progress change, from a drag or from code, to its listener, and
 * draws the hint that the listener returns above the thumb.
 */
public class CustomSeekBar extends SeekBar {

    public interface OnSeekBarHintProgressChangeListener {
        String onProgressChanged(CustomSeekBar seekBar, int progress);

        void onStart();

        void onStop();
    }

    private OnSeekBarHintProgressChangeListener listener;
    /**
     * The hint drawn above the thumb: the listener's answer to the last progress change.
     */
    String hint = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels: with scaledDensity 2, the text and the added top padding are both 24
        // px.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Room above the track for the hint.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) paint.getTextSize(), getPaddingRight(), getPaddingBottom());
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Without a listener the hint keeps its old text; invalidate is what makes
                    // onDraw show the new one.
                    hint = listener.onProgressChanged(CustomSeekBar.this, progress);
                    invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStop();
            }
        });
    }

    public void setListener(OnSeekBarHintProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // SeekBar draws its thumb shifted by left padding minus thumb offset, so adding that shift
        // turns the bounds' centre into a view x.
        float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
        // A baseline at text size from the top puts the text inside the padding that the
        // constructor added.
        canvas.drawText(hint, x, paint.getTextSize(), paint);
    }
}
