/*
 * Stateless static helpers for debug logging, the network check, snackbars, starting activities
 * through intents, sharing, clipboard copying, digit filtering and dp-to-pixel conversion. The
 * login snackbar is the only one that reads settings: it takes the site data from the app's
 * PreferenceHelper and passes it to NativeLoginActivity.
 */
package com.norvetro.geekhabr.classes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.NativeLoginActivity;

public class Utils {

    public static void setLog(String value) {
        // String.valueOf turns a null value into the text "null" before it is logged under the tag
        // "tr".
        Log.d("tr", String.valueOf(value));
    }

    public static boolean checkNetworkConnection(Context context) {
        return Connected.isConnected(context);
    }

    public static void showToastBar(Context context, String text) {
        SnackbarManager.show(Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(text));
    }

    // the action opens the login of the site that url belongs to
    public static void showLoginBar(final Context context, String text, String url) {
        // The base URL and site name are worked out once, when the bar is shown, and captured as
        // finals for the later click.
        PreferenceHelper prefs = App.getInstance().getPrefs();
        final String baseUrl = prefs.getBaseUrlFromSite(url);
        final String siteName = prefs.getSiteName(url);
        SnackbarManager.show(Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(text)
                .actionLabel("Войти")
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        Intent intent = new Intent(context, NativeLoginActivity.class);
                        // NativeLoginActivity receives the site's base URL under "_url" and its
                        // name under "_sub_title".
                        intent.putExtra("_url", baseUrl);
                        intent.putExtra("_sub_title", siteName);
                        context.startActivity(intent);
                    }
                }));
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in its task, and
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sharePage(Context context, String title, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title and the URL on two lines: title "A" and url "u" give
        // "A\nu".
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void shareUrl(Context context, String url, String chooserTitle) {
        // Opens the URL in whichever app the user picks from the chooser, not in a default
        // handler.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void copyText(Context context, String text, String toastText) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only ASCII digits 0 to 9 in their original order. For example, "12 подписчика" gives
     * "12", and text without digits gives an empty string.
     */
    public static String stripNonDigits(CharSequence input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density, and the result is rounded, not
        // truncated: 16 dp at density 1.5 gives 24.0 and so 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
