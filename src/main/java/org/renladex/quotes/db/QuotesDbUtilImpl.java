/*
 * Adapts QuotesDBAdapter to the QuotesDbUtil interface, and the constructor opens the database.
 * Each read passes the adapter's cursor through createQuote, which turns the current row into a
 * Quote, or null when nothing matched, and closes the cursor. Writes turn the boolean favourite
 * into the 1 or 0 stored in the favorite column.
 */
package org.renladex.quotes.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;

import org.renladex.quotes.model.Quote;

/**
 * An implementation of {@link QuotesDbUtil} for sqlite db
 */
public class QuotesDbUtilImpl implements QuotesDbUtil {

    private QuotesDBAdapter quotesDbAdapter;

    /**
     * Opens at construction, so the instance can be queried at once and later needs close().
     */
    public QuotesDbUtilImpl(Context ctx) {
        quotesDbAdapter = new QuotesDBAdapter(ctx);
        quotesDbAdapter.open();
    }

    public Quote getFirstQuote() {
        return createQuote(quotesDbAdapter.getFirstQuote(false));
    }

    @Override
    public Quote getFirstFavQuote() {
        return createQuote(quotesDbAdapter.getFirstQuote(true));
    }

    @Override
    public Quote getLastQuote() {
        return createQuote(quotesDbAdapter.getLastQuote(false));
    }

    @Override
    public Quote getLastFavQuote() {
        return createQuote(quotesDbAdapter.getLastQuote(true));
    }

    public long addQuote(Quote quote) {
        return quotesDbAdapter.insertQuote(quote.getId(), quote.getQuote(), quote.getSequenceNo(), quote.getAuthor(),
                quote.getCategory(), quote.isFavorite() ? 1 : 0, quote.getSource());
    }

    public Quote getNextQuote(int currentId) {
        return createQuote(quotesDbAdapter.getNextQuote(currentId, false));
    }

    public Quote getRandomQuote() {
        return createQuote(quotesDbAdapter.getRandomQuote(false));
    }

    public Quote getRandomFavQuote() {
        return createQuote(quotesDbAdapter.getRandomQuote(true));
    }

    public void removeQuote(int id) {
        quotesDbAdapter.deleteQuote(id);
    }

    /**
     * Writes every field of the given Quote back to the row with its id, with the favourite flag
     * taken from the Quote.
     */
    public void updateQuote(Quote quote) {
        quotesDbAdapter.updateQuote(quote.getId(), quote.getQuote(), quote.getSequenceNo(),
                quote.getAuthor(), quote.getCategory(), quote.isFavorite() ? 1 : 0, quote.getSource());
    }

    /**
     * Writes newFavourite in place of the quote's own flag and leaves the Quote object unchanged.
     */
    public void updateQuote(Quote quote, boolean newFavourite) {
        quotesDbAdapter.updateQuote(quote.getId(), quote.getQuote(), quote.getSequenceNo(),
                quote.getAuthor(), quote.getCategory(), newFavourite ? 1 : 0, quote.getSource());
    }

    /**
     * The adapter returns cursors already moved to the first row, so isAfterLast here means the
     * query matched nothing and null is returned. Columns are looked up by name, and a favorite
     * value above 0 becomes true.
     */
    private Quote createQuote(Cursor cursor) {
        Quote quote;
        if (cursor.isAfterLast()) {
            cursor.close();
            quote = null;
        } else {
            quote = new Quote();
            quote.setId(cursor.getInt(cursor.getColumnIndex(QuotesDBAdapter.KEY_ROWID)));
            quote.setAuthor(cursor.getString(cursor.getColumnIndex(QuotesDBAdapter.KEY_AUTHOR)));
            quote.setCategory(cursor.getString(cursor.getColumnIndex(QuotesDBAdapter.KEY_CATEGORY)));
            quote.setQuote(cursor.getString(cursor.getColumnIndex(QuotesDBAdapter.KEY_QUOTE)));
            quote.setSource(cursor.getString(cursor.getColumnIndex(QuotesDBAdapter.KEY_SOURCE)));
            quote.setSequenceNo(cursor.getInt(cursor.getColumnIndex(QuotesDBAdapter.KEY_SEQ_NO)));
            quote.setFavorite(cursor.getInt(cursor.getColumnIndex(QuotesDBAdapter.KEY_FAVORITE)) > 0);

            if (cursor != null) {
                cursor.close();
            }
        }
        return quote;
    }

    public void removeAllQuotes() {
        quotesDbAdapter.deleteAll();
    }

    public Quote getNextFavoriteQuote(int currentId) {
        return createQuote(quotesDbAdapter.getNextQuote(currentId, true));
    }

    @Override
    public Quote getPreviousFavoriteQuote(int currentId) {
        return createQuote(quotesDbAdapter.getPrevQuote(currentId, true));
    }

    @Override
    public Quote getPreviousQuote(int currentId) {
        return createQuote(quotesDbAdapter.getPrevQuote(currentId, false));
    }

    @Override
    public Quote getQuote(long id) {
        return createQuote(quotesDbAdapter.getQuote(id));
    }

    public void close() {
        quotesDbAdapter.close();
    }

    /**
     * Hands off to the adapter's single-transaction sync, which returns true once the parsing,
     * inserts and deletes have been committed.
     */
    public boolean populateDatabaseFromXml(XmlResourceParser[] xmlResourceParsers) {
        return quotesDbAdapter.insertQuotesFromXml(xmlResourceParsers);
    }
}
