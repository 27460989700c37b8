/*
 * Wraps one SQLite table of quotes behind SQLiteOpenHelper, which creates the table on first use.
 * open() must run before any query, because every method goes through the db field it sets, and
 * close() releases it. Lookups return a cursor already moved to its first row, ordered by _id or
 * at random, limited to one row and optionally filtered on the favorite column. An empty result
 * leaves the cursor after last, which callers read as no quote. insertQuotesFromXml syncs the
 * table with parsed XML inside one transaction, inserting new ids and deleting ids no longer
 * present.
 */
package org.renladex.quotes.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.renladex.quotes.model.Quote;
import org.renladex.quotes.model.QuoteXmlParser;

public class QuotesDBAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_SEQ_NO = "sequenceNo";
    public static final String KEY_QUOTE = "quote";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_SOURCE = "source";

    /**
     * Projection used by every query, so each returned cursor carries all seven columns.
     */
    public static final String[] COLUMNS = new String[] { KEY_ROWID,
            KEY_SEQ_NO, KEY_AUTHOR, KEY_QUOTE, KEY_CATEGORY, KEY_FAVORITE, KEY_SOURCE };

    private static final String DATABASE_NAME = "quotes_db";
    private static final String DATABASE_TABLE = "quotes";
    private static final int DATABASE_VERSION = 1;

    /**
     * _id is an integer primary key supplied by the caller from the quote's own id, so the XML ids
     * decide uniqueness and the next and previous order. The callers shown write 1 or 0 to
     * favorite.
     */
    private static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + " (" + KEY_ROWID
                    + " integer primary key, "
                    + KEY_SEQ_NO +" integer not null,"
                    + KEY_QUOTE +" text not null, "
                    + KEY_AUTHOR + " text not null, "
                    + KEY_SOURCE + " text not null, "
                    + KEY_CATEGORY +" text not null,"
                    + KEY_FAVORITE + " int not null);";

    private final Context context;

    /**
     * Created in the constructor; close() closes it together with the database it opened.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public QuotesDBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //Not used, but you could upgrade the database with ALTER
            // scripts
        }
    }

    //---opens the database---
    public QuotesDBAdapter open() throws SQLException
    {
        // Sets db, which every other method uses, so this must run first.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        DBHelper.close();
    }

    //---insert a quote into the database---
    public long insertQuote(int id, String quote, int sequenceNo, String author, String category, int favorite, String source)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROWID, id);
        initialValues.put(KEY_QUOTE, quote);
        initialValues.put(KEY_SEQ_NO, sequenceNo);
        initialValues.put(KEY_AUTHOR, author);
        initialValues.put(KEY_CATEGORY, category);
        initialValues.put(KEY_FAVORITE, favorite);
        initialValues.put(KEY_SOURCE, source);

        // Returns the new row id, or -1 when SQLite rejects the row, for example because of a
        // duplicate _id.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular quote---
    public boolean deleteQuote(long rowId)
    {
        // True only if a row with that id existed and was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    //---retrieves all the quotes---
    public Cursor getAllQuotes()
    {
        return db.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    //---retrieves a random quote---
    public Cursor getRandomQuote(boolean isFavorite)
    {
        // An empty selection adds no WHERE clause, so all rows are candidates. With the filter,
        // only rows whose favorite is above 0 are candidates.
        String selection = "";
        if (isFavorite) {
            selection += KEY_FAVORITE + "> 0 ";
        }
        // Rows are ordered by RANDOM() and one is kept, so each call is an independent pick.
        Cursor mCursor =  db.query(true, DATABASE_TABLE, COLUMNS, selection,
                null, null, null, "RANDOM()", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getQuote(long rowId) throws SQLException
    {
        Cursor mCursor =  db.query(true, DATABASE_TABLE, COLUMNS,
                KEY_ROWID + "=" + rowId, null, null, null, null, "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getNextQuote(long rowId, boolean isFavorite) throws SQLException
    {
        String selection = "";
        if (isFavorite) {
            selection += KEY_FAVORITE + "> 0 and ";
        }
        // Example: favourites with rowId 5 give "favorite> 0 and _id>5". Sorted ascending and
        // limited to one row, this is the nearest higher favourite.
        selection += KEY_ROWID + ">" + rowId;
        Cursor mCursor = db.query(true, DATABASE_TABLE, COLUMNS, selection,
                null, null, null, KEY_ROWID + " ASC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getPrevQuote(long rowId, boolean isFavorite) throws SQLException
    {
        String selection = "";
        if (isFavorite) {
            selection += KEY_FAVORITE + "> 0 and ";
        }
        // Same as getNextQuote with < and descending order, so the nearest lower id is returned.
        selection += KEY_ROWID + "<" + rowId;
        Cursor mCursor =  db.query(true, DATABASE_TABLE, COLUMNS, selection,
                null, null, null, KEY_ROWID + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean isDbAvailable() {
        // db is set only by open(), so this reports whether open() has run. isDatabaseOpen also
        // checks that the connection has not been closed since.
        return db != null;
    }

    public boolean isDatabaseOpen() {
        return isDbAvailable() && db.isOpen();
    }

    //---updates a quote---
    public boolean updateQuote(int rowId, String quote, int sequenceNo, String author, String category, int favorite, String source)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_QUOTE, quote);
        args.put(KEY_SEQ_NO, sequenceNo);
        args.put(KEY_AUTHOR, author);
        args.put(KEY_CATEGORY, category);
        args.put(KEY_FAVORITE, favorite);
        args.put(KEY_SOURCE, source);

        // Every column except _id is overwritten. Returns true when a row with that id was
        // changed.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public int deleteAll() {
        return db.delete(DATABASE_TABLE, null, null);
    }

    public boolean insertQuotesFromXml(XmlResourceParser[] resourceParsers) {
        // One transaction covers reading the ids, all inserts and all deletes, so they commit
        // together at setTransactionSuccessful.
        db.beginTransaction();
        // Ids already in the table. Each parsed quote found here is struck off, so whatever
        // remains at the end is in none of the XML resources.
        final List<Integer> ids =  getQuoteIds();
        final QuoteXmlParser quoteXmlParser = new QuoteXmlParser(new QuoteXmlParser.QuoteHandler() {
            @Override
            public void handleQuote(Quote quote) {
                // Existing rows are left as they are, which keeps the user's favourite flag.
                // Example: a table holding 1, 2, 3 and XML holding 2, 3, 4 inserts 4 and leaves 1
                // in the list to be deleted.
                if (ids.contains(quote.getId())) {
                    // Integer.valueOf makes this remove by value. remove(int) would remove by list
                    // position instead.
                    ids.remove(Integer.valueOf(quote.getId()));
                } else {
                    // An exception from one insert is caught, so the remaining quotes are still
                    // processed.
                    try {
                        insertQuote(quote.getId(), quote.getQuote(), quote.getSequenceNo(),
                                quote.getAuthor(), quote.getCategory(), quote.isFavorite() ? 1 : 0, quote.getSource());
                    } catch (Exception e) {
                        // ignore error
                    }
                }
            }

        });

        for (int i = 0; i < resourceParsers.length; i++) {
            // Parsers run in array order. The handler above is called once per parsed quote.
            quoteXmlParser.parseXml(resourceParsers[i]);
        }

        // Delete remaining ids
        for (Integer id : ids) {
            deleteQuote(id);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }


    private List<Integer> getQuoteIds() {
        final List<Integer> result = new ArrayList<Integer>();
        Cursor c = this.getAllQuotes();
        // A new cursor sits before the first row, so this first moveToNext lands on row one. On an
        // empty table it lands after last and the loop is skipped.
        c.moveToNext();
        while (!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndex(KEY_ROWID));
            result.add(id);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * Lowest _id overall or among favourites. The empty selection means no filter.
     */
    public Cursor getFirstQuote(boolean isFavorite) {
        String selection = "";
        if (isFavorite) {
            selection += KEY_FAVORITE + "> 0";
        }
        Cursor mCursor =  db.query(true, DATABASE_TABLE, COLUMNS, selection, null, null, null,
                KEY_ROWID + " ASC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Highest _id overall or among favourites, used when previous wraps around.
     */
    public Cursor getLastQuote(boolean isFavorite) {
        String selection = "";
        if (isFavorite) {
            selection += KEY_FAVORITE + "> 0";
        }
        Cursor mCursor =  db.query(true, DATABASE_TABLE, COLUMNS, selection, null, null, null,
                KEY_ROWID + " DESC", "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
