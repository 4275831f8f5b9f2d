/*
 * An image view that acts as a button, tinting itself while pressed and calling its stored click
 * listener on release unless the finger slid outside the view first. onTouchEvent consumes every
 * event and drives the tint and the click from the down, move, up and cancel actions, comparing
 * moves against the bounds captured at touch-down.
 */
package example.com.exchanger.Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import example.com.exchanger.R;

public class TintableButton extends ImageView {
    /**
     * Stored here instead of passed to the view, so clicks come only from onTouchEvent, not from
     * the standard click handling.
     */
    private View.OnClickListener mListener;
    private boolean hasTouchEventCompleted;
    private boolean onActionMove;
    private Rect rect;
    private Drawable background;

    public TintableButton(Context context) {
        super(context);
        init();
    }

    public TintableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TintableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        hasTouchEventCompleted = false;
        onActionMove = false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Bounds in parent coordinates; moves add getLeft and getTop to the local touch point
            // so both are compared in that same space.
            rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
            hasTouchEventCompleted = false;
            setColorFilter(getResources().getColor(R.color.tint_color));
            onActionMove = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP && !hasTouchEventCompleted) {
            setColorFilter(Color.TRANSPARENT);
            if (!onActionMove && mListener != null) {
                mListener.onClick(this);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
            // the finger left the view's bounds: drop the tint and swallow the click
            setColorFilter(Color.TRANSPARENT);
            hasTouchEventCompleted = true;
            onActionMove = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setColorFilter(Color.TRANSPARENT);
        }
        // Always true, so this view receives the whole gesture.
        return true;
    }
}
