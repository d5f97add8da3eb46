package com.braravia.dvo.helpers.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text (the devotion link) to Facebook or Twitter, or puts it on the clipboard.
 */
public class ShareContentUtil {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    // Web share pages, used when the app is not installed. %1$s is the URL-encoded text.
    private static final String FACEBOOK_SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=%1$s";
    private static final String TWITTER_SHARER_URL = "https://twitter.com/intent/tweet?text=%1$s";

    public enum SocialMediaType {
        FACEBOOK,
        TWITTER,
        COPY_CLIPBOARD
    }

    public static void shareMessage(SocialMediaType type, Context context, String message) {
        if (type == SocialMediaType.FACEBOOK) {
            shareToApp(context, message, FACEBOOK_PACKAGE, FACEBOOK_SHARER_URL);
        } else if (type == SocialMediaType.TWITTER) {
            shareToApp(context, message, TWITTER_PACKAGE, TWITTER_SHARER_URL);
        } else if (type == SocialMediaType.COPY_CLIPBOARD) {
            // The caller shows the "copied" toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("link", message));
        }
    }

    /**
     * A plain-text send aimed at the app's own share activity when the app is installed, otherwise
     * the app's web share page in a browser.
     */
    private static void shareToApp(Context context, String message, String packageName, String webShareUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // isApplicationInstalled points the intent at the app's matching activity when it finds one.
        if (!AppUtil.isApplicationInstalled(context, intent, packageName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(webShareUrl, Uri.encode(message))));
        }
        context.startActivity(intent);
    }
}
