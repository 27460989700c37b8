/*
 * Customizes the inherited Quotes screen: it styles the quote and author views with fonts bundled
 * as assets, returns a Quote's text and author unchanged, and makes the ribbon open a store
 * listing after showing a toast.
 */
package org.renladex.quotes.zen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.renladex.quotes.Quotes;
import org.renladex.quotes.model.Quote;

public class ZenQuotes extends Quotes {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate because findViewById finds the ribbon only once the
		// content view is in place.
		findViewById(R.id.ribbon).setOnClickListener(getRibbonOnClickListener());
	}
	
	@Override
	protected void setTextStyle(TextView text) {
		// The font is read from the assets on every call and is not cached.
		Typeface font = Typeface.createFromAsset(this.getAssets(), "bediz.ttf");
		text.setTypeface(font);
		// Colors are ARGB ints, and the 0xFF alpha makes them fully opaque. A plain setTextSize
		// value is taken as scaled pixels.
		text.setTextColor(0xFF393432);
		text.setTextSize(26);
		text.setShadowLayer(1.5f, 1, 1, 0xFF00CCFF);
	}
	
	@Override
	protected void setAuthorStyle(TextView author) {
		Typeface fontAuthor = Typeface.createFromAsset(this.getAssets(), "acens.ttf");
		author.setTypeface(fontAuthor);
		author.setTextColor(0xFF292624);
		author.setTextSize(16);
		author.setShadowLayer(1.5f, 1, 1, 0xFF00CCFF);
	}
	
	@Override
	protected String getTextContent(Quote quote) {
		return quote.getQuote();
	}
	
	@Override
	protected String getAuthorContent(Quote quote) {
		return quote.getAuthor();
	}
	
    protected View.OnClickListener getRibbonOnClickListener() {				
		return new View.OnClickListener() {				
			public void onClick(View v) {
			   	// The market: scheme needs an installed app that handles it; without one,
			   	// startActivity throws ActivityNotFoundException and nothing opens.
			   	Intent proIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.renladex.quotes.pro.zen"));
				// The toast is shown before the launch attempt, so it still appears when the catch
				// swallows the failure.
				Toast.makeText(ZenQuotes.this, getString(R.string.market_msg), Toast.LENGTH_LONG).show(); 
				try {
					startActivity(proIntent);
				} catch (ActivityNotFoundException e) {
					// no app store on this device
				}
			}
		};
	}
}
