/*
 * Maps one row of the "currencies" table: a currency keyed by its code string, a description, and
 * a link to its RateModel row.
 */
package example.com.exchanger.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "currencies")
public class CurrencyModel implements Serializable {

    /**
     * The caller supplies the primary key; it is not generated, so each currency id must be unique
     * in the table.
     */
    @DatabaseField(id = true, columnName = "currency_id")
    private String currencyId;

    @DatabaseField(columnName = "currency_des")
    private String currencyDescription;

    /**
     * Only the key of the linked RateModel is stored. On load the whole rate row is read with it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "rate", foreignColumnName = "currency_id")
    private RateModel rate;


    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public CurrencyModel() {
    }

    public CurrencyModel(String currencyId, String currencyDescription, RateModel rate) {
        this.currencyId = currencyId;
        this.currencyDescription = currencyDescription;
        this.rate = rate;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public RateModel getRate() {
        return rate;
    }

}
