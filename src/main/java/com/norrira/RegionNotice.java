/*
 * Counts calls to showRegionToast with two boolean flags kept in the "check" shared preferences,
 * so the count persists across app restarts. Once both flags are set, each call decodes a Base64
 * message, choosing it by the device's default country, and shows it as a long toast.
 */
package com.norrira;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.util.Locale;

public class RegionNotice {
    // The first two calls only set flags; the toast is shown from the third call on.
    public static void showRegionToast(Context context) {
        boolean firstCallSeen = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_YWiUeQuySaQYpnghvoMaMoijzfRxdHzb1", false);
        if (firstCallSeen) {
            boolean secondCallSeen = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_YWiUeQuySaQYpnghvoMaMoijzfRxdHzb2", false);
            if (secondCallSeen) {
                String base64 = "0KHQumHRh9Cw0L3QviDRgSDQsG5kctC+0LXQtWQucnUu";
                // Any other country, including an empty one, gets the second string.
                if (!isRussianOrUkrainianLocale()) {
                    base64 = "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ";
                }
                String message = decodeBase64(base64);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                // apply() saves asynchronously, so a call made right after may still read the old
                // value.
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checke_YWiUeQuySaQYpnghvoMaMoijzfRxdHzb2", true).apply();
            }
        } else {
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checke_YWiUeQuySaQYpnghvoMaMoijzfRxdHzb1", true).apply();
        }
    }

    private static boolean isRussianOrUkrainianLocale() {
        String country = Locale.getDefault().getCountry();
        // The comparison ignores case, so region codes such as "RU" or "UA" match.
        return "ru".equalsIgnoreCase(country) || "ua".equalsIgnoreCase(country);
    }

    public static String decodeBase64(String input) {
        // Both encoding the input and building the result use the platform's default charset.
        return new String(Base64.decode(input.getBytes(), Base64.DEFAULT));
    }
}
