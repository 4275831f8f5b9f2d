/*
 * A font-aware button that reports touch gestures to a listener and tells a tap from a drag by how
 * far the finger has moved on screen since it went down. setOnDraggableListener installs a touch
 * listener that records the down position and calls onDrag for moves beyond the system touch slop.
 * On release or cancel it reports onCancel if the finger ended beyond the slop, else
 * onTouchUpInside. The public onDraggable flag records whether a drag was seen in the current
 * gesture.
 */
package example.com.exchanger.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import example.com.exchanger.Utils.Utils;

public class DraggableButton extends ButtonWithFont {

    public interface DraggableButtonListener {
        void onTouchDown(DraggableButton btn, MotionEvent event);
        void onTouchUpInside(DraggableButton btn, MotionEvent event);
        void onCancel(DraggableButton btn, MotionEvent event);
        void onDrag(DraggableButton btn, MotionEvent event);
    }

    private DraggableButtonListener onDraggableListener;
    /**
     * Reset to false on each down and set true once a move passes the slop; it also decides
     * whether move events are consumed.
     */
    public boolean onDraggable = false;
    /**
     * Raw screen coordinates of the down point, which stay comparable even if the button itself
     * moves during the drag.
     */
    float lastRawX, lastRawY;

    public DraggableButton(final Context context) {
        super(context);
    }

    public DraggableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableButton(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    public void setOnDraggableListener(final DraggableButtonListener l) {
        this.onDraggableListener = l;
        // Each call replaces any touch listener previously set on this button.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (onDraggableListener != null) {
                    int action = event.getAction();
                    // ACTION_MASK strips the pointer-index bits so multi-touch actions compare
                    // against the base constants.
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            onDraggableListener.onTouchDown(DraggableButton.this, event);
                            onDraggable = false;
                            // Returning true on down keeps the rest of the gesture coming to this
                            // listener.
                            return result;
                        case MotionEvent.ACTION_MOVE: {
                            float dx = event.getRawX() - lastRawX;
                            float dy = event.getRawY() - lastRawY;
                            double distance = Math.hypot(dx, dy);
                            // Distance is measured from the down point, not the previous move:
                            // with a slop of 8 px, moving 6 px right and 6 px down gives about
                            // 8.49 and counts as a drag.
                            if (distance > Utils.viewConfiguration.getScaledTouchSlop()) {
                                onDraggableListener.onDrag(DraggableButton.this, event);
                                onDraggable = true;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        // Cancel shares the up handling, so a cancelled gesture that stayed within
                        // the slop still reports onTouchUpInside.
                        case MotionEvent.ACTION_CANCEL: {
                            float dx = event.getRawX() - lastRawX;
                            float dy = event.getRawY() - lastRawY;
                            double distance = Math.hypot(dx, dy);
                            if (distance > Utils.viewConfiguration.getScaledTouchSlop()) {
                                onDraggableListener.onCancel(DraggableButton.this, event);
                            } else {
                                setPressed(true);
                                onDraggableListener.onTouchUpInside(DraggableButton.this, event);
                            }
                            // Returning false hands the up or cancel event on to the button's own
                            // onTouchEvent.
                            return false;
                        }
                        default:
                            break;
                    }
                    // Moves are consumed only after a drag has been detected; before that they
                    // fall through to onTouchEvent.
                    result = onDraggable;
                } else {
                    // With a null listener the button reports nothing and behaves as an ordinary
                    // button.
                    result = false;
                }
                return result;
            }
        });
    }

}
