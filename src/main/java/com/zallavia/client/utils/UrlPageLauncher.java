/*
 * Starts URLPagerCode with the URL and title as extras, plus the separator character to use when
 * adding query parameters to that URL.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.content.Intent;

import com.zallavia.client.processactivity.URLPagerCode;

class UrlPageLauncher {

    static void startUrlPage(Context context, String url, String title) {
        Intent intent = new Intent(context, URLPagerCode.class);
        intent.putExtra("URL", url);
        intent.putExtra("title", title);
        // A URL that already has a query gets "&", so "/p?x=1" gives "&" and "/p" gives "?"; a
        // null url throws here.
        if (url.contains("?")) {
            intent.putExtra("sign", "&");
        } else {
            intent.putExtra("sign", "?");
        }
        context.startActivity(intent);
    }
}
