/*
 * Number keypad whose keys are draggable buttons tagged "0" to "9", "." and "<<". A tap sends the
 * key's tag to the listener, but only while the keypad is shown. Dragging any key moves the whole
 * keypad down, never above its resting place, and reports each offset. On release after a drag,
 * the keypad either slides down to leave a quarter visible or slides back, depending on how far it
 * moved. `keyboardStatus` changes only when the slide ends, while the listener hears the new
 * status when it starts.
 */
package example.com.exchanger.Fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import example.com.exchanger.Custom.DraggableButton;
import example.com.exchanger.R;

public class KeyboardFragment extends Fragment implements DraggableButton.DraggableButtonListener {
    final static String ARG_POSITION = "position";
    /**
     * Kept across state saves and restored in `onCreateView`.
     */
    int mCurrentPosition = -1;

    DraggableButton mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtnDot, mBtnDel;
    float mLastTouchY = 0.0f;
    float mLastViewTranslationY = 0.0f;
    /**
     * 1 while shown, 0 while hidden; it changes only when a slide animation ends.
     */
    public int keyboardStatus = 1;
    private NumberKeyboardListener listener;
    /**
     * Last translation accepted during the current drag; it is reused when a move would go above
     * 0.
     */
    private float saveCurrentTranslationY = 0.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        return inflater.inflate(R.layout.fragment_keyboard, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tags are what `onTouchUpInside` forwards as the key value.
        mBtn0 = (DraggableButton) getView().findViewById(R.id.btn0);
        mBtn0.setOnDraggableListener(this);
        mBtn0.setTag("0");
        mBtn1 = (DraggableButton) getView().findViewById(R.id.btn1);
        mBtn1.setOnDraggableListener(this);
        mBtn1.setTag("1");
        mBtn2 = (DraggableButton) getView().findViewById(R.id.btn2);
        mBtn2.setOnDraggableListener(this);
        mBtn2.setTag("2");
        mBtn3 = (DraggableButton) getView().findViewById(R.id.btn3);
        mBtn3.setOnDraggableListener(this);
        mBtn3.setTag("3");
        mBtn4 = (DraggableButton) getView().findViewById(R.id.btn4);
        mBtn4.setOnDraggableListener(this);
        mBtn4.setTag("4");
        mBtn5 = (DraggableButton) getView().findViewById(R.id.btn5);
        mBtn5.setOnDraggableListener(this);
        mBtn5.setTag("5");
        mBtn6 = (DraggableButton) getView().findViewById(R.id.btn6);
        mBtn6.setOnDraggableListener(this);
        mBtn6.setTag("6");
        mBtn7 = (DraggableButton) getView().findViewById(R.id.btn7);
        mBtn7.setOnDraggableListener(this);
        mBtn7.setTag("7");
        mBtn8 = (DraggableButton) getView().findViewById(R.id.btn8);
        mBtn8.setOnDraggableListener(this);
        mBtn8.setTag("8");
        mBtn9 = (DraggableButton) getView().findViewById(R.id.btn9);
        mBtn9.setOnDraggableListener(this);
        mBtn9.setTag("9");
        mBtnDot = (DraggableButton) getView().findViewById(R.id.btnDot);
        mBtnDot.setOnDraggableListener(this);
        mBtnDot.setTag(".");
        mBtnDel = (DraggableButton) getView().findViewById(R.id.btnBack);
        mBtnDel.setOnDraggableListener(this);
        mBtnDel.setTag("<<");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    @Override
    public void onTouchDown(DraggableButton v, MotionEvent ev) {
        // Records the start point and offset for the drag; `onDrag` measures everything from
        // these.
        mLastTouchY = ev.getRawY();
        mLastViewTranslationY = getView().getTranslationY();
        saveCurrentTranslationY = mLastViewTranslationY;
    }

    @Override
    public void onCancel(DraggableButton v, MotionEvent ev) {
        View view = getView();
        if (view == null) return;
        // Only a release that ended a drag moves the keypad.
        if (!v.onDraggable) return;
        // Dragged down more than a third of the height hides the keypad, so with height 300 an
        // offset above 100 hides it; otherwise it slides back.
        if (view.getTranslationY() > view.getHeight() / 3f) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    @Override
    public void onDrag(DraggableButton v, MotionEvent ev) {
        float y = ev.getRawY();
        // Measured from touch-down, not from the previous move, so the listener gets the total
        // drag.
        float dy = y - mLastTouchY;
        // Would rise above the resting place; keep the last valid offset. If the start offset is
        // 0, touch at 500 then move to 480 gives dy -20 and leaves the view in place. The listener
        // then gets the saved offset minus the start offset.
        if (mLastViewTranslationY + dy < 0) {
            getView().setTranslationY(saveCurrentTranslationY);
            if (listener != null) {
                listener.keyboardOnMoving(saveCurrentTranslationY - mLastViewTranslationY);
            }
        } else {
            saveCurrentTranslationY = mLastViewTranslationY + dy;
            getView().setTranslationY(saveCurrentTranslationY);
            if (listener != null) {
                listener.keyboardOnMoving(dy);
            }
        }
    }

    @Override
    public void onTouchUpInside(DraggableButton v, MotionEvent ev) {
        String tag = (String) v.getTag();
        // Taps are dropped while hidden or before a show slide has ended.
        if (listener != null && keyboardStatus == 1) {
            listener.keyboardPressed(tag);
        }
    }

    public void hideKeyboard() {
        final View view = getView();
        // Leaves a quarter showing; with integer division, height 402 gives 402 - 100 = 302.
        final float yto = view.getHeight() - view.getHeight() / 4;
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), yto);
        mover.setDuration(350);
        mover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    // Listener is told at the start of the slide, before `keyboardStatus` changes.
                    listener.keyboardOnStatus(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                keyboardStatus = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mover.start();
    }

    public void showKeyboard() {
        final View view = getView();
        final float yto = 0;
        ObjectAnimator mover = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), yto);
        mover.setDuration(350);
        mover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.keyboardOnStatus(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                keyboardStatus = 1;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mover.start();
    }

    public void setListener(NumberKeyboardListener listener) {
        this.listener = listener;
    }


    public interface NumberKeyboardListener {
        void keyboardOnStatus(int status);

        void keyboardPressed(String tag);

        void keyboardOnMoving(float dy);
    }
}
