/*
 * Runs the main converter screen, where an amount typed on a number keyboard is converted into
 * each of the user's saved currencies. reloadData reads every stored MyCurrencyModel row: the
 * first becomes topMyCurrencyModel, the currency of the typed amount, shown in the input fragment,
 * and the rest are reversed into myCurrencyModels. That same list object backs CurrencyAdapter, so
 * changes made through the adapter show up in the activity's checks. Gestures on the pull-down
 * list open the add screen, reorder currencies, delete a row, or swap a row with the top currency,
 * each writing to the database. Keyboard events refresh the converted values and animate the
 * list's bottom padding.
 */
package example.com.exchanger.Activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import example.com.exchanger.Base.OrmLiteBaseFragmentActivity;
import example.com.exchanger.Custom.PriceTextView;
import example.com.exchanger.Custom.PullDownView.ECListView;
import example.com.exchanger.Custom.PullDownView.ECListViewListener;
import example.com.exchanger.Custom.TextViewWithFont;
import example.com.exchanger.Fragments.InputFragment;
import example.com.exchanger.Fragments.KeyboardFragment;
import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.CurrencyModel;
import example.com.exchanger.model.MyCurrencyModel;
import example.com.exchanger.service.ExchangerRestClientRates;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class MainActivity extends OrmLiteBaseFragmentActivity implements KeyboardFragment.NumberKeyboardListener, InputFragment.InputFragmentListener {

    /**
     * Fallback banner height of 50dp in pixels, used while the AdView has no measured height yet.
     */
    private static int GOOGLE_ADMOB_BANNER_HEIGHT = Utils.dpToPx(50);
    private InputFragment inputFragment;
    private KeyboardFragment keyboardFragment;
    private RelativeLayout introductionView;
    private TextViewWithFont introductionTextView;
    private TextViewWithFont introductionDesTextView;
    private ECListView pullDownView;
    private CurrencyAdapter currencyAdapter;
    /**
     * Bottom padding the list returns to for the current keyboard status; keyboardOnMoving
     * measures drag offsets from this value.
     */
    private int listViewLastPaddingBottom;
    /**
     * The currency of the typed amount; it is taken out of the adapter's list, so it never appears
     * as a row.
     */
    private MyCurrencyModel topMyCurrencyModel;
    private AdView mAdView;
    /**
     * Shared by reference with currencyAdapter, so adapter removals change this list's size too.
     */
    private List<MyCurrencyModel> myCurrencyModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Init views
        introductionView = (RelativeLayout) findViewById(R.id.introduction_view);
        // instruction title text view
        introductionTextView = (TextViewWithFont) findViewById(R.id.introduction_text);
        // instruction description text view
        introductionDesTextView = (TextViewWithFont) findViewById(R.id.introduction_des_text);

        // Init pull down list view
        pullDownView = (ECListView) findViewById(R.id.ECListView);
        // Register listener to pull down list view
        pullDownView.setECListViewListener(new ECListViewListener() {
            @Override
            public void pullDownListViewOnMove(float translationY) {
                // Zero or negative offsets put the introduction back at rest, fully opaque.
                if (translationY > 0) {
                    // move the instruction view down
                    introductionView.setTranslationY(translationY);
                    // set alpha for instruction text
                    float alpha = 1.0f - (translationY / (pullDownView.getHeight() / 3.0f));
                    introductionTextView.setAlpha(alpha);
                    introductionDesTextView.setAlpha(alpha);
                } else {
                    introductionView.setTranslationY(0);
                    // set alpha for instruction text
                    introductionTextView.setAlpha(1.0f);
                    introductionDesTextView.setAlpha(1.0f);
                }
            }

            @Override
            public void pullDownListViewOnRelease() {
                // Reset instruction view to visible
                ObjectAnimator mover = ObjectAnimator.ofFloat(introductionView, "translationY", introductionView.getTranslationY(), 0);
                ObjectAnimator intro1Animator = ObjectAnimator.ofFloat(introductionTextView, "alpha", introductionTextView.getAlpha(), 1);
                ObjectAnimator intro2Animator = ObjectAnimator.ofFloat(introductionDesTextView, "alpha", introductionDesTextView.getAlpha(), 1);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(mover, intro1Animator, intro2Animator);
                set.setDuration(350).start();
            }

            @Override
            public void onListViewPulledDown() {
                // Start the add exchange view
                Intent intent = new Intent("example.com.exchanger.Activities.AddExchangeActivity");
                startActivity(intent);
            }

            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void drop(final int from, final int to) {

                getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("[MainActivity] Remove currency")
                        .build());

                try {

                    // All row updates run in one transaction, so a failing update rolls back the
                    // whole database reordering.
                    TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            if (from > to) {
                                // Backup currency id
                                CurrencyModel bkCurrency = currencyAdapter.getItem(from).getCurrency();

                                // Swap currency from to currency to
                                for (int i = from; i >= to; i--) {

                                    // The bound check stops the shift at to, whose slot is filled
                                    // from the backup afterwards.
                                    if (i - 1 >= to) {
                                        MyCurrencyModel myCurrencyModel = currencyAdapter.getItem(i);
                                        myCurrencyModel.setCurrency(currencyAdapter.getItem(i - 1).getCurrency());
                                        getHelper().getMyCurrencyDao().update(currencyAdapter.getItem(i));
                                    }
                                }

                                currencyAdapter.getItem(to).setCurrency(bkCurrency);
                                getHelper().getMyCurrencyDao().update(currencyAdapter.getItem(to));

                            } else if (from < to) {
                                // Backup currency id
                                CurrencyModel bkCurrency = currencyAdapter.getItem(from).getCurrency();
                                // Swap currency
                                for (int i = from; i <= to; i++) {

                                    // Forward case, e.g. [A,B,C] with from=0 and to=2: row 0 takes
                                    // B, row 1 takes C, then row 2 takes the backed-up A, giving
                                    // [B,C,A].
                                    if (i + 1 <= to) {
                                        MyCurrencyModel myCurrencyModel = currencyAdapter.getItem(i);
                                        myCurrencyModel.setCurrency(currencyAdapter.getItem(i + 1).getCurrency());
                                        getHelper().getMyCurrencyDao().update(currencyAdapter.getItem(i));
                                    }
                                }

                                currencyAdapter.getItem(to).setCurrency(bkCurrency);
                                getHelper().getMyCurrencyDao().update(currencyAdapter.getItem(to));
                            }

                            return null;
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Refresh the adapter
                currencyAdapter.notifyDataSetChanged();
            }

            @Override
            public void remove(int position) {

                // Refresh (remove) item
                MyCurrencyModel myCurrencyModel = currencyAdapter.getItem(position);

                try {
                    Dao<MyCurrencyModel, String> myCurrencyDao = getHelper().getMyCurrencyDao();
                    myCurrencyDao.delete(myCurrencyModel);

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Removes the model from the shared list and redraws the rows.
                currencyAdapter.remove(myCurrencyModel);

                // Hide or show the instruction view
                if (myCurrencyModels.size() != 0) {
                    introductionView.setVisibility(View.GONE);
                } else {
                    introductionView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("[MainActivity] Swap currency")
                        .build());

                // Swap currency between top model and selected row
                try {

                    TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            // The old top currency is kept here before it is overwritten, so it
                            // can be handed to the tapped row.
                            CurrencyModel currencyModel = topMyCurrencyModel.getCurrency();
                            topMyCurrencyModel.setCurrency(myCurrencyModels.get(position).getCurrency());
                            // Set the top currency to the selected row
                            myCurrencyModels.get(position).setCurrency(currencyModel);

                            getHelper().getMyCurrencyDao().update(topMyCurrencyModel);
                            getHelper().getMyCurrencyDao().update(myCurrencyModels.get(position));

                            return null;
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                reloadDataFromInputFragment(topMyCurrencyModel);
                currencyAdapter.notifyDataSetChanged();
            }
        });

        // Init keyboard fragment
        keyboardFragment = (KeyboardFragment) getSupportFragmentManager().findFragmentById(R.id.keyboard);
        keyboardFragment.setListener(this);
        View keyBoardView = keyboardFragment.getView();
        // Measure view to get height
        keyBoardView.measure(0, 0);
        // NOTE: For Google AdMob
        listViewLastPaddingBottom = keyBoardView.getMeasuredHeight() + getHeightGoogleAdmobBanner();

        // Add padding to the list view
        pullDownView.setPadding(0, 0, 0, listViewLastPaddingBottom);
        // Init input fragment
        inputFragment = (InputFragment) getSupportFragmentManager().findFragmentById(R.id.inputFragment);
        inputFragment.setListener(this);
        // Restores the last typed amount, which keyboardPressed and onDestroy store.
        inputFragment.setCurrency(Utils.getInputCurrency(this));

        // Handle tutorial
        if (Utils.getTutorialStatus(this) == -1) {
            Intent intent = new Intent("example.com.exchanger.Activities.IntroductionActivity");
            startActivityForResult(intent, 0);
        } else {
            // Update currencies from internet
            handleUpdateCurrency();
        }
    }

    /**
     * Prefers the AdView's real height; a height of 0, as before layout, falls back to the 50dp
     * default.
     */
    private int getHeightGoogleAdmobBanner() {
        int height = GOOGLE_ADMOB_BANNER_HEIGHT;
        if (mAdView != null) {
            height = mAdView.getHeight();
            if(height == 0) {
                height = GOOGLE_ADMOB_BANNER_HEIGHT;
            }
        }
        return height;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Update currencies from internet
        handleUpdateCurrency();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, e.g. from the add screen, so newly stored
        // currencies are listed.
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.setInputCurrency(this, inputFragment.getCurrency());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Get latest currencies data
     */
    private void handleUpdateCurrency() {
        ExchangerRestClientRates exchangerRestClientRates;
        try {
            // When new rates arrive the rows are read again from the database, so they are
            // recomputed with the stored rates.
            exchangerRestClientRates = new ExchangerRestClientRates(new ExchangerRestClientRates.ExchangerRestClientListener() {
                @Override
                public void onUpdateCurrencyFinished() {
                    // Reload the rows with the new rates
                    reloadData();
                }
            });
            exchangerRestClientRates.updateRates(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Show currency image, currency unit text view when change top currency model
     */
    private void reloadDataFromInputFragment(MyCurrencyModel myCurrencyModel) {
        // get ic currency row
        String flagNamed = "ic_currency_" + myCurrencyModel.getCurrency().getCurrencyId().toLowerCase();
        inputFragment.setCurrencyImageViewResource(Utils.getImageId(MainActivity.this, flagNamed));
        inputFragment.setCurrencyUnitValue(myCurrencyModel.getCurrency().getCurrencyId());
    }

    /**
     * Reload all currencies of current user and hide or show introduction text
     */
    private void reloadData() {
        if (pullDownView != null) {

            Dao<MyCurrencyModel, String> myCurrencyDao = getHelper().getMyCurrencyDao();

            try {
                List<MyCurrencyModel> myCurrencyModels = myCurrencyDao.queryForAll();

                if (myCurrencyModels == null || myCurrencyModels.size() == 0) {
                    // show the instruction view
                    this.myCurrencyModels = new ArrayList<>();
                    currencyAdapter = new CurrencyAdapter(this, this.myCurrencyModels);
                    pullDownView.setAdapter(currencyAdapter);
                    introductionView.setVisibility(View.VISIBLE);

                } else {
                    // Get the first model - is the top model
                    topMyCurrencyModel = myCurrencyModels.get(0);
                    reloadDataFromInputFragment(topMyCurrencyModel);
                    // Taking the top model out keeps it from being listed twice; the reversal sets
                    // the order of the remaining rows.
                    myCurrencyModels.remove(topMyCurrencyModel);
                    // Reverse my currency list
                    Collections.reverse(myCurrencyModels);
                    this.myCurrencyModels = myCurrencyModels;
                    // Init custom adapter
                    currencyAdapter = new CurrencyAdapter(this, myCurrencyModels);
                    pullDownView.setAdapter(currencyAdapter);

                    // Hide or show introduction text
                    if (myCurrencyModels.size() != 0) {
                        introductionView.setVisibility(View.GONE);
                    } else {
                        introductionView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();

                // On a query failure the list is reset to empty and the introduction is shown.
                this.myCurrencyModels = new ArrayList<>();
                // Init custom adapter
                currencyAdapter = new CurrencyAdapter(this, this.myCurrencyModels);

                // show the instruction view
                introductionView.setVisibility(View.VISIBLE);
            }
        } else {
            this.myCurrencyModels = new ArrayList<>();
            currencyAdapter = new CurrencyAdapter(this, this.myCurrencyModels);

            // show the instruction view
            introductionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void keyboardPressed(String title) {
        // Each key press appends its title to the input. The amount is saved at once, and the rows
        // are redrawn with the new converted values.
        inputFragment.appendInputTag(title);
        // Save input currency
        Utils.setInputCurrency(this, inputFragment.getCurrency());
        // reload currency adapter
        currencyAdapter.notifyDataSetChanged();
    }

    @Override
    public void keyboardOnMoving(float translationY) {
        // While the keyboard is dragged, the padding shrinks by the drag distance, e.g. 600 with a
        // drag of 200 gives 400.
        pullDownView.setPadding(0, 0, 0, listViewLastPaddingBottom - Math.round(translationY));
    }

    @Override
    public void keyboardOnStatus(int status) {

        int lastPaddingBottom = listViewLastPaddingBottom;
        switch (status) {
            case 0:
                lastPaddingBottom = keyboardFragment.getView().getMeasuredHeight() / 4;
                lastPaddingBottom = lastPaddingBottom + getHeightGoogleAdmobBanner();
                break;
            case 1:
                lastPaddingBottom = keyboardFragment.getView().getMeasuredHeight();
                lastPaddingBottom = lastPaddingBottom + getHeightGoogleAdmobBanner();
                break;
        }

        listViewLastPaddingBottom = lastPaddingBottom;
        ValueAnimator animator = ValueAnimator.ofInt(pullDownView.getPaddingBottom(), lastPaddingBottom);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt yields Integer values, read here through their string form.
                pullDownView.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    // Inner class
    private class CurrencyAdapter extends BaseAdapter {
        List<MyCurrencyModel> myCurrencyModels = null;
        Context context = null;


        public CurrencyAdapter(MainActivity mainActivity, List<MyCurrencyModel> myCurrencyModels) {
            this.context = mainActivity;
            this.myCurrencyModels = myCurrencyModels;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void remove(MyCurrencyModel item) {
            myCurrencyModels.remove(item);
            notifyDataSetChanged();
        }

        public void insert(MyCurrencyModel item, int to) {
            myCurrencyModels.add(to, item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myCurrencyModels.size();
        }

        @Override
        public MyCurrencyModel getItem(int position) {
            // A position past the end yields null instead of throwing.
            return getCount() > position ? myCurrencyModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow row order, not currency identity.
            return position;
        }

        private LayoutInflater inflater = null;

        class ViewHolder {
            ImageView currencyImageView;
            TextView currencyUnitTv;
            PriceTextView currencyConvertedValueTv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ViewHolder viewHolder;

            // A recycled row reuses its tagged ViewHolder; a new row is inflated only when none is
            // offered.
            if (convertView == null) {
                rowView = this.inflater.inflate(R.layout.currency_cell_style1, null);
                viewHolder = new ViewHolder();
                viewHolder.currencyImageView = (ImageView) rowView.findViewById(R.id.currencyImageView);
                viewHolder.currencyUnitTv = (TextView) rowView.findViewById(R.id.currencyUnit);
                viewHolder.currencyConvertedValueTv = (PriceTextView) rowView.findViewById(R.id.currencyConvertedValue);
                viewHolder.currencyConvertedValueTv.setMinTextSize(0);
                // Store viewholder to do not have do the findViewByID call
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }


            MyCurrencyModel myCurrencyModel = getItem(position);

            // Set currency image
            String flagNamed = "ic_currency_" + myCurrencyModel.getCurrency().getCurrencyId().toLowerCase();
            viewHolder.currencyImageView.setImageResource(Utils.getImageId(context, flagNamed));
            // set unit currency text
            viewHolder.currencyUnitTv.setText(myCurrencyModel.getCurrency().getCurrencyId());

            // Calc convert value relative to the top model
            double converedResult = Double.parseDouble(inputFragment.getCurrency()) * (myCurrencyModel.getCurrency().getRate().getRate() / topMyCurrencyModel.getCurrency().getRate().getRate());
            // Locale.US guarantees a '.' decimal separator, which the split below depends on.
            String currencyValue = String.format(Locale.US, "%.2f", converedResult);
            // Check if contain float number
            String[] split = currencyValue.split("\\.");
            // Drops a zero fraction, so "15.00" shows as "15" while "15.50" stays unchanged.
            if (split.length == 2 && Integer.parseInt(split[1]) == 0) {
                currencyValue = split[0];
            }
            viewHolder.currencyConvertedValueTv.setPriceText(currencyValue);

            return rowView;
        }
    }

    @Override
    public void onChange(String text) {
        currencyAdapter.notifyDataSetChanged();
    }
}
