/*
 * A text view that plays a one-shot fly-away animation and then removes itself from its parent.
 * startAnimation chains two phases one after the other: first the view rises and spins, then it
 * drops back, finishes a full turn and fades out. When the whole sequence ends the view detaches
 * itself, so it must still sit inside a ViewGroup by then.
 */
package example.com.exchanger.Custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import example.com.exchanger.Utils.Utils;

public class AnimateTextView extends TextViewWithFont {

    private static final int MIN_ROTATION = -300;
    /**
     * Negative translationY moves the view upward, so phase one lifts the text above its resting
     * place.
     */
    private static final int MIN_TRANSLATION_Y = Utils.dpToPx(-35);
    private static final int MIN_PADDING_LEFT = Utils.dpToPx(0);

    /**
     * Default phase length in milliseconds; startAnimation reads it when building the animators,
     * so setAnimationDuration only affects animations started afterwards.
     */
    private int animationDuration = 350;

    public AnimateTextView(Context context) {
        super(context);
    }

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimateTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void startAnimation() {
        final ObjectAnimator moverAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, MIN_TRANSLATION_Y);
        moverAnimator.setDuration(animationDuration);
        final ObjectAnimator rotationAnimator1 = ObjectAnimator.ofFloat(this, "rotation", 0, MIN_ROTATION);
        // Rotation runs 1.2 times the base duration, e.g. 350 ms gives 420 ms, so the first set
        // ends only when the spin ends, after the rise has already stopped.
        rotationAnimator1.setDuration(Math.round(1.2f*animationDuration));

        final AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(moverAnimator, rotationAnimator1);

        // Starts from the translationX at call time, so an existing horizontal offset is kept.
        final ObjectAnimator moveLeftAnimator = ObjectAnimator.ofFloat(this, "translationX", this.getTranslationX(), this.getTranslationX() + MIN_PADDING_LEFT);
        final ObjectAnimator moveDownAnimator = ObjectAnimator.ofFloat(this, "translationY", MIN_TRANSLATION_Y, 0);
        // Continues from -300 to -360 degrees, completing one full turn so the text ends upright.
        final ObjectAnimator rotationAnimator2 = ObjectAnimator.ofFloat(this, "rotation", MIN_ROTATION, -360);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", this.getAlpha(), 0);

        final AnimatorSet animatorSet2 = new AnimatorSet();
        // A duration set on the AnimatorSet overrides each child's own duration, so all four
        // phase-two animators last animationDuration.
        animatorSet2.setDuration(animationDuration);
        animatorSet2.playTogether(moveLeftAnimator, moveDownAnimator, alphaAnimator, rotationAnimator2);

        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet1, animatorSet2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((ViewGroup)getParent()).removeView(AnimateTextView.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }
}
