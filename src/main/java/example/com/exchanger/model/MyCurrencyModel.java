/*
 * Maps one row of the "my_currencies" table: a generated id, a numeric order value, and a link to
 * a CurrencyModel row.
 */
package example.com.exchanger.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "my_currencies")
public class MyCurrencyModel implements Serializable {

    /**
     * The database assigns this id on insert; until then it holds the int default 0.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int _id;

    /**
     * Stored as a double; the code here only sets and returns it.
     */
    @DatabaseField(columnName = "order_id")
    private double orderId;

    /**
     * Links to CurrencyModel through its currency_id key; when loaded, the currency and its rate
     * are read with it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "currency_id", foreignColumnName = "currency_id")
    private CurrencyModel currency;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public MyCurrencyModel() {
    }

    public MyCurrencyModel(double orderId, CurrencyModel currency) {
        this.orderId = orderId;
        this.currency = currency;
    }

    public int get_id() {
        return _id;
    }

    public double getOrderId() {
        return orderId;
    }

    public CurrencyModel getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyModel currency) {
        this.currency = currency;
    }
}
