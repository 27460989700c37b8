/*
 * Reads and writes the app's persistent flags and counters in one private SharedPreferences file,
 * opening it from the Activity on every call. Each setter saves with commit(), which writes
 * synchronously, so a read right after a write sees the new value. Values that were never stored
 * come back as defaults: database not set, current id -1, code version empty, both promos active,
 * attempt count 0, show date 0.
 */
package org.renladex.quotes.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    /**
     * File shared by every key here; renaming it leaves earlier values in the old file unread.
     */
    private static final String QUOTES_DATA = "QuotesData";

    private static final String CURRENT_ID = "current_id";

    private static final String DB_SET = "database_set";

    private static final String CURRENT_CODE_VERSION = "current_code_version";

    /**
     * Renaming any key string makes previously saved values unreachable, and the getter falls back
     * to its default.
     */
    private static final String PROMO_MARKET_ACTIVE = "promo_market_active";
    private static final String PROMO_FB_ACTIVE = "promo_fb_active";
    private static final String PROMO_ATTEMPTS_COUNT = "promo_count";
    private static final String PROMO_SHOW_DATE = "promo_show_date";

    /**
     * Used only as a Context to open the preferences file.
     */
    private Activity act;

    public SharedPrefUtil(Activity act) {
        this.act = act;
    }

    public void setDatabaseSet(boolean isSet) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DB_SET, isSet);
        editor.commit();
    }

    public boolean isDatabaseSet() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        return sp.getBoolean(DB_SET, false);
    }

    public void setCurrentId(int currentId) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CURRENT_ID, currentId);
        editor.commit();
    }

    public int getCurrentId() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        // Returns -1 when no id has been stored.
        return sp.getInt(CURRENT_ID, -1);
    }

    public void setCurrentCodeVersion(String currentCodeVersion) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CURRENT_CODE_VERSION, currentCodeVersion);
        editor.commit();
    }

    public String getCurrentCodeVersion() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        return sp.getString(CURRENT_CODE_VERSION, "");
    }

    public boolean isPromoMarketActive() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install starts with the store promo active until set false.
        return sp.getBoolean(PROMO_MARKET_ACTIVE, true);
    }

    public void setPromoMarketActive(boolean isActive) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PROMO_MARKET_ACTIVE, isActive);
        editor.commit();
    }

    public boolean isPromoFbActive() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        // Same default as the store flag: active until explicitly turned off.
        return sp.getBoolean(PROMO_FB_ACTIVE, true);
    }

    public void setPromoFbActive(boolean isActive) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PROMO_FB_ACTIVE, isActive);
        editor.commit();
    }

    /**
     * Starts from 0 when absent, so the first call stores 1. Past Integer.MAX_VALUE the count
     * wraps to a negative value.
     */
    public void incPromoAttemptsCount() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        int c = sp.getInt(PROMO_ATTEMPTS_COUNT, 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PROMO_ATTEMPTS_COUNT, c);
        editor.commit();
    }

    public int getPromoAttemptsCount() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        return sp.getInt(PROMO_ATTEMPTS_COUNT, 0);
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public void setPromoShowDate(Long time) {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PROMO_SHOW_DATE, time);
        editor.commit();
    }

    public long getPromoShowDate() {
        SharedPreferences sp = act.getSharedPreferences(QUOTES_DATA, Context.MODE_PRIVATE);
        // 0 means never shown, so the elapsed time equals the current epoch milliseconds.
        return sp.getLong(PROMO_SHOW_DATE, 0);
    }
}
