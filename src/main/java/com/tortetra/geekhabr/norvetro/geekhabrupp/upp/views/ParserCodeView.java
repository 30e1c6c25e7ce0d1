/*
 * Shows a block of code as selectable text that scrolls sideways. The full constructor builds a
 * single TextView. Its text comes from HtmlParser, which rewrites pre/code blocks into grey
 * monospace font tags and keeps spaces and line breaks, before Html.fromHtml turns the result into
 * styled text. When a reply listener is given, text selection offers a Quote action that passes
 * the selected text to that listener. The two framework constructors leave the view empty, with no
 * TextView and no listener.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.tortetra.geekhabr.norvetro.geekhabrupp.R;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.OnReplyListener;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.Utils;

public class ParserCodeView extends HorizontalScrollView {

    private OnReplyListener replyListener;
    /**
     * Only the full constructor sets this, from Utils.pxToDp(context, 16), and it does so before
     * initView applies it to all four sides. The framework constructors leave it at 0.
     */
    private int padding;

    public ParserCodeView(Context context) {
        super(context, null);
    }

    public ParserCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParserCodeView(Context context, String code,
                          float textSize, int color, int bgColor, OnReplyListener reply) {
        super(context, null);
        this.replyListener = reply;
        padding = Utils.pxToDp(context, 16);
        initView(code, textSize, color, bgColor);
    }

    private void initView(String code, float textSize, int color, int bgColor) {
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(lp);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(bgColor);

        // The size is read as scaled pixels, so the code text follows the user's font-size
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setText(new HtmlParser().parse(code));

        textView.setTextColor(color);
        textView.setTextIsSelectable(true);

        // The callback holds this TextView so it can read the selection bounds when Quote is
        // tapped.
        textView.setCustomSelectionActionModeCallback(new QuoteCallback(textView));

        addView(textView);
    }

    /**
     * Adds a Quote item to the text-selection menu. When that item is tapped, the selected range's
     * text is sent to replyListener.
     */
    public class QuoteCallback implements ActionMode.Callback {

        private TextView textView;
        public QuoteCallback(TextView view) {
            this.textView = view;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Without a listener no Quote item is added. Returning true still lets the selection
            // menu open.
            if (replyListener != null) {
                menu.add(0, 1, 0, getContext().getResources()
                        .getString(R.string.quote)).setIcon(R.drawable.ic_format_quote_white_24dp);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()){
                // Id 1 is the Quote item added in onCreateActionMode.
                case 1:
                    CharSequence selectedText;
                    // If the view is not focused, the whole text is quoted. Otherwise the two
                    // bounds are ordered and held at 0 or above, so a start of 12 and an end of 5
                    // give subSequence(5, 12).
                    int min = 0;
                    int max = textView.getText().length();
                    if (textView.isFocused()){
                        final int selStart = textView.getSelectionStart();
                        final int selEnd = textView.getSelectionEnd();

                        min = Math.max(0, Math.min(selStart, selEnd));
                        max = Math.max(0, Math.max(selStart, selEnd));
                    }
                    selectedText = textView.getText().subSequence(min, max);
                    if(replyListener != null) replyListener.onReply(selectedText.toString());
                    // Finishing the action mode closes the selection menu once the quote has been
                    // sent.
                    actionMode.finish();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

        }
    }



    /**
     * An inner class, so it is created through the enclosing view, as initView does.
     */
    public class HtmlParser {

        private static final String ORIGINAL_PATTERN_BEGIN = "<pre><code>";
        private static final String ORIGINAL_PATTERN_END = "</code></pre>";

        private static final String PARSED_PATTERN_BEGIN = "<font color=\"#888888\"><tt>";
        private static final String PARSED_PATTERN_END = "</tt></font>";



        /**
         * Null input returns null. Any other input is rewritten by parseSourceCode and then
         * converted to styled text.
         */
        public Spanned parse(String sourceText) {
            if (null == sourceText) {
                return null;
            }

            return Html.fromHtml(parseSourceCode(sourceText));
        }

        /**
         * Returns input with no "<pre><code>" as it is. For each block, the loop copies the text
         * before it, then the escaped segment wrapped in the grey tt tags. It then replaces the
         * first remaining original begin and end markers in parsedText with the parsed ones, so
         * the next indexOf finds the following block. Finally beginIndexToProcess moves just past
         * the last parsed end marker. For example, "a<pre><code>x y</code></pre>b" becomes "a<font
         * color="#888888"><tt>x&nbsp;y</tt></font>b".
         */
        private String parseSourceCode(String sourceText) {
            if(sourceText.indexOf(ORIGINAL_PATTERN_BEGIN) < 0)  return sourceText;

            String parsedText = sourceText;
            StringBuilder resultBuilder = new StringBuilder();

            int beginIndexToProcess = 0;
            int beginSegment;
            int endSegment;

            while (parsedText.indexOf(ORIGINAL_PATTERN_BEGIN) >= 0) {
                beginSegment = parsedText.indexOf(ORIGINAL_PATTERN_BEGIN);
                endSegment = parsedText.indexOf(ORIGINAL_PATTERN_END);

                String codeSegment = parseCodeSegment(parsedText, beginSegment, endSegment);

                resultBuilder.append(parsedText.substring(beginIndexToProcess, beginSegment));
                resultBuilder.append(PARSED_PATTERN_BEGIN);
                resultBuilder.append(codeSegment);
                resultBuilder.append(PARSED_PATTERN_END);

                // replaceFirst treats its arguments as regular expressions. These markers and
                // replacements contain no regex metacharacters or $ signs, so they match
                // literally.
                parsedText = parsedText.replaceFirst(ORIGINAL_PATTERN_BEGIN, PARSED_PATTERN_BEGIN);
                parsedText = parsedText.replaceFirst(ORIGINAL_PATTERN_END, PARSED_PATTERN_END);

                beginIndexToProcess = parsedText.lastIndexOf(PARSED_PATTERN_END) + PARSED_PATTERN_END.length();
            }

            // Adds whatever follows the last processed block, which in the example is "b".
            resultBuilder.append(parsedText.substring(beginIndexToProcess, parsedText.length()));

            return resultBuilder.toString();
        }

        private String parseCodeSegment(String sourceText,
                                        int beginIndex, int endIndex) {
            // Takes the text between the end of the begin marker and endIndex. Each space becomes
            // &nbsp; and each newline becomes <br/>, because Html.fromHtml would otherwise
            // collapse the code's indentation and line breaks.
            return sourceText.substring(
                    beginIndex+ORIGINAL_PATTERN_BEGIN.length(), endIndex).replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
    }

}
