/*
 * Checks the app's behaviour end to end, each test starting from a fresh activity returned by
 * launch once the first-run import is over. A second store connection and a preferences helper
 * opened on the same activity let a test seed rows or counters directly, then tap views or drive
 * the lifecycle and compare the screen, the stored rows and the preferences. Quote 1 is the one
 * shown at start, so navigation expectations count from it.
 */
package org.renladex.quotes.zen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renladex.quotes.db.QuotesDbUtil;
import org.renladex.quotes.db.QuotesDbUtilImpl;
import org.renladex.quotes.model.Quote;
import org.renladex.quotes.util.SharedPrefUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of ../shared/JOBS.md, through ZenQuotes as it starts; the quotes.xml ids are 1, 2, 3, 5, 8. */
@RunWith(RobolectricTestRunner.class)
public class ZenQuotesTest {

    private ActivityController<ZenQuotes> controller;
    private ZenQuotes app;
    /**
     * Separate connection to the app's database, closed after each test.
     */
    private QuotesDbUtil store;
    private SharedPrefUtil prefs;

    @Before
    public void start() {
        controller = RunZenQuotes.launch();
        app = controller.get();
        store = new QuotesDbUtilImpl(app);
        prefs = new SharedPrefUtil(app);
    }

    @After
    public void closeStore() {
        store.close();
    }

    private void restart() {
        // After the old activity is destroyed, start launches a new one and reopens store and
        // prefs on it; the old store is not closed here.
        controller.pause().stop().destroy();
        start();
    }

    private void tap(int id) {
        app.findViewById(id).performClick();
    }

    private String shownText() {
        return ((TextView) app.findViewById(R.id.text)).getText().toString();
    }

    private String textOf(int id) {
        return store.getQuote(id).getQuote();
    }

    private boolean shows(int viewId, int drawableId) {
        return RunZenQuotes.showsDrawable(app.findViewById(viewId), drawableId);
    }

    private void markFavourite(int id) {
        // Writes the favourite flag straight to the row, not through the star button.
        store.updateQuote(store.getQuote(id), true);
    }

    /** Runs the resume check with the time gate passed and the attempt count reaching count. */
    private String promptAt(int count) {
        // A show date of 0 puts the last prompt far in the past.
        prefs.setPromoShowDate(0L);
        // Raises the stored count to count minus one, since showMarketAlert adds the last attempt
        // itself; promptAt(6) stores 5 before the call. A count is never lowered, so a test must
        // ask for rising values.
        while (prefs.getPromoAttemptsCount() < count - 1) {
            prefs.incPromoAttemptsCount();
        }
        app.showMarketAlert();
        // Returns the new alert's message, or null when no prompt is showing.
        return RunZenQuotes.prompt() == null ? null : shadowOf(RunZenQuotes.prompt()).getMessage().toString();
    }

