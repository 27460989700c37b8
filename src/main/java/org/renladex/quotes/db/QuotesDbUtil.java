package org.renladex.quotes.db;

import android.content.res.XmlResourceParser;

import org.renladex.quotes.model.Quote;

/**
 * A simple facade for abstracting the database.
 */
public interface QuotesDbUtil {
    /**
     * @return a random quote
     */
    Quote getRandomQuote();

    /**
     * @return A random favorite quote
     */
    Quote getRandomFavQuote();

    /**
     *
     * @return the First created quote
     */
    Quote getFirstQuote();

    /**
     *
     * @return the first favorite quote
     */
    Quote getFirstFavQuote();

    /**
     * Adds a Quote to the db
     * @param quote the quote to add
     */
    long addQuote(Quote quote);

    /**
     * Remove a Quote from the db
     * @param id the id of the quote to remove
     */
    void removeQuote(int id);

    /**
     * Removes all the quotes
     */
    void removeAllQuotes();

    /**
     * Returns the next quote.
     * @param currentId the currentId
     * @return the next Quote
     */
    Quote getNextQuote(int currentId);

    /**
     * @return the next favourite quote
     * @param currentId
     */
    Quote getNextFavoriteQuote(int currentId);

    /**
     * Returns the previous quote.
     * @param currentId the current quote id
     * @return the previous quote
     */
    Quote getPreviousQuote(int currentId);

    /**
     * Returns the previous favorite quote
     * @param currentId
     */
    Quote getPreviousFavoriteQuote(int currentId);

    /**
     *
     * @return the last created quote
     */
    Quote getLastQuote();

    /**
     *
     * @return the last created favorite quote
     */
    Quote getLastFavQuote();

    /**
     * @return the specified quote
     */
    Quote getQuote(long id);

    /**
     * Updates the quote
     * @param quote
     */
    void updateQuote(Quote quote);

    /**
     * Updated the quote with a new favourite
     * @param quote the quote to be updated
     * @param newFavourite new favourite value
     */
    void updateQuote(Quote quote, boolean newFavourite);

    /**
     * closes the db
     */
    void close();

    /**
     * populates the db
     */
    boolean populateDatabaseFromXml(XmlResourceParser[] xmlResourceParsers);
}
