/*
 * Clickable text span that, when tapped, starts an ACTION_VIEW intent for its URL.
 */
package com.telderel.nestle.nhs.controls;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public class GoToURLSpan extends ClickableSpan {
    String url;

    public GoToURLSpan(String url) {
        if (!url.startsWith("http"))
            url = "http://" + url;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        widget.getContext().startActivity(intent);
    }
}
