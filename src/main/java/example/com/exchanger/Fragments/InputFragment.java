/*
 * Shows the amount being typed in a price text view and edits it from keypad tags and horizontal
 * swipes. `mCurrency` holds the full amount and `splitIndexCurrency` says how many of its leading
 * characters are on screen. A swipe right removes the last shown character with a fading copy of
 * it, and a swipe left brings back the next stored one. `appendInputTag` first rebuilds
 * `mCurrency` from the displayed text, so characters swiped away are lost once a key is pressed.
 * The listener hears only about swipe edits, not key edits.
 */
package example.com.exchanger.Fragments;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import example.com.exchanger.Custom.AnimateTextView;
import example.com.exchanger.Custom.AutoResizeTextView;
import example.com.exchanger.Custom.PriceTextView;
import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;

public class InputFragment extends Fragment implements AutoResizeTextView.AutoResizeTextViewListener {

    /**
     * Input is refused only once the stored amount is longer than this, so it can still grow to
     * 101 characters.
     */
    private static final int MAX_INPUT_LENGHT = 100;
    /**
     * Horizontal travel, in pixels, that a drag must exceed before it counts as one swipe step.
     */
    private static final int SENSITIVE = Utils.dpToPx(15);
    private static final int ACTION_MOVE_LEFT = -1;
    private static final int ACTION_MOVE_RIGHT = 1;
    private ImageView currencyImageView;
    private TextView currencyUnit;
    private PriceTextView currencyInputText;
    private RelativeLayout layout;
    /**
     * Raw X of the touch-down or of the last point that triggered a swipe step.
     */
    private float mLastTouchX = 0.0f;
    /**
     * Count of leading characters of `mCurrency` now displayed; left swipes raise it and right
     * swipes lower it.
     */
    private int splitIndexCurrency = 0;
    /**
     * Full amount; swipes display a prefix of it, so a character hidden by a right swipe can
     * return on a left swipe.
     */
    private String mCurrency;
    private InputFragmentListener listener;
    /**
     * While true, digit keys are ignored; the dot key does not check it.
     */
    private boolean cancelInputText = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input, container, false);
        currencyImageView = (ImageView) v.findViewById(R.id.currencyImageView);
        currencyUnit = (TextView) v.findViewById(R.id.currencyUnit);
        currencyInputText = (PriceTextView) v.findViewById(R.id.currencyInputText);
        currencyInputText.setAutoResizeTextViewListenerListener(this);
        layout = (RelativeLayout) v.findViewById(R.id.layout);

        return v;
    }

    public void setCurrencyImageViewResource(int resId) {
        if (currencyImageView != null) {
            currencyImageView.setImageResource(resId);
        }
    }

    public void setCurrencyUnitValue(String text) {
        if (currencyUnit != null) {
            currencyUnit.setText(text);
        }
    }

    public void setListener(InputFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Overlays a copy of the removed text at the input's right edge, in the same colour and size,
     * and starts its 300 ms animation. Returns the text's measured pixel width so the caller can
     * shift the input by that amount.
     */
    public int deleteText(String text) {

        RelativeLayout.LayoutParams deletedInputTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deletedInputTextParams.addRule(RelativeLayout.CENTER_VERTICAL, layout.getId());
        deletedInputTextParams.addRule(RelativeLayout.ALIGN_RIGHT, currencyInputText.getId());


        AnimateTextView deletedInputText = new AnimateTextView(layout.getContext(), null);
        deletedInputText.setText(text);
        deletedInputText.setTextColor(currencyInputText.getTextColors());
        deletedInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currencyInputText.getTextSize());

        layout.addView(deletedInputText, deletedInputTextParams);
        deletedInputText.setAnimationDuration(300);
        deletedInputText.startAnimation();
        Rect rect = Utils.getTextSize(getActivity(), text, currencyInputText.getTextSize());
        return rect.width();
    }

    /**
     * Stores the resize view's flag for `appendInputTag` to check.
     */
    @Override
    public void didInRangeMinTextSize(AutoResizeTextView tv, boolean cancelInput, float dy) {
        cancelInputText = cancelInput;
    }


    public interface InputFragmentListener {
        void onChange(String text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set up on each start because it needs the inflated view; down, move and up events are
        // consumed.
        getView().findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mLastTouchX = event.getRawX();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Each time the finger passes the threshold, one step runs and the
                        // reference point moves. A 45 dp drag therefore gives about three steps.
                        if (Math.abs(event.getRawX() - mLastTouchX) > SENSITIVE) {
                            if (event.getRawX() < mLastTouchX) {
                                splitString(ACTION_MOVE_LEFT);
                            } else if (event.getRawX() > mLastTouchX) {
                                splitString(ACTION_MOVE_RIGHT);
                            }
                            mLastTouchX = event.getRawX();
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                        return true;

                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * A non-null amount is stored and shown whole, with the split index at its end.
     */
    public void setCurrency(String mCurrency) {
        if (mCurrency != null) {
            this.mCurrency = mCurrency;
            splitIndexCurrency = mCurrency.length();
            handleCurrency(mCurrency);
        } else {
            this.mCurrency = "0";
            splitIndexCurrency = 0;
            handleCurrency(mCurrency);
        }
    }

    public String getCurrency() {
        // Text as displayed, without surrounding spaces; its length is compared with `mCurrency`
        // to know whether anything is hidden.
        return currencyInputText.getPriceText().trim();
    }

    private void splitString(int status) {
        String text = getCurrency();
        switch (status) {
            case ACTION_MOVE_LEFT:
                // When the whole amount is already shown, the display is reset to it. Otherwise
                // one more stored character is revealed.
                if (text.length() == mCurrency.length()) {
                    handleCurrency(mCurrency);
                    splitIndexCurrency = mCurrency.length();
                } else {
                    splitIndexCurrency++;
                    handleCurrency(mCurrency.substring(0, splitIndexCurrency));
                }
                break;

            case ACTION_MOVE_RIGHT:
                // With at most one character left, the display becomes "0". A lone non-zero digit
                // is animated away first, while a lone "0" is not.
                if (text.length() == 0 || text.length() == 1) {
                    if (text.length() == 1 && !text.equals("0")) {
                        deleteText(text.substring(text.length() - 1, text.length()));
                    }
                    handleCurrency("0");
                    splitIndexCurrency = 0;
                } else {
                    //delete 1 char
                    splitIndexCurrency--;
                    int width = deleteText(text.substring(text.length() - 1, text.length()));
                    // Shifts the input left by the removed width; the step below animates it back
                    // to 0.
                    currencyInputText.setTranslationX(-width);
                    handleCurrency(mCurrency.substring(0, splitIndexCurrency));
                }

                break;
        }

        // Animates any offset set above back to zero.
        if (currencyInputText.getTranslationX() != 0) {
            ObjectAnimator.ofFloat(currencyInputText, "translationX", currencyInputText.getTranslationX(), 0).start();
        }

        // Receives the displayed text untrimmed.
        if (listener != null) {
            listener.onChange(currencyInputText.getPriceText());
        }
    }

    public void appendInputTag(String tag) {
        // Rebuilds the stored amount from the display through `Utils.priceToString`. Resetting the
        // offset drops any swipe shift still in progress.
        mCurrency = Utils.priceToString(getCurrency());
        currencyInputText.setTranslationX(0);
        switch (tag) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":


                if (mCurrency.length() > MAX_INPUT_LENGHT || cancelInputText) {
                    break;
                }
                // A lone "0" or an empty amount is replaced rather than extended. For example, "0"
                // plus "5" gives "5", while "12" plus "5" gives "125".
                if (mCurrency.length() == 0 || (mCurrency.length() == 1 && mCurrency.equals("0"))) {

                    mCurrency = tag;
                } else {
                    mCurrency = mCurrency.concat(tag);
                }

                splitIndexCurrency = mCurrency.length();
                handleCurrency(mCurrency);

                break;


            case ".":
                if (mCurrency.length() > MAX_INPUT_LENGHT) {
                    break;
                }
                // At most one decimal point is allowed.
                if (mCurrency.contains(tag)) {
                    break;
                }

                // A dot typed on "0" or on an empty amount gives "0.".
                if (mCurrency.length() == 0 || (mCurrency.length() == 1 && mCurrency.equals("0"))) {
                    mCurrency = "0".concat(tag);
                } else {
                    mCurrency = mCurrency.concat(tag);
                }

                splitIndexCurrency = mCurrency.length();


                handleCurrency(mCurrency);

                break;

            case "<<":
                // Backspace reuses the right-swipe step, then stores the shortened display as the
                // full amount. A later left swipe therefore cannot restore the deleted character.
                splitString(ACTION_MOVE_RIGHT);
                mCurrency = getCurrency();
                splitIndexCurrency = mCurrency.length();
                break;

        }

    }


    private void handleCurrency(String currency) {
        currencyInputText.setPriceText(currency);
    }
}
