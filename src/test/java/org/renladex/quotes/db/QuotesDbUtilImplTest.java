/*
 * Checks a round trip through the quote store on a Robolectric context: add two rows, read one
 * back, change its text, set its favourite flag, remove it, read the first remaining row, clear
 * the table and close.
 */
package org.renladex.quotes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renladex.quotes.model.Quote;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuotesDbUtilImplTest {

    /**
     * Fills every field, with author and sequence number derived from the id, so a read-back can
     * be matched to the id that stored it; favourite is left false.
     */
    private static Quote quote(int id, String text) {
        Quote quote = new Quote();
        quote.setId(id);
        quote.setQuote(text);
        quote.setAuthor("author " + id);
        quote.setCategory("zen");
        quote.setSource("source");
        quote.setSequenceNo(id);
        return quote;
    }

    @Test
    public void addGetUpdateAndRemoveQuotes() {
        QuotesDbUtil store = new QuotesDbUtilImpl(RuntimeEnvironment.getApplication());
        // addQuote is expected to return the id of the row it stored.
        assertEquals(4, store.addQuote(quote(4, "four")));
        store.addQuote(quote(6, "six"));
        Quote stored = store.getQuote(4);
        assertEquals("four", stored.getQuote());
        assertEquals("author 4", stored.getAuthor());
        assertEquals(4, stored.getSequenceNo());
        assertFalse(stored.isFavorite());

        stored.setQuote("changed");
        store.updateQuote(stored);
        assertEquals("changed", store.getQuote(4).getQuote());
        // The flag form writes favourite to the row but leaves the passed object alone, so stored
        // still reads false while a fresh read gives true.
        store.updateQuote(stored, true);
        assertFalse(stored.isFavorite());
        assertTrue(store.getQuote(4).isFavorite());

        store.removeQuote(4);
        assertNull(store.getQuote(4));
        // With 4 removed, 6 is the only row left, so it is the first quote.
        assertEquals("six", store.getFirstQuote().getQuote());
        store.removeAllQuotes();
        assertNull(store.getFirstQuote());
        store.close();
    }
}
