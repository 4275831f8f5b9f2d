/*
 * A frame layout that stacks a hidden pull-down header (a plus icon above a hint text) behind a
 * SwipeListView and turns a long enough pull on the list into an add action. The list reports pull
 * distance, release, drag, drop, remove and item clicks through SwipeListViewListener. This class
 * moves and relabels the header while pulling, animates it away on release, and passes each event
 * on to an optional ECListViewListener. The status field carries the pull-or-release choice from
 * the last move to the end of the release animation, where onListViewPulledDown fires only if the
 * header was fully pulled out.
 */
package example.com.exchanger.Custom.PullDownView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import example.com.exchanger.Custom.TextViewWithFont;
import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;

public class ECListView extends FrameLayout implements SwipeListViewListener {

    public SwipeListView listView;
    private RelativeLayout layout;
    private ImageView plusImageView;
    private TextViewWithFont tv;
    /**
     * Optional outer listener; every forwarding call checks it for null first.
     */
    private ECListViewListener ECListViewListener;

    private static final int DEFAULT_ANIMATION_DURATION = 350;

    private static final int PULL_TO_ADD_STATUS = 0;
    private static final int RELEASE_TO_ADD_STATUS = 1;
    /**
     * Set on each pull move and read when the release animation ends; reset to PULL_TO_ADD_STATUS
     * afterwards so each pull starts fresh.
     */
    private int status = PULL_TO_ADD_STATUS;

    public ECListView(Context context) {
        super(context);
        init(context, null);
    }

    public ECListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ECListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ECListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // The header is built with the same attributes as this view.
        layout = new RelativeLayout(context, attrs);
        layout.setId(R.id.pull_down_layout_id);
        final RelativeLayout.LayoutParams pullDownToAddViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The header stays hidden until the first pull move makes it visible.
        layout.setVisibility(GONE);

        plusImageView = new ImageView(context);
        plusImageView.setId(R.id.pull_down_plus_image_view_id);
        RelativeLayout.LayoutParams plusImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plusImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, layout.getId());
        Bitmap bImage = BitmapFactory.decodeResource(getResources(), R.drawable.plus_icon);
        plusImageView.setImageBitmap(bImage);
        plusImageView.setPadding(0, 0, 0, 0);
        layout.addView(plusImageView, plusImageViewParams);

        tv = new TextViewWithFont(context, attrs);
        tv.setId(R.id.pull_down_plus_text_view_id);
        final RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, layout.getId());
        textViewParams.addRule(RelativeLayout.BELOW, plusImageView.getId());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(R.string.pull_to_add);
        tv.setTextColor(getResources().getColor(R.color.white_color));
        tv.setPadding(0, 0, 0, Utils.dpToPx(15));
        layout.addView(tv, textViewParams);

        // The header is added before the list, so the list, added later, is drawn over it in this
        // frame.
        addView(layout, pullDownToAddViewParams);

        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        listView = new SwipeListView(context, attrs);
        listView.setId(R.id.pull_down_list_view_id);
        listView.setBackgroundColor(getResources().getColor(R.color.background_color));
        listView.setSwipeListViewListener(this);
        // The list uses the same 350 ms as the header's release animation.
        listView.animationDuration = DEFAULT_ANIMATION_DURATION;
        addView(listView, params);
    }

    public void setAdapter(final ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setECListViewListener(final ECListViewListener ECListViewListener) {
        this.ECListViewListener = ECListViewListener;
    }

    @Override
    public void pullDownListViewOnMove(final float dy) {
        layout.setVisibility(VISIBLE);

        // Keeps the header's bottom edge at the pull distance: with a header 120 px tall, a 80 px
        // pull gives -40 (still partly hidden, pull state) and a 150 px pull gives 30 (fully
        // shown, release state).
        float pullDownDy = dy - layout.getHeight();
        layout.setTranslationY(pullDownDy);


        if (pullDownDy > 0) {
            tv.setText(R.string.release_to_add);
            status = RELEASE_TO_ADD_STATUS;
        } else {
            tv.setText(R.string.pull_to_add);
            status = PULL_TO_ADD_STATUS;
        }
        // The icon turns one degree per pixel pulled, so a 90 px pull shows it a quarter turn
        // round.
        plusImageView.setRotation(dy);

        if (ECListViewListener != null) {
            ECListViewListener.pullDownListViewOnMove(dy);
        }
    }

    @Override
    public void pullDownListViewOnRelease() {
        // Slides the header from where it is to minus its height, fully above the top, while
        // unwinding the icon back to zero degrees.
        final ObjectAnimator moverAnimator = ObjectAnimator.ofFloat(layout, "translationY", layout.getTranslationY(), -layout.getHeight());
        final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(plusImageView, "rotation", plusImageView.getRotation(), 0);
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(DEFAULT_ANIMATION_DURATION);
        set.playTogether(moverAnimator, rotationAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {

            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // The add callback depends on the status left by the last move, so releasing
                // before the header was fully out adds nothing.
                if (ECListViewListener != null && status == RELEASE_TO_ADD_STATUS) {
                    ECListViewListener.onListViewPulledDown();
                }
                // Hiding the header again after the slide keeps it out of the way until the next
                // pull.
                layout.setVisibility(GONE);
                status = PULL_TO_ADD_STATUS;
            }

            @Override
            public void onAnimationCancel(final Animator animator) {

            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        set.start();

        // This fires as the release animation starts, before onListViewPulledDown, which waits for
        // the animation to finish.
        if (ECListViewListener != null) {
            ECListViewListener.pullDownListViewOnRelease();
        }
    }

    /**
     * Drag, drop, remove and item clicks are passed straight through to the outer listener
     * unchanged.
     */
    @Override
    public void drag(final int from, final int to) {
        if (ECListViewListener != null) {
            ECListViewListener.drag(from, to);
        }
    }

    @Override
    public void drop(final int from, final int to) {
        if (ECListViewListener != null) {
            ECListViewListener.drop(from, to);
        }
    }

    @Override
    public void remove(final int position) {
        if (ECListViewListener != null) {
            ECListViewListener.remove(position);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (ECListViewListener != null) {
            ECListViewListener.onItemClick(parent, view, position, id);
        }
    }

}
