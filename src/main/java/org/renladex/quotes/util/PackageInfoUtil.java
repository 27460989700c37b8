/*
 * Returns the installed versionCode of the named package as a decimal string, or an empty string
 * when the package is not found.
 */
package org.renladex.quotes.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

    public static String getCodeVersion(Context ctx, String packageName) {
        PackageInfo pInfo = null;
        String versionNo = "";

        try {
            pInfo = ctx.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pInfo != null) {
            // Concatenation turns versionCode 12 into "12".
            versionNo = pInfo.versionCode + "";
        }

        return versionNo;
    }
}
