package com.ralleria.app.ui.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ralleria.app.utils.UIHelper;

/**
 * Link span that opens its URL through {@link UIHelper#openBrowser}, so a failure only shows a
 * toast instead of throwing from the click.
 */
public class MyURLSpan extends URLSpan {

    public MyURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        UIHelper.openBrowser(widget.getContext(), getURL());
    }

    /**
     * Shows the text in the view with every URLSpan of it replaced by a MyURLSpan over the same
     * range.
     */
    public static void parseLinkText(TextView view, Spanned text) {
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans.length == 0) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (URLSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new MyURLSpan(span.getURL()), start, end, flags);
        }
        view.setText(builder);
    }
}
