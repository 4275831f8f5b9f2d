/*
 * Fits its text by re-running one sizing pass whenever the text, the view size or the minimum
 * changes. The pass starts from the size the view was built with and steps down one pixel at a
 * time until the text fits the padded width. It then applies the new size and tells the listener
 * whether another digit would fit and how far the size moved.
 */
package example.com.exchanger.Custom;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import example.com.exchanger.Utils.Utils;

/**
 * Shrinks its text size, from the size the layout gives down to a minimum, so that the text fits
 * its width, and tells its listener when the text has reached the minimum with no room left.
 */
public class AutoResizeTextView extends TextViewWithFont {

    public interface AutoResizeTextViewListener {
        /**
         * @param cancelInput true when the text is at the minimum size and one more digit would
         *                    not fit
         * @param dy          how much the text size went down, in pixels (negative when it grew)
         */
        void didInRangeMinTextSize(AutoResizeTextView tv, boolean cancelInput, float dy);
    }

    /**
     * Taken once from the inflated text size. Every pass starts again from here, so the text can
     * grow back when it gets shorter.
     */
    private final float maxTextSize;
    private float minTextSize = Utils.dpToPx(20);
    private AutoResizeTextViewListener listener;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    public void setAutoResizeTextViewListenerListener(AutoResizeTextViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Nothing to fit before the first layout.
        if (width <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy, so the trial sizes never touch the view's own paint before the final size is
        // chosen.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > width) {
            // Clamped so the size lands exactly on the minimum, which the cancelInput check below
            // relies on.
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        boolean cancelInput = size <= minTextSize && paint.measureText(text + "0") > width;
        // Read before setTextSize changes it. For example, text shown at 48 px that now fits at 45
        // px gives dy 3; once the text shortens and fits at 48 again, dy is -3.
        float dy = getTextSize() - size;
        if (dy != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The listener hears every pass, including one that changed nothing, with dy 0.
        if (listener != null) {
            listener.didInRangeMinTextSize(this, cancelInput, dy);
        }
    }
}
