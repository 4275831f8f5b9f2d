package example.com.exchanger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.CurrencyModel;
import example.com.exchanger.model.MyCurrencyModel;
import example.com.exchanger.model.RateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

    public static final String DATABASE_NAME = "easy_exchanger.db";

    /**
     * onUpgrade runs only when this is raised above the version stored on the device.
     */
    private static final int DATABASE_VERSION = 1;

	private Dao<MyCurrencyModel, String> myCurrencyDao;
	private Dao<CurrencyModel, String> currencyDao;
	private Dao<RateModel, String> rateDao;

	/**
	 * Every method that builds a file path reads DB_PATH, which stays empty until
	 * copyDatabaseIfNeed sets it.
	 */
	private Context mContext = null;
	//The Android's default system path of your application database.
	private static String DB_PATH = "";

	public DatabaseHelper(Context context)
	{

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db,
						 ConnectionSource connectionSource)
	{

		try
		{
			TableUtils.createTableIfNotExists(connectionSource, MyCurrencyModel.class);
			TableUtils.createTableIfNotExists(connectionSource, CurrencyModel.class);
			TableUtils.createTableIfNotExists(connectionSource, RateModel.class);
		}
		catch (SQLException e)
		{

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
						  ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			// Drops all three tables, discarding the stored rates and the user's currency list,
			// then creates them again empty.
			TableUtils.dropTable(connectionSource, MyCurrencyModel.class, true);
			TableUtils.dropTable(connectionSource, CurrencyModel.class, true);
			TableUtils.dropTable(connectionSource, RateModel.class, true);
			onCreate(db, connectionSource);
		}
		catch (SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVersion
							+ " to new " + newVersion, e);
		}
	}
	
	public void clearData()
	{
		try			
		{
			// Drops the tables without recreating them; errors are ignored.
			TableUtils.dropTable(connectionSource, MyCurrencyModel.class, true);
			TableUtils.dropTable(connectionSource, CurrencyModel.class, true);
			TableUtils.dropTable(connectionSource, RateModel.class, true);
		}
		catch (SQLException e)
		{

		}
	}

	/**
	 * call this method to copy the bundled database from the assets unless it has already been copied
	 * */
	public static void copyDatabaseIfNeed(Context activity) throws IOException
	{
        // Builds the path of the app's private databases directory; dataDir is used from API 17
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = activity.getApplicationInfo().dataDir + "/databases/";
        } else {	
            DB_PATH = "/data/data/" + activity.getPackageName() + "/databases/";	
        }

		// The flag is set only after the copy returns. If the copy throws, it stays false and the
		// copy is retried on the next call.
		if(!Utils.didCopyDatabaseFromRes(activity))
		{
			createDataBase(activity);
			Utils.setStatusCopiedDatabaseFromRes(activity, true);
		}

	}


	/**
	 * Deletes an existing database on the system and replaces it with the database from the assets.
	 * */
	public static void createDataBase(Context activity) throws IOException
	{
		// Uses DB_PATH as it stands, so copyDatabaseIfNeed must have set it first.
		if (checkDataBase())
		{
			deleteDataBase();
		}
		copyDataBase(activity);
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private static boolean checkDataBase()
	{
		File dbFile = new File(DB_PATH + DATABASE_NAME);
		return dbFile.exists();
	}
	
	
	/**
	 * Delete the database file.
	 * @return true if it was deleted, false if it wasn't
	 */
	private static boolean deleteDataBase()
	{
		File dbFile = new File(DB_PATH + DATABASE_NAME);
		return dbFile.delete();
	}

	/**
	 * Copies your database from your local assets-folder to the system folder, from where it can be accessed and handled. This is done by transferring byte stream.
	 * */
	private static void copyDataBase(Context activity) throws IOException
	{
		//Open your local db as the input stream
		InputStream mInput = activity.getResources().getAssets().open(DATABASE_NAME);
		
		// Path to the db in the system folder
		String outFileName = DB_PATH + DATABASE_NAME;
		// The databases folder does not exist before the app opens its first database.
		new File(DB_PATH).mkdirs();
		//Open the target db file as the output stream
		OutputStream mOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read() returns -1 at the end of the asset, which ends the loop.
		while ((mLength = mInput.read(mBuffer)) > 0)
		{
			mOutput.write(mBuffer, 0, mLength);
		}

		//Close the streams
		mOutput.flush();
		mOutput.close();
		mInput.close();

	}

	public Dao<MyCurrencyModel, String> getMyCurrencyDao() {
		// Each DAO is created once and cached. On SQLException the getter returns null, and the
		// next call tries again.
		if (null == myCurrencyDao) {
			try {
				myCurrencyDao = getDao(MyCurrencyModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return myCurrencyDao;
	}


	public Dao<CurrencyModel, String> getCurrencyDao() {
		if (null == currencyDao) {
			try {
				currencyDao = getDao(CurrencyModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return currencyDao;
	}


	public Dao<RateModel, String> getRateDao() {
		if (null == rateDao) {
			try {
				rateDao = getDao(RateModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rateDao;
	}

}
