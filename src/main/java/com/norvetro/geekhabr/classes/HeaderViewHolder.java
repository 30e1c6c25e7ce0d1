/*
 * Shows a native ad and a purchase button in a list header. initview keeps the context. With a
 * billing service, it asks BannerHelper for a native ad. When the ad arrives in the callback,
 * initNativ fills the ad views and wires buttonHelp to start an in-app purchase. Without a billing
 * service, or when the ad is null, the ad view and the help area are hidden. nativeView is looked
 * up only when a non-null ad is bound, so it stays null until then.
 */
package com.norvetro.geekhabr.classes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.NativeAd;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.BaseActivity;

public class HeaderViewHolder extends BaseHolder{

    public static String DISABLE_ACTION = "com.norvetro.geekhabr.hide.banner";

    public final LinearLayout layoutInflate;
    public final CardView layoutBanner;
    /**
     * Wraps buttonHelp. It is visible only while a native ad is bound and hidden whenever there is
     * no billing service or no ad.
     */
    public final LinearLayout layoutHelp;
    public final TextView buttonHelp;

    /**
     * Set by initview and read later by initNativ and the click listener, so initview must run
     * first. Both places cast it to BaseActivity.
     */
    private Context context;
    /**
     * Null until initNativ binds the first non-null ad, which is why the hide branches check it
     * before use.
     */
    public RelativeLayout nativeView;

    public HeaderViewHolder(View view) {
        super(view);

        layoutInflate = (LinearLayout) view.findViewById(R.id.header_inflate_layout);
        layoutBanner = (CardView) view.findViewById(R.id.cardView);
        layoutHelp = (LinearLayout) view.findViewById(R.id.item_layout_help);
        buttonHelp = (TextView) view.findViewById(R.id.button_help);
    }

    /**
     * The context must be a BaseActivity, or the cast for BannerHelper throws ClassCastException.
     * The ad is bound later, in the listener callback, not during this call.
     */
    public void initview(final Context context, final IInAppBillingService inAppBillingService) {
        this.context = context;

        if(inAppBillingService != null) {
            new BannerHelper((BaseActivity) context, new BannerHelper.BannerListener() {
                @Override
                public void onNativeAd(NativeAd nativeAd) {
                    initNativ(inAppBillingService, nativeAd);
                }
            });

        } else {
            // No ad may ever have been bound at this point, so nativeView can still be null.
            if(nativeView != null)
                nativeView.setVisibility(View.GONE);

            layoutHelp.setVisibility(View.GONE);
        }
    }

    private void initNativ(final IInAppBillingService inAppBillingService,NativeAd nativeAd) {
        if (nativeAd != null) {
            layoutHelp.setVisibility(View.VISIBLE);
            nativeView = (RelativeLayout) itemView.findViewById(R.id.native_item);

            // The sides get 8 dp and the top and bottom get half of that. For example, if dpToPx
            // returns 16 px, the padding is 16, 8, 16, 8.
            int padding = Utils.dpToPx(context, 8);
            layoutBanner.setPadding(
                    padding,   padding/2, padding, padding/2);
            // Create loaded UI elements
            // Native ad attribution
            TextView nativeAttribution = (TextView) nativeView.findViewById(R.id.native_ad_sign);
            nativeAttribution.setText("Sponsored");
            // Native ad title
            TextView title = (TextView) nativeView.findViewById(R.id.native_title);
            TextView description = (TextView) nativeView.findViewById(R.id.native_description);
            title.setText(nativeAd.getTitle());
            if (nativeAd.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(nativeAd.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            // Native ad star rating view
            RatingBar ratingBar = (RatingBar) nativeView.findViewById(R.id.native_rating);
            // A rating of exactly 0 counts as no rating. INVISIBLE keeps the bar's space in the
            // layout, so the text around it does not shift.
            if (nativeAd.getRating() == 0) {
               ratingBar.setVisibility(View.INVISIBLE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(nativeAd.getRating());
                ratingBar.setIsIndicator(true);
                ratingBar.setStepSize(0.1f);
            }

            // Native ad cta view
            Button callToAction = (Button) nativeView.findViewById(R.id.native_cta);
            callToAction.setText(nativeAd.getCallToAction());
            // Native ad icon view
            ImageView icon = (ImageView) nativeView.findViewById(R.id.native_icon);
            icon.setImageBitmap(nativeAd.getIcon());
            // Native ad provider view (AdChoices, PrivacyInformation)
            View providerView = nativeAd.getProviderView(context);
            if (providerView != null) {
                FrameLayout providerViewContainer = (FrameLayout) nativeView.findViewById(R.id.native_provider_view);
                // Cleared first so that binding an ad again to the same holder does not stack
                // several provider views.
                providerViewContainer.removeAllViews();
                providerViewContainer.addView(providerView);
            }
            // Register view for interactions
            nativeAd.registerViewForInteraction(nativeView);
            // Show loaded ad
            nativeView.setVisibility(View.VISIBLE);
            layoutHelp.setVisibility(View.VISIBLE);
            // Each bind replaces the listener, so a click uses the billing service captured by the
            // most recent bind.
            buttonHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inAppBillingService != null) {
                        Bundle buyIntentBundle = null;
                        try {
                            // Requests a purchase intent from billing API version 3 for an "inapp"
                            // item, with an empty developer payload. A RemoteException leaves the
                            // bundle null, so the click does nothing.
                            buyIntentBundle = inAppBillingService.getBuyIntent(3,
                                    context.getPackageName(), "com.norvetro.geekhabr.billing.3", "inapp", "");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (buyIntentBundle == null)
                            return;
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // No buy intent is returned when the purchase cannot be started (e.g. already owned)
                        if (pendingIntent == null)
                            return;
                        // The purchase result comes back to the activity's onActivityResult with
                        // request code 1234. The three zero arguments are the fill-in intent's
                        // flag mask, its flag values and the extra flags.
                        try {
                            ((BaseActivity)context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1234, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                                    Integer.valueOf(0).intValue(), null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // A null ad hides any ad shown by an earlier bind, along with the help area.
            if(nativeView != null)
                nativeView.setVisibility(View.GONE);

            layoutHelp.setVisibility(View.GONE);
        }
    }
}
