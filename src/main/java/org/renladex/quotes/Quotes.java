/*
 * Runs the quote-browsing screen. It builds a full-screen layout with styled quote and author
 * text, wires buttons for next, previous, random, favourites-only mode, favourite toggling and
 * sharing, and loads a banner ad. On each start it compares the running code version with the one
 * kept in shared preferences. On a mismatch a background thread syncs the database from XML
 * resources behind a progress dialog, and closing that dialog shows the first quote. Every
 * displayed quote passes through setQuote, which keeps currentId, currentQuote and the saved id in
 * step, and the navigation helpers read currentId to find neighbours.
 */
package org.renladex.quotes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.renladex.quotes.db.QuotesDbUtil;
import org.renladex.quotes.db.QuotesDbUtilImpl;
import org.renladex.quotes.model.Quote;
import org.renladex.quotes.util.PackageInfoUtil;
import org.renladex.quotes.util.PromoUtil;
import org.renladex.quotes.util.SharedPrefUtil;

public class Quotes extends Activity {

    private TextView text;
    private TextView author;
    private Button prevButton;
    private Button nextButton;
    private Button randomButton;
    private Button yoursButton;
    private Button favButton;
    private Button shareButton;

    private QuotesDbUtil quotesDbUtil;

    /**
     * Toggled by the yours button. Every navigation helper receives it to choose between the whole
     * table and rows whose favorite column is above 0.
     */
    private boolean showFavouritesOnly; // are we only looking at favourites?

    /**
     * Only assigned here, so showMarketAlert always hands off to PromoUtil.
     */
    private boolean marketRateDialogOn = true;

    /**
     * Written and read only on the UI thread. It is set before the import thread starts and
     * cleared in that thread's UI callback, so onDestroy can tell whether the worker still needs
     * the database.
     */
    private boolean importing; // is the first-run import thread still writing?

    /**
     * Id of the row on screen, or -1 when nothing is shown. Next and previous queries compare row
     * ids against it, so -1 makes next land on the lowest id and previous find nothing below and
     * wrap to the highest.
     */
    int currentId = -1; // keeps track of the current quote id
    /**
     * Same row as currentId. The favourite and share buttons act on it and treat null as no quote
     * on screen.
     */
    Quote currentQuote = null;

    protected SharedPrefUtil sharedPrefUtil;
    protected PromoUtil promoUtil;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers must exist before onStart and onResume, which use them.
        sharedPrefUtil = new SharedPrefUtil(this);
        promoUtil = new PromoUtil(this);
        setActivityMainView();
        setTextViews();
        setButtons();
        // The helper opens its database connection in its constructor, so it is ready before
        // onStart runs setInitialQuote or the import.
        setQuotesDbUtil();

        //configure ad
        final AdView adView = findViewById(R.id.adView);
        // The emulator is registered as a test device, so ad requests from an emulator get test
        // ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so the promo helper is asked each time
        // whether to show its dialog.
        showMarketAlert();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get the current version
        final String codeVersion = PackageInfoUtil.getCodeVersion(this,
                getClass().getPackage().getName());

