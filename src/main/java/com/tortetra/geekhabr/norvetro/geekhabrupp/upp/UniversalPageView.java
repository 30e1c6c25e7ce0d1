/*
 * Vertical LinearLayout that renders a list of PostContent blocks as child views: styled HTML
 * text, quotes with a side bar, images, videos, tables and code. Styling, listeners and the image
 * loader are stored by setters and read only while views are built, so they must be set before
 * setPageItemList; later changes do not restyle existing children. A global layout listener keeps
 * the current width for tables, and a custom text selection menu can hand selected text to the
 * reply listener.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetra.geekhabr.norvetro.geekhabrupp.R;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserCodeView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserImageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserTableView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserVideoView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.QuoteLinearLayout;

import java.util.List;

/**
 * Универсальное представление страницы.
 * Поддерживает вывод текста, цитат, видео, изображений, таблиц и кода.
 */
public class UniversalPageView extends LinearLayout {

    private AttributeSet attrs;
    private Context context;
    /**
     * Last positive width seen after a layout pass; it is 0 until the first layout and is passed
     * to tables when they are built.
     */
    private int width;
    /**
     * In sp units, applied with COMPLEX_UNIT_SP.
     */
    private float textSize;
    private int primaryColor;
    private int textColor;
    private int linkTextColor;
    private int codeColor;
    private int codeBackground;
    private ParserInterfaces.OnImageClickListener imageClickListener;
    /**
     * False by default, so image blocks produce no view until it is set true.
     */
    private boolean imageVisible;
    private LinkUtils.OnClickListener onClickListener;
    private ParserInterfaces.OnVideoClickListener videoClickListener;
    private Typeface face;
    private OnReplyListener replyListener;
    private ImageLoader imageLoader;
    private int theme;
    /**
     * Horizontal and vertical spacing around child views, computed from 16 through Utils.pxToDp.
     */
    private int padding;

