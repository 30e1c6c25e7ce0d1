/*
 * Turns the links in a TextView's text into callbacks. autoLink copies the text, swaps each
 * URLSpan for a LinkSpan at the same range with the same flags, and sets the copy back, so a tap
 * on a link calls the listener with that link's URL.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Ссылки в тексте: нажатие на ссылку передаётся в OnClickListener.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onLinkClicked(String url);

        void onClicked();
    }

    /**
     * Заменяет ссылки текста (URLSpan) на ссылки, которые вызывают listener.
     * Без listener ссылки остаются как есть.
     */
    public static void autoLink(TextView textView, OnClickListener listener) {
        if (listener == null)
            return;
        // Working on a copy lets the spans be changed even when the TextView's own text cannot be
        // edited.
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // The old span is removed first, so only the new span answers a tap on that range.
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL(), listener), start, end, flags);
        }
        textView.setText(text);
    }

    private static class LinkSpan extends URLSpan {

        private OnClickListener listener;

        public LinkSpan(String url, OnClickListener listener) {
            super(url);
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The URL goes to the listener instead of URLSpan's default handling.
            listener.onLinkClicked(getURL());
        }
    }
}
