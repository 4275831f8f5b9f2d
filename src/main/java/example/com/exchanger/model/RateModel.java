/*
 * An ORMLite row of the "rates" table with two columns: the currency code as primary key, and its
 * rate.
 */
package example.com.exchanger.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The stored USD-based rate of one currency, keyed by its currency code.
 */
@DatabaseTable(tableName = "rates")
public class RateModel implements Serializable {

    /**
     * The primary key, so there is one row per code and a DAO looks a rate up by its code.
     */
    @DatabaseField(id = true, columnName = "currency_id")
    private String currencyId;

    @DatabaseField(columnName = "rate")
    private double rate;

    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public RateModel() {
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
