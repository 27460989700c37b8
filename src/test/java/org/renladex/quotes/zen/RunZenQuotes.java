/*
 * Drives the app from a line of tap words: run starts an activity through launch, maps each word
 * either to a dialog button or to a view id looked up by name, idles the main looper so posted
 * work runs, and prints what the screen shows. The static helpers launch, waitWhile, importing,
 * prompt and showsDrawable are shared with ZenQuotesTest. The last dialog and toast count kept
 * between taps let print report only what is new since the previous line.
 */
package org.renladex.quotes.zen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the device's part for ZenQuotes in Robolectric. It launches the app, waits for
 * the first-run import, then performs each word of the system property "taps" and prints one line
 * of what the screen shows after each. Run with: mvn -q test -Dtest=RunZenQuotes -Dtaps="next fav"
 */
@RunWith(RobolectricTestRunner.class)
public class RunZenQuotes {

    /**
     * Replaced on each restart; activity always belongs to the current controller.
     */
    private ActivityController<ZenQuotes> controller;
    private ZenQuotes activity;
    /**
     * Dialog reported on the previous line, so one that stays on screen is not reported again.
     */
    private AlertDialog lastDialog;
    /**
     * Toasts already reported; Robolectric's count only grows within a run, so a larger count
     * means a new toast.
     */
    private int toastCount;

    @Test
    public void run() {
        start();
        print("start");
        // An unset or blank property splits into one empty word, which the check below skips, so
        // only the start line prints.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) {
                continue;
            }
            switch (tap) {
                case "restart":
                    // Takes the old activity through pause, stop and destroy before a new one is
                    // launched.
                    controller.pause().stop().destroy();
                    start();
                    break;
                case "ok":
                    pressDialogButton(AlertDialog.BUTTON_POSITIVE);
                    break;
                case "later":
                    pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
                    break;
                case "nothanks":
                    pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
                    break;
                default:
                    // A word maps to the id named word plus "Btn", so "next" finds nextBtn; ribbon
                    // is the one id used without that suffix. getIdentifier returns 0 when no such
                    // id exists.
                    int id = activity.getResources().getIdentifier(
                            tap.equals("ribbon") ? "ribbon" : tap + "Btn", "id", activity.getPackageName());
                    if (id == 0) {
                        throw new IllegalArgumentException("unknown tap: " + tap);
                    }
                    activity.findViewById(id).performClick();
            }
            // Runs whatever the tap posted to the main thread before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            print(tap);
        }
    }

    private void start() {
        controller = launch();
        activity = controller.get();
    }

    /** Launches ZenQuotes and waits for the first-run import's progress dialog to go. */
    static ActivityController<ZenQuotes> launch() {
        // setup takes the activity through create, start, post-create, resume and visible before
        // the wait begins.
        ActivityController<ZenQuotes> launched = Robolectric.buildActivity(ZenQuotes.class).setup();
        // the first-run import runs on a background thread behind a progress dialog
        waitWhile(RunZenQuotes::importing);
        return launched;
    }

    /** Runs the main looper's tasks every 10 ms, for at most 5 s, while busy holds. */
    static void waitWhile(BooleanSupplier busy) {
        // When the 500 rounds run out it simply returns, so a stuck import shows up later as wrong
        // output or a failed assertion rather than as an error here.
        for (int i = 0; i < 500 && busy.getAsBoolean(); i++) {
            // Idling runs tasks posted to the main looper, which is where work handed back from
            // another thread lands under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static boolean importing() {
        // Robolectric keeps dismissed dialogs in this list, so isShowing is what tells a running
        // import from a finished one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private void pressDialogButton(int which) {
        if (prompt() == null) {
            throw new IllegalStateException("no dialog on screen");
        }
        // prompt is read again here; both calls return the same latest dialog.
        prompt().getButton(which).performClick();
    }

    /** The rate or Facebook dialog on screen, or null. */
    static AlertDialog prompt() {
        // Only the newest dialog counts, so an older alert beneath it is never returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ProgressDialog check is needed because ProgressDialog extends AlertDialog and would
        // otherwise pass as a prompt.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    static boolean showsDrawable(View view, int drawableId) {
        // getDrawable builds a new Drawable on each call, but drawables loaded from the same
        // resource share a constant state, so comparing states tells which image the view shows.
        return view.getBackground().getConstantState()
                == view.getContext().getDrawable(drawableId).getConstantState();
    }

    private void print(String tap) {
        StringBuilder line = new StringBuilder(tap).append(": \"")
                .append(((TextView) activity.findViewById(R.id.text)).getText()).append("\" - ")
                .append(((TextView) activity.findViewById(R.id.author)).getText());
        boolean starOn = showsDrawable(activity.findViewById(R.id.favBtn), R.drawable.star_on);
        line.append(" | star ").append(starOn ? "on" : "off");
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            line.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = prompt();
        // A dialog is reported only when it differs from the previous line's; lastDialog is
        // updated even to null, so a dialog that is closed and later reopened is reported again.
        if (dialog != null && dialog != lastDialog) {
            line.append(" | dialog: ").append(shadowOf(dialog).getMessage());
        }
        lastDialog = dialog;
        // Each getNextStartedActivity call removes one recorded intent, so the loop drains every
        // activity started since the last print.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String title = started.getStringExtra(Intent.EXTRA_TITLE);
            // A share chooser wraps the real intent: its title is read from the chooser first,
            // then the wrapped intent is unpacked so its action, data and text are printed.
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                started = started.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            line.append(" | started: ").append(started.getAction());
            if (title != null) {
                line.append(" (chooser \"").append(title).append("\")");
            }
            if (started.getData() != null) {
                line.append(' ').append(started.getData());
            }
            if (started.getStringExtra(Intent.EXTRA_TEXT) != null) {
                line.append(" text: ").append(started.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        System.out.println(line);
    }
}
