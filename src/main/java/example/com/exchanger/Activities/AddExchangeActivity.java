/*
 * Lets the user pick a currency from the application's loaded currency list and save it as a
 * MyCurrencyModel row through the ORMLite helper. Each edit of the search field is lowercased and
 * passed to the adapter's filter. The adapter keeps the full list and a filtered copy, and row
 * taps are resolved against that filtered copy. A tap on a currency that is already saved shows a
 * toast; otherwise the row is stored and the screen closes. Every button and row action also sends
 * an analytics event.
 */
package example.com.exchanger.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import example.com.exchanger.AnalyticsApplication.ExchangerApplication;
import example.com.exchanger.Base.OrmLiteBaseFragmentActivity;
import example.com.exchanger.Custom.TintableButton;
import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.CurrencyModel;
import example.com.exchanger.model.MyCurrencyModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is the single listener for both buttons and the list, so each button carries an
 * integer tag that onClick switches on.
 */
public class AddExchangeActivity extends OrmLiteBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tag values only need to differ from each other; onClick casts every clicked view's tag to
     * Integer, so any view given this listener must carry one.
     */
    private static final int BACK_BUTTON_TAG    = 1000;
    private static final int CLEAR_TEXT_BUTTON_TAG = 1001;

    private EditText        searchTf            = null;
    private TextView        notFoundTv          = null;

    private CurrencyAdapter currencyAdapter     = null;

    private TintableButton  clearTextButton     = null;

    private List<CurrencyModel> currencies      = null;

    private ListView        listView            = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exchange);

        // Banner add
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The views are looked up before the text watcher and the adapter are attached, because
        // both use these fields.
        searchTf = (EditText) findViewById(R.id.searchTextField);
        clearTextButton = (TintableButton) findViewById(R.id.clearTextButton);
        clearTextButton.setTag(CLEAR_TEXT_BUTTON_TAG);
        clearTextButton.setOnClickListener(this);

        notFoundTv = (TextView) findViewById(R.id.notFoundTextView);

        TintableButton backButton = (TintableButton) findViewById(R.id.backButton);
        backButton.setTag(BACK_BUTTON_TAG);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.currencyListView);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.light_gray_color)));
        listView.setDividerHeight(2);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        listView.setOnItemClickListener(this);

        searchTf.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing here is repeated in filter; an empty string hides the clear button
                // and restores the full list.
                String text = searchTf.getText().toString().toLowerCase();
                clearTextButton.setVisibility(text.length() != 0 ? View.VISIBLE : View.GONE);
                // The watcher can fire before the adapter is built later in onCreate, so a null
                // adapter is skipped.
                if (currencyAdapter != null) {
                    currencyAdapter.filter(text);
                }
            }
        });

        ExchangerApplication application = (ExchangerApplication)getApplication();
        currencies = application.getCurrencyModels();
        // If the application has no loaded list, an empty one is used, so the adapter's count is 0
        // and the not-found label shows.
        if (currencies == null) {
            currencies = new ArrayList<>();
        }

        currencyAdapter = new CurrencyAdapter(this, currencies);
        listView.setAdapter(currencyAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        getmTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("[AddEchangerActivity] Select currency")
                .build());

        //
        // validation
        CurrencyModel currencyModel = currencyAdapter.getCurrenciesFiltered().get(position);
        Dao<MyCurrencyModel, String> myCurrencyDao = getHelper().getMyCurrencyDao();
        QueryBuilder<MyCurrencyModel, String> queryBuilder = myCurrencyDao.queryBuilder();
        try {
            // Duplicates are detected by currency_id: if any saved row has the same id, a toast
            // names it and nothing is written.
            queryBuilder.where().eq("currency_id", currencyModel.getCurrencyId());
            List<MyCurrencyModel> myCurrencyModels = queryBuilder.query();
            if (myCurrencyModels.size() != 0) {
                Toast.makeText(getBaseContext(), currencyModel.getCurrencyId() + " " + getResources().getString(R.string.is_existed), 200).show();
                return;
            }
            // The current time in milliseconds is passed to the new row alongside the chosen
            // currency.
            long currentMiliSecond = System.currentTimeMillis();
            MyCurrencyModel myCurrencyModel = new MyCurrencyModel(currentMiliSecond, currencyModel);
            // The screen closes only after a successful insert; on SQLException the stack trace is
            // printed, an error toast is shown and the screen stays open.
            myCurrencyDao.createIfNotExists(myCurrencyModel);
            finish();
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), getResources().getString(R.string.something_error) , 200).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has no default, so a tag matching neither constant does nothing.
        int viewTag = (Integer)v.getTag();
        switch (viewTag) {
            case BACK_BUTTON_TAG: {
                getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("[AddEchangerActivity] Back")
                        .build());
                finish();
                break;
            }
            case CLEAR_TEXT_BUTTON_TAG: {
                getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("[AddEchangerActivity] Clear")
                        .build());
                // Setting empty text triggers afterTextChanged, which hides this button and
                // refills the list.
                searchTf.setText("");
                break;
            }
        }
    }

    //
    // Private
    private class CurrencyAdapter extends BaseAdapter {

        /**
         * The full list is the one handed in by the activity; the filtered list is a separate
         * LinkedList that filter rebuilds from it.
         */
        private List<CurrencyModel> currencies              = null;
        private List<CurrencyModel> currenciesFiltered      = null;
        private Context context                             = null;
        private LayoutInflater      inflater                = null;

        public CurrencyAdapter(Activity context, List<CurrencyModel> currencies) {
            this.context = context;
            this.currencies = currencies;
            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Creates the filtered copy lazily on first call, so before any filtering it holds every
         * currency. filter calls clear on the field directly, so it expects this method to have
         * run first.
         */
        public List<CurrencyModel> getCurrenciesFiltered() {
            if (currenciesFiltered == null) {
                currenciesFiltered = new LinkedList<>();
                currenciesFiltered.addAll(currencies);
            }
            return currenciesFiltered;
        }

        @Override
        public int getCount() {
            // Besides reporting the size, this shows the not-found label when nothing matches and
            // hides it otherwise, so every count refresh also updates the label.
            int count = getCurrenciesFiltered().size();
            if (count == 0) {
                notFoundTv.setVisibility(View.VISIBLE);
            } else {
                notFoundTv.setVisibility(View.GONE);
            }
            return count;
        }

        @Override
        public CurrencyModel getItem(int position) {
            // Returns null for a position at or past the filtered size instead of throwing.
            return getCount() > position ? getCurrenciesFiltered().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions in the filtered list, so they change whenever the filter
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            View rowView = convertView;
            // A recycled row reuses the ViewHolder stored in its tag; only a new row is inflated
            // and has its child views looked up.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.currency_cell_style2, null);
                viewHolder = new ViewHolder();
                viewHolder.currencyImageView = (ImageView) rowView.findViewById(R.id.currencyImageView);
                viewHolder.currencyUnitTv = (TextView) rowView.findViewById(R.id.currencyUnit);
                viewHolder.currencyDescriptionTv = (TextView) rowView.findViewById(R.id.currencyDescription);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            CurrencyModel currencyModel = getItem(position);
            // The flag drawable name is built from the lowercased id, for example "USD" becomes
            // "ic_currency_usd", and resolved through Utils.getImageId.
            String flagNamed = "ic_currency_" + currencyModel.getCurrencyId().toLowerCase();
            viewHolder.currencyImageView.setImageResource(Utils.getImageId(context, flagNamed));
            viewHolder.currencyUnitTv.setText(currencyModel.getCurrencyId());
            viewHolder.currencyDescriptionTv.setText(currencyModel.getCurrencyDescription());
            return rowView;
        }

        /**
         * Rebuilds the filtered list in place: empty text copies every currency back, otherwise a
         * currency is kept when its id or its description contains the text, ignoring case. For
         * example "eu" keeps a currency whose id is "EUR".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase();
            currenciesFiltered.clear();
            if (charText.length() == 0) {
                currenciesFiltered.addAll(currencies);
            }
            else
            {
                for (CurrencyModel currencyModel : currencies) {
                    if (currencyModel.getCurrencyId().toLowerCase().contains(charText) ||
                        currencyModel.getCurrencyDescription().toLowerCase().contains(charText)) {
                        currenciesFiltered.add(currencyModel);
                    }
                }
            }
            // Tells the ListView to re-query count and rows, which also refreshes the not-found
            // label through getCount.
            notifyDataSetChanged();
        }

        /**
         * Holds a row's child views so getView does not search for them again on each reuse.
         */
        class ViewHolder {
            ImageView   currencyImageView;
            TextView    currencyUnitTv;
            TextView    currencyDescriptionTv;
        }
    }
}
