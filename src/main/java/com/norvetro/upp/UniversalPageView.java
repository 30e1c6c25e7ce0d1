/*
 * Renders a page as a vertical stack of child views inside a LinearLayout. HTML passed to
 * setPageHtml is parsed off the UI thread by ParserNewTask through the shared UniversalPageParser;
 * each item the parser reports through its add-view listener is published to the UI thread and
 * turned into a view by initPageItem. setPageItemList skips parsing and builds views at once from
 * a ready list. Colors, text size, typeface, theme and listeners are read when each item's view is
 * built, so they must be set before content is supplied to affect it. Text views offer a quote
 * action that sends the selected text to the reply listener, and poll forms pass vote or decline
 * fields to the poll listener.
 */
package com.norvetro.upp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.OnReplyListener;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.upp.items.poll.Answer;
import com.norvetro.upp.items.poll.PollResult;
import com.norvetro.upp.items.poll.Polling;
import com.norvetro.upp.views.ParserCodeView;
import com.norvetro.upp.views.ParserImageView;
import com.norvetro.upp.views.ParserTableView;
import com.norvetro.upp.views.ParserVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Children are added in the order items arrive, so page order depends on the order in which the
 * parser reports items.
 */
public class UniversalPageView extends LinearLayout {
    private AttributeSet attrs;
    private boolean imageVisible;
    /**
     * Holds the id of the most recently checked poll radio button as a string; it is shared by
     * every poll rendered in this view and stays null until a choice is made, so a vote sent
     * before any choice carries a null variant.
     */
    private String selectValue;
    private int textColor;
    private int linkTextColor;
    private int codeColor;
    private int codeBackground;
    private float textSize;
    private int theme;

    public UniversalPageParser parser;

