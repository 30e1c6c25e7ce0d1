/*
 * Gates the saved-posts list behind a purchase check. Each onResume creates a BillingHelper, and
 * once it connects a PurchasesTask runs against the billing service. A non-null result replaces
 * content_frame_billing with a SavePostListFragment. A null result shows a message whose button
 * either opens the list anyway when the device is offline, or launches BillingActivity when it is
 * online. The check_billing flag records whether the list has been shown, and a swipe refresh
 * reruns the check with the current helper's service.
 */
package com.norvetro.geekhabr.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.BillingActivity;
import com.norvetro.geekhabr.billing.BillingHelper;
import com.norvetro.geekhabr.billing.BillingListener;
import com.norvetro.geekhabr.billing.PurchasesTask;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.fragments.list.SavePostListFragment;

public class BillingSavePostFragment extends BaseFragment {

    private BillingHelper billingHelper;
    /**
     * True once the list has been shown, and reset at the start of every check. The connect
     * callback skips the check while it is true and there is no network.
     */
    private boolean check_billing;
    private TextView billingText;
    private Button billingButton;
    private LinearLayout billingLayout;
    private Fragment fragment;
    public String title, subTitle;

    /**
     * Stores four arguments: BaseFragment.onCreate reads "_url" and "_base_url", and
     * onActivityCreated reads the title and subtitle. base_url and title may be null.
     */
    public static BillingSavePostFragment newInstance(String url, @Nullable String base_url, @Nullable String title, String subTitle) {
        BillingSavePostFragment fragment = new BillingSavePostFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putString("_base_url", base_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billing, container, false);

        billingText = (TextView) view.findViewById(R.id.billing_text);
        billingButton = (Button) view.findViewById(R.id.billing_button);
        billingLayout = (LinearLayout) view.findViewById(R.id.billing_layout);

        initSrl(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These are read here only so they can be passed on to the SavePostListFragment created
        // after a check.
        title = getArguments().getString("_title");
        subTitle = getArguments().getString("_sub_title");
    }

    @Override
    public void onResume() {
        super.onResume();

        checkBilling();
    }

    private void checkBilling() {
        // A new helper is created on every resume, replacing the field. onRefresh and onDestroy
        // then use this latest instance.
        billingHelper = new BillingHelper(getActivity(), new BillingListener() {
            @Override
            public void onBillingConnected(IInAppBillingService mService) {
                // With network the flag is cleared, so the check runs on every connect. Offline,
                // it runs only if the list has not yet been shown.
                if (Utils.checkNetworkConnection(getActivity())) {
                    check_billing = false;
                }
                if (!check_billing) {
                    checkBilling(mService);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Relies on billingHelper from onResume and reuses its service rather than waiting for a
        // new connection.
        checkBilling(billingHelper.getInAppBillingService());
    }

    private void checkBilling(IInAppBillingService mService) {
        new PurchasesTask(getActivity(), billingHelper) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared before the task runs, so a connect during a pending check does not skip
                // it.
                check_billing = false;
                // The swipe is enabled while the check is pending, and turned off again once the
                // list is shown.
                srl.setEnabled(true);
                setProgress(true);
            }

            @Override
            protected void onPostExecute(Boolean jsonSkuDetails) {
                super.onPostExecute(jsonSkuDetails);
                // Any non-null result, true or false alike, is treated as a passed check. Only
                // null shows the message.
                if (jsonSkuDetails != null) {
                    srl.setEnabled(false);
                    check_billing = true;
                    billingLayout.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    bundle.putString("offline", "false");
                    // Logs the "Save" event with offline set to "false" before showing the list.
                    activity.setLogger("Save", bundle);

                    // This list fragment is not kept in the fragment field, so the offline branch
                    // below can remove only a list opened through the offline button.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_billing, SavePostListFragment.newInstance(url, base_url, title, subTitle)).commit();
                } else {
                    billingLayout.setVisibility(View.VISIBLE);
                    if (!Utils.checkNetworkConnection(getActivity())) {
                        if (fragment != null) {
                            // Removes a list opened earlier offline so the message layout
                            // underneath becomes visible again.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                        billingText.setText("Эта функция отключена.\nНо, так как ваше устройство не подключено к сети...\nПриятного чтения!");
                        billingButton.setText("Читать");
                        billingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Bundle bundle = new Bundle();
                                bundle.putString("offline", "true");
                                activity.setLogger("Save", bundle);

                                check_billing = true;
                                srl.setEnabled(false);
                                billingLayout.setVisibility(View.GONE);

                                // Kept so that a later failed check while offline can remove this
                                // list.
                                fragment = SavePostListFragment.newInstance(url, base_url, title, subTitle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_billing, fragment).commit();
                            }
                        });
                    } else {
                        billingText.setText("Эта функция отключена");
                        billingButton.setText("Подключить");
                        billingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens BillingActivity with the preference base URL, a title and
                                // the SKU prefix string.
                                getActivity().startActivity(BillingActivity.getBillingIntent(
                                        getActivity(),
                                        App.getInstance().getPrefs().getBaseUrlFromSite(),
                                        "Дополнительный функционал",
                                        "com.norvetro.geekhabr.dop."));
                            }
                        });
                    }
                }
                // Runs for both outcomes, so the indicator stops whatever the result.
                setProgress(false);
            }
        }.execute(mService);
    }

    @Override
    public void onDestroy() {
        // Releases only the helper created by the most recent onResume.
        billingHelper.onDestroy();
        super.onDestroy();
    }
}