        // A stored version that differs from the running one triggers a database sync. The new
        // version is saved only after populateDatabaseFromXml returns true, so a sync that does
        // not get that far runs again on a later start.
        final String currentCodeVersion = sharedPrefUtil.getCurrentCodeVersion();
        if (currentCodeVersion.equals(codeVersion) == false) {
            Log.i("XXX", "Updating quotes");
            // Create progress dialogue
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle(R.string.data_init);
            pd.setMessage(getResources().getText(R.string.wait_msg));
            // Not cancelable, so it stays up until the worker dismisses it.
            pd.setCancelable(false);
            pd.show();

            // The first quote is read only after dismissal, which the worker triggers once
            // populateDatabaseFromXml has returned, so reading never overlaps the writes.
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setInitialQuote();
                }
            });

            // Set before start() so that an onDestroy arriving at any moment of the import sees it
            // and leaves the database open for the worker.
            importing = true;
            Thread t = new Thread() {
                public void run() {
                    if (populateDatabaseFromXml()) {
                        sharedPrefUtil.setCurrentCodeVersion(codeVersion);
                    }
                    // Ends on the UI thread. If the activity was destroyed meanwhile, its dialog
                    // is gone and onDestroy left the database helper open, so it is closed here.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            importing = false;
                            if (isDestroyed()) {
                                quotesDbUtil.close();
                            } else {
                                pd.dismiss();
                            }
                        }
                    });
                }
            };

            t.start();
        } else {
            Log.i("XXX", "No need to update");
            // No import is needed, so the quote is shown at once.
            setInitialQuote();
        }

    }

    /**
     * Retrieves the initial quote.
     */
    private void setInitialQuote() {
        // Resumes at the id saved by the last setQuote. If that row no longer exists, getQuote
        // returns null and setQuote shows the no-favourite texts. An id of -1 falls back to the
        // first quote of the current mode.
        currentId = sharedPrefUtil.getCurrentId();
        if (currentId != -1) {
            Quote quote = quotesDbUtil.getQuote(currentId);
            setQuote(quote);
        } else {
            setQuote(getFirstQuote(showFavouritesOnly));
        }
    }

    private void setActivityMainView() {
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.abmain);
    }

    private void setQuotesDbUtil() {
        quotesDbUtil = new QuotesDbUtilImpl(this);
    }

    private void setTextViews() {
        text = findViewById(R.id.text);
        setTextStyle(text);

        author = findViewById(R.id.author);
        setAuthorStyle(author);
    }

    /**
     * Protected so a subclass can restyle the quote text. The font is created from the asset on
     * each call, the size is in scaled pixels, and the shadow has a 1.5 px blur offset one pixel
     * right and down.
     */
    protected void setTextStyle(TextView text) {
        //set Text font
        final Typeface font = Typeface.createFromAsset(getAssets(), "BOD_R.TTF");
        text.setTypeface(font);
        text.setTextColor(Color.BLACK);
        text.setTextSize(26);
        text.setShadowLayer(1.5f, 1.0f, 1.0f, 0xff00ccff);
    }

    /**
     * Same styling as setTextStyle but with its own asset font, and also overridable.
     */
    protected void setAuthorStyle(TextView author) {
        // set Author font
        final Typeface fontAuthor = Typeface.createFromAsset(getAssets(), "Selfish.ttf");
        author.setTypeface(fontAuthor);
        author.setTextColor(Color.BLACK);
        author.setTextSize(26);
        author.setShadowLayer(1.5f, 1.0f, 1.0f, 0xff00ccff);
    }

    private void setButtons() {
        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next wraps around. Past the highest id in the current mode it returns the first
                // row, so the list cycles.
                setQuote(getNextQuote(showFavouritesOnly));
            }
        });

        prevButton = findViewById(R.id.prevBtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Previous wraps the other way, jumping to the last row when nothing lies below
                // currentId.
                setQuote(getPrevQuote(showFavouritesOnly));
            }
        });

        randomButton = findViewById(R.id.randomBtn);
        randomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setQuote(getRandomQuote(showFavouritesOnly));
            }
        });

        yoursButton = findViewById(R.id.yoursBtn);
        yoursButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the mode and swaps the button image to show it. Then it restarts at the
                // lowest id of the new mode, and with no favourites setQuote shows the
                // no-favourite texts.
                showFavouritesOnly = !showFavouritesOnly;
                if (showFavouritesOnly) {
                    yoursButton.setBackgroundResource(R.drawable.button31);
                } else {
                    yoursButton.setBackgroundResource(R.drawable.button3);
                }
                // switching the mode starts again at the first quote
                setQuote(getFirstQuote(showFavouritesOnly));
            }
        });

        favButton = findViewById(R.id.favBtn);
        favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag on the in-memory quote, writes the whole row back, then
                // re-renders so the star image matches.
                if (currentQuote != null) {
                    currentQuote.setFavorite(!currentQuote.isFavorite());
                    quotesDbUtil.updateQuote(currentQuote);
                    setQuote(currentQuote);
                }
            }
        });

        shareButton = findViewById(R.id.shareBtn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentQuote != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The shared text is the quote wrapped in double quotes, then a dash and the
                    // author, built straight from the Quote rather than through getTextContent.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format("\"%1$s\" - %2$s",
                                    currentQuote.getQuote(), currentQuote.getAuthor()));
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent,
                            getString(R.string.share_title)));
                } else {
                    // Reached when nothing is on screen, for example in favourites mode with no
                    // favourites.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.share_no_quote), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Example: with ids 1, 2, 3 and currentId 3, no row lies above 3, so the first quote, id 1, is
     * returned. In favourites mode with no favourites both queries give null.
     */
    private Quote getNextQuote(boolean favouriteOnly) {
        Quote quote;
        if (!favouriteOnly) {
            quote = quotesDbUtil.getNextQuote(currentId);
            // At the end display the first quote
            if (null == quote)
                quote = quotesDbUtil.getFirstQuote();

        } else {
            quote = quotesDbUtil.getNextFavoriteQuote(currentId);
            // At the end display the first quote
            if (null == quote)
                quote = quotesDbUtil.getFirstFavQuote();
        }
        return quote;
    }

    /**
     * Mirrors getNextQuote. With currentId -1 no id is smaller, so the last row of the mode is
     * returned.
     */
    private Quote getPrevQuote(boolean favouriteOnly) {
        Quote quote;
        if (!favouriteOnly) {
            quote = quotesDbUtil.getPreviousQuote(currentId);
            // At the end display the last quote
            if (null == quote)
                quote = quotesDbUtil.getLastQuote();

        } else {
            quote = quotesDbUtil.getPreviousFavoriteQuote(currentId);
            // At the end display the last quote
            if (null == quote)
                quote = quotesDbUtil.getLastFavQuote();
        }
        return quote;
    }

    private Quote getFirstQuote(boolean favouriteOnly) {
        Quote quote;
        if (!favouriteOnly) {
            quote = quotesDbUtil.getFirstQuote();
        } else {
            quote = quotesDbUtil.getFirstFavQuote();
        }
        return quote;
    }

    /**
     * The pick is made in SQL. It is null only when the chosen set of rows is empty.
     */
    private Quote getRandomQuote(boolean favouriteOnly) {
        Quote quote;
        if (!favouriteOnly) {
            quote = quotesDbUtil.getRandomQuote();
        } else {
            quote = quotesDbUtil.getRandomFavQuote();
        }
        return quote;
    }

    /**
     * Single point that changes what is shown. The saved id is updated only for a real quote. On
     * null the fields reset to -1 and null, but the preferences keep the last saved id.
     */
    private void setQuote(Quote quote) {
        if (quote != null) {
            text.setText(getTextContent(quote));
            author.setText(getAuthorContent(quote));
            currentId = quote.getId();
            sharedPrefUtil.setCurrentId(currentId);
            currentQuote = quote;
            if (!quote.isFavorite()) {
                favButton.setBackgroundResource(R.drawable.star_off);
            } else {
                favButton.setBackgroundResource(R.drawable.star_on);
            }
        } else {
            text.setText(getString(R.string.no_fav_quote_text));
            author.setText(getString(R.string.no_fav_quote_author));
            currentId = -1;
            currentQuote = null;
        }
    }

    /**
     * Protected hooks so a subclass can change the displayed text. Sharing ignores them and reads
     * the Quote directly.
     */
    protected String getTextContent(Quote quote) {
        return quote.getQuote();
    }

    protected String getAuthorContent(Quote quote) {
        return quote.getAuthor();
    }

    /**
     * Overridable list of XML resources to sync. All of them are parsed within one database
     * transaction.
     */
    protected int[] getQuoteResourceIds() {
        return new int[]{R.xml.quotes};
    }

    /**
     * Runs on the import thread. It opens one parser per resource id, in the same order, and hands
     * the array to the database layer.
     */
    private boolean populateDatabaseFromXml() {
        final int[] resourceIds = getQuoteResourceIds();
        final XmlResourceParser[] parsers = new XmlResourceParser[resourceIds.length];
        for (int i = 0; i < resourceIds.length; i++) {
            parsers[i] = getResources().getXml(resourceIds[i]);
        }
        return quotesDbUtil.populateDatabaseFromXml(parsers);
    }


    @Override
    protected void onDestroy() {
        // While the import thread is still writing, closing here would take the database away from
        // it. Its UI callback closes it instead once it sees isDestroyed.
        if (!importing) {
            quotesDbUtil.close();
        }
        super.onDestroy();
    }

    public void showMarketAlert() {
        if (marketRateDialogOn) {
            promoUtil.showDialogIfPossible();
        }
    }

}