    private Typeface face;
    private OnReplyListener replyListener;
    private Context context;

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }
    public interface OnProgressListener {
        /**
         *
         * @param isStart - true if start, false if end progress
         */
        void progressListener(boolean isStart);
    }
    private OnProgressListener progressListener;

    /**
     * @param context - context in which you use view
     */

    public UniversalPageView(Context context) { this(context, null); }

    public UniversalPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;

        // The styleable upv supplies the initial text color, link color and text size; later
        // setters overwrite these fields.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.upv, 0, 0);
        textColor = a.getColor(R.styleable.upv_textColor, context.getResources().getColor(android.R.color.black));
        linkTextColor = a.getColor(R.styleable.upv_linkTextColor, context.getResources().getColor(android.R.color.holo_blue_light));
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, and dividing by scaledDensity turns the value back into sp,
        // the unit used by setTextSize below; e.g. with scaledDensity 2.0 the default is 16 * 2 =
        // 32 px, and 32 / 2 gives 16 sp.
        textSize = a.getDimension(R.styleable.upv_textSize, 16 * scaledDensity) / scaledDensity;
        // The TypedArray must be recycled once the values are read, and it is not used after this
        // point.
        a.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One parser instance serves every parse task this view starts; ParserNewTask locks on it
        // so only one parse runs at a time.
        parser = new UniversalPageParser(getContext());
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setImageVisible(boolean visible) {
        imageVisible = visible;
    }

    public boolean isImageVisible() {
        return imageVisible;
    }

    private ParserNewTask parserTask;

    /**
     * Clears the current children, then cancels any running task, whose later progress updates are
     * then dropped by the isCancelled check. Tasks run on the thread pool, but a new task still
     * waits on the parser lock until the old parse releases it.
     */
    public void setPageHtml(String html) {
        this.removeAllViews();
        if (parserTask != null) parserTask.cancel(true);
        parserTask = new ParserNewTask();
        parserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, html);
    }

    /**
     * Builds every view on the calling thread, which must therefore be the UI thread.
     */
    public void setPageItemList(List<PageItem> list) {
        this.removeAllViews();
        initView(list);
    }

    /**
     * AsyncTask that parses the page in the background and adds a view for each parsed item
     */
    public class ParserNewTask extends AsyncTask<String, PageItem, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The listener is replaced under the lock, so once this task holds the parser, every
            // item the parser reports goes to this task and not to an earlier one.
            synchronized (parser) {
                parser.getParser().setOnAddViewListener(new PageParser.OnAddViewListener() {
                    @Override
                    public void onAddView(PageItem item) {
                        // publishProgress moves each item to the UI thread, where onProgressUpdate
                        // adds its view.
                        publishProgress(item);
                    }
                });
                parser.apenedBaseItem();
                parser.getPageItemList(strings[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For a cancelled task AsyncTask calls onCancelled instead of this method, so the
            // end-of-progress signal comes only from tasks that finish without cancellation.
            setProgress(false);
        }

        @Override
        protected void onProgressUpdate(PageItem... values) {
            super.onProgressUpdate(values);
            // Items still queued after cancellation are skipped so a replaced page adds nothing
            // after removeAllViews.
            if (!isCancelled()) initPageItem(values[0]);
        }

        private void setProgress(boolean start) {
            if (progressListener != null)
                progressListener.progressListener(start);
        }
    }

    public void setTypeFace(Typeface font) {
        this.face = font;
    }

    public void setCodeColor(int color) {
        this.codeColor = color;
    }

    public void setCodeBackground(int color) {
        this.codeBackground = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * The value is taken in sp, since every text view applies it with COMPLEX_UNIT_SP.
     */
    public void setTextSice(float sice) {
        this.textSize = sice;
    }

    public void setLinkTextColor(int color) {
        this.linkTextColor = color;
    }

    public void initView(List<PageItem> pageItemList) {
        for (int i = 0; i < pageItemList.size(); i++) {
            initPageItem(pageItemList.get(i));
        }
    }

    /**
     * Chooses a view by the item's type string. Unknown types add nothing, and so do images while
     * image display is off. Any exception or error thrown while building an item is caught at the
     * end, logged, and only that item is skipped.
     */
    private void initPageItem(PageItem pageItem) {
        String type = pageItem.type;
        try {
            if (type.equals("text")) {
                TextView textView = getTextView(context, pageItem.html);
                this.addView(textView);
            } else if (type.equals("blockquote")) {
                LinearLayout quoteTextView = getQuoteTextView(context, pageItem.html);
                this.addView(quoteTextView);
            } else if (type.equals("image") && isImageVisible()) {
                // getMeasuredWidth is 0 until this layout has been measured once, so items built
                // before the first layout pass receive a width of 0.
                ParserImageView parserImageView = new ParserImageView(context, pageItem.image, imageClickListener, this.getMeasuredWidth());
                this.addView(parserImageView);
            } else if (type.equals("video")) {
                ParserVideoView parserVideoView = new ParserVideoView(context, pageItem.video, videoClickListener);
                this.addView(parserVideoView);
            } else if (type.equals("ol")) {
                TextView ulTextView;
                // List entries are joined into one HTML string, each followed by a line break;
                // e.g. entries "a" and "b" give "a<br />b<br />" and a single TextView.
                StringBuilder htmlString = new StringBuilder();
                for (String s : pageItem.ol.ulItems) {
                    htmlString.append(s).append("<br />");
                }
                ulTextView = getTextView(context, htmlString.toString());
                this.addView(ulTextView);
            } else if (type.equals("table")) {
                ParserTableView parserTableView = new ParserTableView(context, pageItem.table,
                        textColor, textSize, linkTextColor,
                        isImageVisible(), codeColor, codeBackground);
                this.addView(parserTableView);
            } else if (type.equals("code")) {
                ParserCodeView parserCodeView = new ParserCodeView(context, pageItem.code, textSize, codeColor, codeBackground);
                this.addView(parserCodeView);
            } else if (type.equals("form") | type.equals("poll_result")) {
                Document doc = Jsoup.parse(pageItem.html);

                // The form branch runs for either type whenever the HTML contains a form.poll, so
                // a poll_result item holding such a form shows both the form and the results.
                Element poll = doc.select("form.poll").first();
                // Poll views are inflated through a wrapper using the theme set by setTheme, so
                // radio buttons and buttons pick up that theme.
                Context contextThemeWrapper = new ContextThemeWrapper(getContext(), theme);
                if (poll != null) {
                    Element eTitle = poll.select("div.poll_title").first();
                    Element eTotal = poll.select("p.total").first();
                    Elements eResult = poll.select("table.answer > tbody > tr");

                    // Inputs are taken by position: the first is read as the post id and the
                    // second as the poll id. Fewer than two inputs throws, and the outer catch
                    // drops the poll.
                    Element postId = poll.select("input").get(0);
                    Element pollId = poll.select("input").get(1);

                    final Polling polling = new Polling();
                    polling.title = eTitle.text();
                    polling.total = eTotal.text();
                    polling.answer = new ArrayList<>();
                    polling.postId = postId.attr("value");
                    polling.formId = pollId.attr("value");

                    for (Element e : eResult) {
                        Answer r = new Answer();

                        // A row without td.input > input or td.label > label yields null here and
                        // the next line throws, which drops the whole poll.
                        Element input = e.select("td.input > input").first();
                        r.value = input.attr("value");
                        Element label = e.select("td.label > label").first();
                        r.label = label.text();
                        polling.answer.add(r);
                    }

                    LayoutInflater pollInflater = (LayoutInflater) contextThemeWrapper.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                    View pollItem = pollInflater.inflate(R.layout.poll_item, this, false);

                    TextView titleView = (TextView) pollItem.findViewById(R.id.pollTitleView);
                    TextView totalView = (TextView) pollItem.findViewById(R.id.pollTotalView);
                    LinearLayout groupInflater = (LinearLayout) pollItem.findViewById(R.id.pollAnswerInflateLayout);
                    LinearLayout buttonLayout = (LinearLayout) pollItem.findViewById(R.id.pollButtonLayout);

                    titleView.setText(polling.title);
                    titleView.setTextColor(textColor);
                    totalView.setText(polling.total);
                    totalView.setTextColor(textColor);
                    if (polling.answer != null && polling.answer.size() > 0) {
                        buttonLayout.setVisibility(VISIBLE);
                        Button pollB = (Button) pollItem.findViewById(R.id.pollPollButton);
                        Button pollD = (Button) pollItem.findViewById(R.id.pollDeclineButton);

                        RadioGroup rg = new RadioGroup(contextThemeWrapper);
                        rg.setOrientation(RadioGroup.VERTICAL);
                        for (Answer answer : polling.answer) {
                            LayoutInflater radioInflater= (LayoutInflater) contextThemeWrapper.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                            View radioItem = radioInflater.inflate(R.layout.radio_button, rg, false);

                            RadioButton rb = (RadioButton) radioItem.findViewById(R.id.radio_buttonRadioButton);
                            rb.setText(answer.label);
                            rb.setTextColor(textColor);
                            // The answer value becomes the radio button id, so the checkedId
                            // reported later equals that value; e.g. value "5" gives id 5 and
                            // selectValue "5". A non-numeric value throws NumberFormatException
                            // and the poll is skipped.
                            rb.setId(Integer.parseInt(answer.value));
                            rg.addView(rb);
                        }

                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                selectValue = String.valueOf(checkedId);
                            }
                        });

                        // Click handlers are attached only if a poll listener is already set when
                        // the poll is built; setting one later does not reach polls already shown.
                        if (pollListener != null) {
                            pollB.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // These fields describe a vote: both ids, the action, the poll
                                    // id again under ti, and the chosen answer from selectValue.
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("post_id", polling.postId);
                                    headers.put("polling_question_id", polling.formId);

                                    headers.put("action", "poll");
                                    headers.put("ti", polling.formId);
                                    headers.put("variant[]", selectValue);

                                    pollListener.onPollClick(headers);
                                }
                            });
                        }

                        if (pollListener != null) {
                            pollD.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A decline sends the same ids and action "decline" with no
                                    // chosen answer.
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("post_id", polling.postId);
                                    headers.put("polling_question_id", polling.formId);

                                    headers.put("action", "decline");
                                    headers.put("ti", polling.formId);

                                    pollListener.onPollClick(headers);
                                }
                            });
                        }

                        groupInflater.addView(rg);
                    }
                    this.addView(pollItem);
                }

                // The results section reads div.poll, its title, total and table rows; a missing
                // div.poll makes peResult null and the item is dropped by the catch.
                if (type.equals("poll_result")) {
                    Element peResult = doc.select("div.poll").first();
                    Element eTitle = peResult.select("div.poll_title").first();
                    Element eTotal = peResult.select("p.total").first();
                    Elements eResult = peResult.select("tbody > tr");

                    final Polling polling = new Polling();
                    polling.title = eTitle.text();
                    polling.total = eTotal.text();
                    polling.result = new ArrayList<>();

                    for (Element e : eResult) {
                        PollResult r = new PollResult();
                        // The second cell of each row is taken as the answer label.
                        r.value = e.select("td").get(1).text();

                        Element td = e.select("td.percent").first();

                        String percent = e.select("strong").first().text();
                        // The percent is the text before the first "%" in the row's strong
                        // element; e.g. "42%" gives substring(0, 2) = "42" and then 42. Text
                        // without "%" makes indexOf return -1, substring throws, and the item is
                        // dropped.
                        int pInt = Integer.parseInt(percent.substring(0, percent.indexOf("%")));

                        r.percent = pInt;
                        // The count keeps the cell's inner HTML, which getPollResult renders with
                        // Html.fromHtml.
                        r.count = td.html();

                        polling.result.add(r);
                    }

                    LayoutInflater pollInflater = (LayoutInflater) contextThemeWrapper.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                    View pollItem = pollInflater.inflate(R.layout.poll_item, this, false);

                    TextView titleView = (TextView) pollItem.findViewById(R.id.pollTitleView);
                    TextView totalView = (TextView) pollItem.findViewById(R.id.pollTotalView);
                    LinearLayout groupInflater = (LinearLayout) pollItem.findViewById(R.id.pollAnswerInflateLayout);
                    LinearLayout buttonLayout = (LinearLayout) pollItem.findViewById(R.id.pollButtonLayout);

                    titleView.setText(polling.title);
                    titleView.setTextColor(textColor);
                    totalView.setText(polling.total);
                    totalView.setTextColor(textColor);
                    if (polling.result != null && polling.result.size() > 0) {
                        // Results cannot be voted on, so the vote and decline buttons are hidden.
                        buttonLayout.setVisibility(GONE);

                        for (PollResult result : polling.result)
                            groupInflater.addView(getPollResult(contextThemeWrapper, result, groupInflater));
                    }

                    this.addView(pollItem);
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps one malformed item from stopping the remaining items or the
            // parse task.
            Log.e("hab", "throwable: " + e.getMessage());
        }
    }

    /**
     * Selection action callback shared by plain and quoted text views; it adds a Quote item with
     * id 1 only while a reply listener is set, and returning true lets the selection mode start
     * either way.
     */
    public class QuoteCallback implements ActionMode.Callback {
        private TextView textView;
        public QuoteCallback(TextView textView) {
            this.textView = textView;
        }
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (replyListener != null) {
                menu.add(0, 1, 0, context.getResources().getString(R.string.quote))
                        .setIcon(R.drawable.ic_format_quote_white_24dp);
            }
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean status = false;
            switch (item.getItemId()) {
                case 1:
                    // Without focus the whole text is quoted; with focus the selection bounds are
                    // ordered and clamped to at least 0, e.g. start 10 and end 4 give min 4 and
                    // max 10.
                    int min = 0;
                    int max = textView.getText().length();
                    if (textView.isFocused()) {
                        final int selStart = textView.getSelectionStart();
                        final int selEnd = textView.getSelectionEnd();
                        min = Math.max(0, Math.min(selStart, selEnd));
                        max = Math.max(0, Math.max(selStart, selEnd));
                    }
                    final CharSequence selectedText = textView.getText().subSequence(min, max);
                    if (replyListener != null)
                        replyListener.onReply(selectedText.toString());
                    // Finishing the mode closes the selection menu once the quote has been
                    // delivered.
                    mode.finish();
                    status = true;
                    break;
            }
            return status;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Builds a horizontal row of a thin bar in the link color followed by the quoted text, with
     * half of d16 as bottom padding to separate it from the next block.
     */
    public LinearLayout getQuoteTextView(Context context, String text) {
        int d16 = Utils.pxToDp(context, 16);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(0, 0, 0, d16 / 2);

        View v = new View(context);
        v.setBackgroundColor(linkTextColor);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                Utils.pxToDp(context, 2),
                LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);

        ll.addView(v);

        TextView textView = new TextView(context);
        // Width 0 with weight 1 lets the text take all the width left beside the bar.
        LinearLayout.LayoutParams TVparams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        textView.setLayoutParams(TVparams);

        textView.setPadding(d16, 0, d16, 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Quotes use only the web-address mask, while plain text views use Linkify.ALL.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(textColor);
        textView.setTypeface(face);
        textView.setLinkTextColor(linkTextColor);
        textView.setTextIsSelectable(true);
        // Each text view gets its own callback, so the quote reads the selection of the view it
        // was opened on.
        textView.setCustomSelectionActionModeCallback(new QuoteCallback(textView));
        ll.addView(textView);

        return ll;
    }

    /**
     * Builds a selectable text view from HTML with the current style fields and the quote action;
     * links are clickable through LinkMovementMethod.
     */
    public TextView getTextView(Context context, String text) {
        TextView textView = new TextView(context);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setTextColor(textColor);
        textView.setTypeface(face);
        textView.setLinkTextColor(linkTextColor);
        textView.setTextIsSelectable(true);
        textView.setCustomSelectionActionModeCallback(new QuoteCallback(textView));

        return textView;
    }

    /**
     * Inflates one result row into the answer layout; the bar's maximum is 100, so the parsed
     * percent maps straight onto its progress.
     */
    private View getPollResult(Context context, PollResult result, LinearLayout groupInflater) {
        LayoutInflater pollInflater = (LayoutInflater) context.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View pollItem = pollInflater.inflate(R.layout.result_item, groupInflater, false);

        TextView valueView = (TextView) pollItem.findViewById(R.id.resultValueView);
        TextView countView = (TextView) pollItem.findViewById(R.id.resultCountView);
        ProgressBar pb = (ProgressBar) pollItem.findViewById(R.id.resultProgressBar);

        valueView.setText(result.value);
        valueView.setTextColor(textColor);
        countView.setText(Html.fromHtml(result.count));
        countView.setTextColor(textColor);
        pb.setMax(100);
        pb.setProgress(result.percent);

        return pollItem;
    }

    private OnPollClickListener pollListener;
    /**
     * Interface of poll listener
     */
    public interface OnPollClickListener {
        /**
         * Receives the form fields built when a vote or decline button is pressed.
         */
        void onPollClick(Map<String, String> headers);
    }

    /**
     * The callback that returns the data you need to vote in the poll
     * @param listener - callback listener
     */
    public void setOnPollClickListener(OnPollClickListener listener) {
        this.pollListener = listener;
    }

    private ParserInterfaces.OnGallaryListener gallaryListener;

    /**
     * @param listener - gallery callback listener
     */
    public void setOnGallaryClickListener(ParserInterfaces.OnGallaryListener listener) {
        this.gallaryListener = listener;
    }

    private ParserInterfaces.OnImageClickListener imageClickListener;

    public void setImageClickListener(ParserInterfaces.OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    private ParserInterfaces.OnVideoClickListener videoClickListener;

    public void setVideoClickListener(ParserInterfaces.OnVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    /**
     * The listener is told true when a parse task starts and false when it finishes.
     */
    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }
}