    /**
     * Overloads View.setOnClickListener with a different listener type; the listener is passed to
     * LinkUtils.autoLink for each text view.
     */
    public void setOnClickListener(LinkUtils.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public UniversalPageView(Context context) {
        this(context, null);
    }

    public UniversalPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTreeObserver observer = getViewTreeObserver();
        // Runs on every layout pass; zero widths are ignored, so an earlier valid width is kept.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = getWidth();
                Log.e("tr", "w: " + w);
                if (w > 0) {
                    width = w;
                    Log.e("tr", "width: " + width);
                }
            }
        });
        this.attrs = attrs;
        this.context = context;

        padding = Utils.pxToDp(context, 16);

        // Attributes of the upv styleable override the black text and light blue link defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.upv, 0, 0);
        textColor = a.getColor(R.styleable.upv_textColor, context.getResources().getColor(android.R.color.black));
        linkTextColor = a.getColor(R.styleable.upv_linkTextColor, context.getResources().getColor(android.R.color.holo_blue_light));
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The dimension comes back in pixels and is divided back to sp: at scaledDensity 3, 48 px
        // gives 16, and the default also gives 16.
        textSize = a.getDimension(R.styleable.upv_textSize, 16 * scaledDensity) / scaledDensity;
        // The TypedArray must be recycled after its values are read.
        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setImageVisible(boolean imageVisible) {
        this.imageVisible = imageVisible;
    }

    public boolean isImageVisible() {
        return imageVisible;
    }

    /**
     * Clears existing children first; calling initView alone would append to them.
     */
    public void setPageItemList(List<PostContent> list) {
        removeAllViews();
        initView(list);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setTypeFace(Typeface face) {
        this.face = face;
    }

    public void setCodeColor(int color) {
        codeColor = color;
    }

    public void setCodeBackground(int color) {
        codeBackground = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Size is in sp, the unit used when text views are built.
     */
    public void setTextSice(float size) {
        textSize = size;
    }

    public void setLinkTextColor(int color) {
        linkTextColor = color;
    }

    public void initView(List<PostContent> list) {

        // The index drives padding, so text gets top space only at the start of the page and
        // bottom space only at the end.
        for (int i = 0; i < list.size(); i++) {
            View view = initPageItem(list.get(i), width);
            // Null means the block was skipped: an unknown type, a hidden image, or a failure
            // while building it.
            if (view != null) {
                if (view instanceof TextView) {
                    // For three text blocks, the first gets top padding, the middle gets side
                    // padding only and the last gets bottom padding; a single block takes the
                    // third branch and gets padding on all four sides.
                    if (i == 0 && list.size() > 1) {
                        view.setPadding(padding, padding, padding, 0);
                    } else if (i == list.size() - 1 && list.size() > 1) {
                        view.setPadding(padding, 0, padding, padding);
                    } else if (i == list.size() - 1 && list.size() == 1) {
                        view.setPadding(padding, padding, padding, padding);
                    } else {
                        view.setPadding(padding, 0, padding, 0);
                    }
                }else if(view instanceof QuoteLinearLayout){
                    view.setPadding(padding, padding, padding, padding);
                }else if(view instanceof LinearLayout) {
                    view.setPadding(0, padding, 0, padding);
                }
                addView(view);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private View initPageItem(PostContent content, int width) {
        String type = content.type;
        try {
            if (type.equals(Item.TEXT)) {
                return getTextView(context, content.value);
            } else if (type.equals(Item.QUOTE)) {
                return getQuoteTextView(context, content.value);
            } else if (type.equals(Item.IMAGE) && isImageVisible()) {
                // Images are sized to the view's measured width, not to the width field used for
                // tables.
                return new ParserImageView(context, content.value, imageClickListener, getMeasuredWidth(), imageLoader);
            } else if (type.equals(Item.VIDEO)) {
                return new ParserVideoView(context, content.value, videoClickListener, imageLoader);
            } else if (type.equals(Item.TABLE)) {
                return new ParserTableView(context, content.value, width, primaryColor, textColor, textSize, linkTextColor, isImageVisible(), codeColor, codeBackground, imageLoader);
            } else if (type.equals(Item.CODE)) {
                return new ParserCodeView(context, content.value, textSize, codeColor, codeBackground, replyListener);
            }
        } catch (Throwable t) {
            Log.e("hab", "throwable: " + t.getMessage());
        }

        return null;
    }

    /**
     * Builds a horizontal row of a thin bar in the link color, stretched to full height, and the
     * text, which takes all the remaining width through weight 1 with zero base width.
     */
    public QuoteLinearLayout getQuoteTextView(Context context, String txt) {
        int padding = Utils.pxToDp(context, 16);
        QuoteLinearLayout layout = new QuoteLinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        View view = new View(context);
        view.setBackgroundColor(linkTextColor);
        view.setLayoutParams(new LayoutParams(Utils.pxToDp(context, 2), LayoutParams.MATCH_PARENT));
        layout.addView(view);

        TextView textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        textView.setPadding(padding, 0, padding, 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(txt));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(face);
        textView.setLinkTextColor(linkTextColor);

        // Text is made selectable on every API level except 23.
        if (Build.VERSION_CODES.M != Build.VERSION.SDK_INT) {
            textView.setTextIsSelectable(true);
        }
        // The callback adds the quote item to the selection menu.
        textView.setCustomSelectionActionModeCallback(new QuoteCallback(textView));

        LinkUtils.autoLink(textView, onClickListener);

        layout.addView(textView);
        return layout;
    }

    /**
     * Configures text the same way as the quote view; any failure is printed and the view is still
     * returned, possibly only partly set up.
     */
    public AppCompatTextView getTextView(Context context, String txt) {
        AppCompatTextView textView = new AppCompatTextView(context);
        try {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(txt));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setTextColor(textColor);
            textView.setTypeface(face);
            textView.setLinkTextColor(linkTextColor);

            if (Build.VERSION_CODES.M != Build.VERSION.SDK_INT) {
                textView.setTextIsSelectable(true);
            }

            QuoteCallback quoteCallback = new QuoteCallback(textView);
            textView.setCustomSelectionActionModeCallback(quoteCallback);

            LinkUtils.autoLink(textView, onClickListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return textView;
    }


    public void setImageClickListener(ParserInterfaces.OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setVideoClickListener(ParserInterfaces.OnVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    /**
     * Selection menu callback bound to one TextView; it reads the outer view's replyListener, so
     * changing the listener later affects menus opened afterwards.
     */
    public class QuoteCallback implements android.view.ActionMode.Callback {

        private TextView textView;

        public QuoteCallback(TextView textView) {
            this.textView = textView;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The quote item, id 1, is added only when a reply listener exists; returning true
            // lets the menu open either way.
            if (replyListener != null)
                menu.add(0, 1, 0, context.getResources().getString(R.string.quote))
                        .setIcon(R.drawable.ic_format_quote_white_24dp);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            // Returning false for other ids leaves them to the text view's default handling.
            switch (item.getItemId()) {
                case 1:
                    try {
                        // Without focus, the whole text is quoted.
                        int min = 0;
                        int max = textView.getText().length();

                        if (textView.isFocused()) {
                            final int selStart = textView.getSelectionStart();
                            final int selEnd = textView.getSelectionEnd();

                            // Orders and clamps the selection: start 10 and end 4 give the range 4
                            // to 10, and a missing selection of -1 becomes 0.
                            min = Math.max(0, Math.min(selStart, selEnd));
                            max = Math.max(0, Math.max(selStart, selEnd));
                        }
                        CharSequence selectedText = textView.getText().subSequence(min, max);
                        if (replyListener != null)
                            replyListener.onReply(selectedText.toString());

                        // Closes the selection menu after quoting.
                        mode.finish();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    result = true;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.e("tr", "onDestroyActionMode");
        }
    }

}
