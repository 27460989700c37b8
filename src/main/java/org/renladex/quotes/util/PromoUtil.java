/*
 * Decides on each call whether to show one of two promotion dialogs, one opening this app's
 * app-store page and one opening a link from resources, and stores the results through
 * SharedPrefUtil. A call counts only when a promo is still active and the cooldown in
 * promo_check_time has passed since the last dialog; it then increments a persistent attempt
 * counter and shows a dialog only on every Nth attempt, with N from promo_check_frequency. OK and
 * No thanks turn that promo off for good, while Later leaves it active.
 */
package org.renladex.quotes.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.renladex.quotes.R;

public class PromoUtil {
    private final Activity activity;
    private SharedPrefUtil sharedPrefUtil;

    public PromoUtil(Activity activity) {
        this.activity = activity;
        sharedPrefUtil = new SharedPrefUtil(activity);
    }

    /**
     * Example with frequency 3 and both promos active: after cooldown, attempts 1 and 2 show
     * nothing, 3 is odd and shows the link dialog, and 6 is even and shows the store dialog. The
     * show date defaults to 0, so the first check measures from the epoch and passes any realistic
     * cooldown.
     */
    public void showDialogIfPossible() {
        boolean promoAvailable = sharedPrefUtil.isPromoFbActive() || sharedPrefUtil.isPromoMarketActive();
        long currentTime = System.currentTimeMillis();
        long shownBefore = currentTime - sharedPrefUtil.getPromoShowDate();
        if (promoAvailable)
            promoAvailable = shownBefore > getPromoTime();

        if (promoAvailable) {
            // Incremented before reading, so the first counted attempt is 1 and a dialog first
            // appears on attempt N.
            sharedPrefUtil.incPromoAttemptsCount();
            int promoCounter = sharedPrefUtil.getPromoAttemptsCount();

            promoAvailable = promoCounter > 0 && promoCounter % getCheckFrequency() == 0;
            if (promoAvailable) {
                // Even counts prefer the store dialog; otherwise the link dialog; the store dialog
                // is the last resort. Since a promo was required active above, one branch always
                // runs.
                if (promoCounter % 2 == 0 && sharedPrefUtil.isPromoMarketActive()) {
                    // The date is stored before showing, so the cooldown restarts whichever button
                    // is pressed, Later included.
                    sharedPrefUtil.setPromoShowDate(currentTime);
                    createMarketDialog().show();
                } else if (sharedPrefUtil.isPromoFbActive()) {
                    sharedPrefUtil.setPromoShowDate(currentTime);
                    createFbDialog().show();
                } else if (sharedPrefUtil.isPromoMarketActive()) {
                    sharedPrefUtil.setPromoShowDate(currentTime);
                    createMarketDialog().show();
                }
            }
        }
    }

    private Dialog createMarketDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.promo_market_dialog_content)
                .setNeutralButton(R.string.later_btn, new DialogInterface.OnClickListener() {
                    // Later keeps the promo active; it returns after the next cooldown and N more
                    // attempts.
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .setNegativeButton(R.string.no_thanks_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No thanks disables only the store promo; the link promo keeps its own
                        // flag.
                        sharedPrefUtil.setPromoMarketActive(false);
                    }
                })
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Disabled before launching, so the promo stays off even when no store app
                        // opens.
                        sharedPrefUtil.setPromoMarketActive(false);
                        startRateActivity();
                    }
                });

        return builder.create();
    }

    private Dialog createFbDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.promo_fb_dialog_content)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sharedPrefUtil.setPromoFbActive(false);
                        startFacebookActivity();
                    }
                })
                .setNeutralButton(R.string.later_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .setNegativeButton(R.string.no_thanks_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sharedPrefUtil.setPromoFbActive(false);
                    }
                });

        return builder.create();
    }

    private void startRateActivity() {
        String appPackageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        // NO_HISTORY drops the opened screen from the back stack once left; NEW_DOCUMENT shows it
        // as its own entry in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }

    private void startFacebookActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.facebook_address)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(intent);
    }

    /**
     * The resource string is read as milliseconds, since it is compared against a
     * currentTimeMillis difference.
     */
    private long getPromoTime() {
        return Long.parseLong(activity.getResources().getString(R.string.promo_check_time));
    }

    /**
     * Used as a modulus: "5" shows a dialog on attempts 5, 10, 15.
     */
    private int getCheckFrequency() {
        String checkFreq = activity.getResources().getString(R.string.promo_check_frequency);
        // Logs the raw resource value at debug level.
        Log.d("XXX", checkFreq);
        return Integer.parseInt(checkFreq);
    }
}
