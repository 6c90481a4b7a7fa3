/*
 * Picks how to handle a URL by its prefix: one prefix is parsed with MailTo into a send Intent
 * with recipients, body, subject and cc, a second prefix is loaded in the same WebView, and
 * anything else opens as a view Intent. It returns false only when starting an activity throws,
 * and true otherwise.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;
import com.yz.fortune.runner.StringFog;

public class ExtendsWebViewClientDelegate {

    public boolean shouldOverrideUrlLoading(WebView view, String url, Context context) {
        // url must not be null, as startsWith would throw.
        if (url.startsWith(StringFog.decrypt(""))) {
            MailTo mailTo = MailTo.parse(url);
            Intent intent = new Intent(StringFog.decrypt(""));
            // The recipient goes in as a one-element array.
            intent.putExtra(StringFog.decrypt(""), new String[]{mailTo.getTo()});
            intent.putExtra(StringFog.decrypt(""), mailTo.getBody());
            intent.putExtra(StringFog.decrypt(""), mailTo.getSubject());
            intent.putExtra(StringFog.decrypt(""), mailTo.getCc());
            intent.setType(StringFog.decrypt(""));
            try {
                startContextActivity(context, intent);
            }
            catch (Exception ex) {
                return false;
            }
        } else if (url.startsWith(StringFog.decrypt(""))) {
            // This branch stays in the same WebView and starts no activity.
            view.loadUrl(url);
        }
        else {
            Intent intent = new Intent(StringFog.decrypt(""), Uri.parse(url));
            try {
                startContextActivity(context, intent);
            }
            catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null intent is ignored; an exception from startActivity reaches the caller, which turns it
     * into false.
     */
    public static void startContextActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
