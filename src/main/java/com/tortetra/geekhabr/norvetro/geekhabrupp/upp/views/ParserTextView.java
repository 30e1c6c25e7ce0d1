/*
 * A TextView that shows an ItemText's HTML as styled text with tappable links, fills its parent's
 * width, and multiplies line spacing by 1.4. Only the ItemText constructor sets content. The
 * framework constructors produce a plain TextView.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemText;

public class ParserTextView extends TextView {

    public ParserTextView(Context context) {
        super(context, null);
    }

    public ParserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParserTextView(Context context, ItemText item) {
        super(context, null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);

        initView(item.html);
    }

    private void initView(String html) {
        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(Html.fromHtml(html));
        setAutoLinkMask(Linkify.WEB_URLS);
        setLineSpacing(0, 1.4f);
    }
}