    private void press(int button) {
        RunZenQuotes.prompt().getButton(button).performClick();
        // Idles so that work posted by the button handler runs before the test reads preferences
        // or started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startImportsTheXmlBehindAProgressDialogAndShowsTheFirstQuote() throws InterruptedException {
        // The first dialog shown is the import's progress dialog; launch has already waited until
        // it stopped showing.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.data_init), shadowOf(progress).getTitle());
        assertEquals(app.getString(R.string.wait_msg), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());

        assertEquals("The journey of a thousand miles begins with a single step.", shownText());
        assertEquals("Lao Tzu", ((TextView) app.findViewById(R.id.author)).getText().toString());
        // The import leaves the stored code version at 1.
        assertEquals("1", prefs.getCurrentCodeVersion());
        Typeface textFont = ((TextView) app.findViewById(R.id.text)).getTypeface();
        Typeface authorFont = ((TextView) app.findViewById(R.id.author)).getTypeface();
        assertNotNull(textFont);
        assertNotSame(Typeface.DEFAULT, textFont);
        assertNotSame(textFont, authorFont);
        assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((app.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // One log line under the AdView tag means loadAd ran exactly once during start.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

        // destroyed (as on rotation) while the import still runs: it finishes and nothing crashes
        prefs.setCurrentCodeVersion("0");
        // This activity is destroyed right after starting, while its import still runs on another
        // thread.
        Robolectric.buildActivity(ZenQuotes.class).create().start().stop().destroy();
        // Polls until the background import writes version 1; the sleep and the final idle then
        // let anything it posted run on the main looper, where a crash would surface.
        RunZenQuotes.waitWhile(() -> !"1".equals(prefs.getCurrentCodeVersion()));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs.getCurrentCodeVersion());
    }

    @Test
    public void nextStepsToTheNextHigherIdAndWrapsToTheFirst() {
        // From 1, next shows 2; three more taps pass 3 and 5 to reach 8, and the fifth wraps back
        // to 1.
        tap(R.id.nextBtn);
        assertEquals(textOf(2), shownText());
        tap(R.id.nextBtn);
        tap(R.id.nextBtn);
        tap(R.id.nextBtn);
        assertEquals(textOf(8), shownText());
        tap(R.id.nextBtn);
        assertEquals(textOf(1), shownText());
    }

    @Test
    public void previousWrapsFromTheFirstToTheLastThenStepsDown() {
        // From 1, previous wraps to the highest id, 8, then steps down to 5, skipping the absent 6
        // and 7.
        tap(R.id.prevBtn);
        assertEquals(textOf(8), shownText());
        tap(R.id.prevBtn);
        assertEquals(textOf(5), shownText());
    }

    @Test
    public void randomShowsAStoredQuoteAndInFavouritesModeOnlyAFavourite() {
        tap(R.id.randomBtn);
        // The shown quote must be a stored row and must be the one the current-id preference
        // names.
        assertNotNull(store.getQuote(prefs.getCurrentId()));
        assertEquals(textOf(prefs.getCurrentId()), shownText());

        // With 5 the only favourite, a random pick in favourites mode has one candidate, so the
        // expected text is certain.
        markFavourite(5);
        tap(R.id.yoursBtn);
        tap(R.id.prevBtn);
        tap(R.id.randomBtn);
        assertEquals(textOf(5), shownText());
    }

    @Test
    public void favouriteFlipsTheStoredFlagAndTheStar() {
        // The star acts on the quote on screen, 1 at start; each tap flips both the stored flag
        // and the drawable.
        tap(R.id.favBtn);
        assertTrue(store.getQuote(1).isFavorite());
        assertTrue(shows(R.id.favBtn, R.drawable.star_on));
        tap(R.id.favBtn);
        assertFalse(store.getQuote(1).isFavorite());
        assertTrue(shows(R.id.favBtn, R.drawable.star_off));
    }

    @Test
    public void yoursStepsThroughFavouritesOnlyAndWraps() {
        // Favourites 2 and 8: yours opens on 2, next goes to 8 and wraps to 2, and previous wraps
        // back to 8.
        markFavourite(2);
        markFavourite(8);
        tap(R.id.yoursBtn);
        assertTrue(shows(R.id.yoursBtn, R.drawable.button31));
        assertEquals(textOf(2), shownText());
        tap(R.id.nextBtn);
        assertEquals(textOf(8), shownText());
        tap(R.id.nextBtn);
        assertEquals(textOf(2), shownText());
        tap(R.id.prevBtn);
        assertEquals(textOf(8), shownText());

        // Leaving favourites mode returns to quote 1, not to the 8 on screen, and the button goes
        // back to its normal drawable.
        tap(R.id.yoursBtn);
        assertTrue(shows(R.id.yoursBtn, R.drawable.button3));
        assertEquals(textOf(1), shownText());
    }

    @Test
    public void withNoFavouriteThePlaceholderShowsFavDoesNothingAndShareToasts() {
        // With no favourites, favourites mode shows placeholder strings in place of a quote.
        tap(R.id.yoursBtn);
        assertEquals(app.getString(R.string.no_fav_quote_text), shownText());
        assertEquals(app.getString(R.string.no_fav_quote_author),
                ((TextView) app.findViewById(R.id.author)).getText().toString());

        // On the placeholder, the star must not mark any row, and share must toast instead of
        // starting an activity.
        tap(R.id.favBtn);
        assertNull(store.getFirstFavQuote());
        tap(R.id.shareBtn);
        assertEquals(app.getString(R.string.share_no_quote), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareOpensAChooserWithTheQuoteAsPlainText() {
        tap(R.id.shareBtn);
        // Share wraps an ACTION_SEND intent in a chooser; the text is the quote in double quotes,
        // then a spaced dash and the author.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("\"The journey of a thousand miles begins with a single step.\" - Lao Tzu",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reopeningShowsTheLastQuoteWithoutANewImport() {
        tap(R.id.nextBtn);
        // Counts the dialogs shown so far, so only those shown after the restart are checked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        restart();
        // Quote 2 was current before the restart and comes back without a progress dialog.
        assertEquals(textOf(2), shownText());
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void aNewVersionMergesTheXmlKeepingStoredRows() {
        // Sets up three kinds of row before a version change: an edited favourite (3), a removed
        // XML quote (5) and a row whose id, 99, is not in the XML.
        Quote edited = store.getQuote(3);
        edited.setQuote("edited");
        edited.setFavorite(true);
        store.updateQuote(edited);
        store.removeQuote(5);
        Quote gone = new Quote();
        gone.setId(99);
        gone.setQuote("not in the XML");
        gone.setAuthor("nobody");
        gone.setCategory("zen");
        gone.setSource("test");
        store.addQuote(gone);
        // A stored version other than 1 makes the next launch merge the XML.
        prefs.setCurrentCodeVersion("0");

        restart();
        assertEquals("1", prefs.getCurrentCodeVersion());
        // After the merge the edit and flag on 3 remain, 5 is back with its XML text, and 99 is
        // gone.
        assertEquals("edited", textOf(3));
        assertTrue(store.getQuote(3).isFavorite());
        assertEquals("The happiness of your life depends upon the quality of your thoughts.", textOf(5));
        assertNull(store.getQuote(99));
    }

    @Test
    public void theThirdResumeOffersFacebookAndOkOpensIt() {
        // setup already resumed once, so this is the second resume and shows nothing; the next
        // pause and resume is the third.
        controller.pause().resume();
        assertNull(RunZenQuotes.prompt());
        controller.pause().resume();
        assertEquals(app.getString(R.string.promo_fb_dialog_content), shadowOf(RunZenQuotes.prompt()).getMessage());
        // OK clears the Facebook offer's active flag and opens the Facebook address with
        // ACTION_VIEW.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.isPromoFbActive());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(app.getString(R.string.facebook_address), opened.getDataString());
    }

    @Test
    public void promptWaitsForTheTimeGapAndTheFrequency() {
        // Count 2 shows no prompt, yet the call still records the attempt, leaving 2.
        assertNull(promptAt(2));
        assertEquals(2, prefs.getPromoAttemptsCount());
        // With the last show time set to now, a resume neither shows a prompt nor raises the
        // count.
        prefs.setPromoShowDate(System.currentTimeMillis());
        controller.pause().resume();
        assertEquals(2, prefs.getPromoAttemptsCount());
        assertNull(RunZenQuotes.prompt());
    }

    @Test
    public void promptAlternatesFallsBackAndFollowsItsButtons() {
        String market = app.getString(R.string.promo_market_dialog_content);
        String facebook = app.getString(R.string.promo_fb_dialog_content);
        // At count 6 the market prompt shows; the neutral button leaves it active.
        assertEquals(market, promptAt(6));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(prefs.isPromoMarketActive());
        // At 9 the Facebook prompt shows; the negative button turns it off and opens nothing.
        assertEquals(facebook, promptAt(9));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.isPromoFbActive());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With Facebook off, count 15 gives the market prompt; OK turns market off and opens this
        // app's store page.
        assertEquals(market, promptAt(15));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.isPromoMarketActive());
        assertEquals("market://details?id=org.renladex.quotes.zen",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Turning Facebook back on makes count 18 offer it again.
        prefs.setPromoFbActive(true);
        assertEquals(facebook, promptAt(18));

        // OK with no app store to open the rate page does not crash
        prefs.setPromoMarketActive(true);
        // With activity checks on, Robolectric throws on a start that no activity can handle; OK
        // must then start nothing and not crash.
        shadowOf(app.getApplication()).checkActivities(true);
        assertEquals(market, promptAt(24));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ribbonToastsAndOpensTheProPage() {
        // The ribbon toasts and opens the pro app's store page with ACTION_VIEW.
        tap(R.id.ribbon);
        assertEquals(app.getString(R.string.market_msg), ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=org.renladex.quotes.pro.zen", opened.getDataString());

        // with no app store to open it, the tap does not crash
        shadowOf(app.getApplication()).checkActivities(true);
        // With activity checks on, the second tap records no started activity.
        tap(R.id.ribbon);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
