/*
 * Base RecyclerView adapter that wraps a subclass's item list with an optional header row at
 * position 0 and an optional footer row after the last item. Subclasses supply the item count and
 * item views; this class maps adapter positions to list indices, picks view types, and binds the
 * header and footer itself. The header is on by default and receives the billing service from
 * setNativeAd. The footer shows either text or a progress wheel and forwards taps to
 * OnClickFooterEvent.
 */
package com.norvetro.geekhabr.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.PreferenceHelper;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * View-type codes returned by getItemViewType; TYPE_HEADER and TYPE_FOOTER are produced only
     * when the matching row is enabled.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public int cardColor;
    private String footerText;
    private boolean progress;
    private boolean header;
    private boolean footer;
    public Context context;
    public Typeface faceMedium;
    public Typeface faceRegular;
    public boolean logined;
    public String url;
    public PreferenceHelper prefs;
    public OnClickFooterEvent mOnClickFooterEvent;
    private IInAppBillingService inAppBillingService;

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    public boolean isProgress() {
        return progress;
    }

    public boolean useFooter() {
        return footer;
    }

    public boolean useHeader() {
        return header;
    }

    public void setUseHeader(boolean use) {
        header = use;
    }

    public void setUseFooter(boolean use) {
        footer = use;
    }

    /**
     * A failure while loading fonts, preferences or the card color is reported through App's error
     * handler instead of being thrown, so the adapter is still built. The header is enabled here,
     * while the footer stays off until setUseFooter(true).
     */
    public BaseAdapter(Context context, String url) {

        try {
            this.context = context;
            this.url = url;
            this.setUseHeader(true);

            faceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            faceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            prefs = App.getInstance().getPrefs();
            cardColor = context.getResources().getColor(prefs.getCardColorRes());
        } catch (Throwable e) {
            App.getInstance().err.uncaughtException(null, e);
            App.getInstance().err.CheckErrorAndSendMail(context, "", "");
        }
    }

    public void setNativeAd(IInAppBillingService inAppBillingService) {
        this.inAppBillingService = inAppBillingService;
        // Position 0 is the header row when it is enabled, so this rebinds the header with the new
        // service.
        notifyItemChanged(0);
    }

    public void setFooterText(String text) {
        footerText = text;
    }

    public boolean isLogined(String url) {

        return prefs.isLoginned(prefs.getBaseUrlFromSite(url));
    }


    /**
     * Returns true once the list holds 10 or more items: 12 items give true, 9 give false, and an
     * empty list gives false. Any non-empty list also clears the progress flag, so the footer
     * shows text rather than the wheel on its next bind.
     */
    public boolean isFooter() {

        if (getBasicItemCount() != 0) {

            setProgress(false);

            if (getBasicItemCount() < 10) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A header or footer type only gets its own layout while that row is enabled; otherwise
        // the type falls through to the subclass factory.
        if (viewType == TYPE_HEADER && useHeader()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER && useFooter()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            return new FooterViewHolder(v);
        }

        return onCreateBasicItemViewHolder(parent, viewType);
    }

    public void onBindHeaderView(HeaderViewHolder holder) {

        holder.initview(context, inAppBillingService);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            onBindHeaderView(headerHolder);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.footerText.setVisibility(isProgress() ? View.GONE : View.VISIBLE);
            footerHolder.footerProgress.setVisibility(isProgress() ? View.VISIBLE : View.GONE);
            footerHolder.footerText.setText(footerText);
            // A new listener is attached on every bind and reads the callback at tap time, so a
            // callback set after binding is still used.
            footerHolder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnClickFooterEvent != null) {
                        mOnClickFooterEvent.onFooterClick();
                    }
                }
            });
        } else if (holder instanceof BaseHolder) {
            // Every holder that is neither header nor footer lands here, and its adapter position
            // is converted to a list index before the subclass binds it.
            onBindBasicItemView(holder, getActualListPosition(position));
        }

    }

    /**
     * With the header on, adapter position 3 becomes list index 2; with it off, positions pass
     * through unchanged.
     */
    public int getActualListPosition(int position) {
        return position - ((useHeader()) ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {
        // With header and footer on and 5 items, position 0 is TYPE_HEADER, positions 1 to 5 are
        // TYPE_ITEM and position 6 is TYPE_FOOTER.
        return isPositionHeader(position) && useHeader() ? TYPE_HEADER :
                isPositionFooter(position) && useFooter() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    public boolean isPositionFooter(int position) {
        // The footer sits right after the last item: 5 items plus a header put it at 6, and
        // without a header at 5.
        return position == getBasicItemCount() + ((useHeader()) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // The header and footer each add one row, so 5 items with both enabled give 7.
        return getBasicItemCount() + ((useHeader()) ? 1 : 0) + ((useFooter()) ? 1 : 0);
    }

    public interface OnClickFooterEvent {
        public void onFooterClick();
    }

    public void setOnClickFooterEvent(OnClickFooterEvent onClickEvent) {
        mOnClickFooterEvent = onClickEvent;
    }

    class FooterViewHolder extends BaseHolder {

        public TextView footerText;
        public ProgressWheel footerProgress;

        public FooterViewHolder(View v) {
            super(v);
            footerText = (TextView) v.findViewById(R.id.footerTextView);
            footerProgress = (ProgressWheel) v.findViewById(R.id.footerProgressBar);
        }
    }

    /**
     * Number of real list items, excluding header and footer; all the position arithmetic above is
     * built on it.
     */
    public abstract int getBasicItemCount();

    public abstract int baseCount();

    public abstract void onBindBasicItemView(BaseHolder itemView, int position);

    public abstract BaseHolder onCreateBasicItemViewHolder(final ViewGroup parent, final int viewType);
}
