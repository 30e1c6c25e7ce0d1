/*
 * Base for list screens built on one RecyclerView laid out as a staggered grid. It restores title,
 * sub-title, query and the search flag from the arguments or from saved state. It sets the column
 * count from a resource and the screen size, and starts the next-page load when the user scrolls
 * near the end. Subclasses supply the adapter and decide whether column changes apply, while
 * BaseListTask writes a finished load back into nextUrl, the footer and the refresh state. A
 * broadcast receiver and a billing helper rerun a purchase check that decides whether the adapter
 * gets a native ad.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.parser.BaseParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.billing.BillingHelper;
import com.norvetro.geekhabr.billing.BillingListener;
import com.norvetro.geekhabr.billing.PurchasesTask;
import com.norvetro.geekhabr.classes.Connected;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.tasks.BaseTask;
import com.norvetro.geekhabr.fragments.BaseFragment;
import com.norvetro.geekhabr.view.ReaderListView;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment {
    public ReaderListView recyclerView;
    public StaggeredGridLayoutManager mLayoutManager;
    public TextView textEmpty;
    /**
     * URL of the next page; while it is null the scroll listener requests nothing more.
     */
    public String nextUrl;
    public boolean isLoadPage;

    public String title;
    public String subTitle;
    public String query;

    public boolean select=false;

    public boolean search;
    public String searchUrl;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.hint_list,container,false);
        initSrl(v);
        textEmpty=(TextView)v.findViewById(R.id.hint_listTextEmpty);
        recyclerView = (ReaderListView) v.findViewById(R.id.recyclerView);
        recyclerView.setClickable(true);
        // Starts with one vertical column; setConfigFromOrientation later changes the span count.
        mLayoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This listener pauses image loading while the list moves and triggers paging near the
        // end.
        recyclerView.setOnScrollListener(onScroll);
        return v;
    }

    public void setupNativeAd()
    {
        checkBilling();
    }

    private void checkBilling()
    {
        // A new BillingHelper is created and stored on every call; the purchase check runs only
        // once the service connects and the network is available.
        this.billingHelper = new BillingHelper(getActivity(), new BillingListener() {
            @Override
            public void onBillingConnected(IInAppBillingService service) {
                if (Utils.checkNetworkConnection(getActivity()))
                    checkBilling(service);
            }
        });
    }

    private void checkBilling(final IInAppBillingService service)
    {
        new PurchasesTask(getActivity(), billingHelper) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Log.e("tr","result: "+result);
                // The task finishes asynchronously, so the fragment may have lost its activity or
                // adapter by then; in that case the result is dropped.
                if (getAdapter() == null || getActivity() == null)
                    return;
                // A false result hands the service to the adapter so it can show a native ad, and
                // a true result clears the ad with null.
                if (!result)
                    getAdapter().setNativeAd(service);
                else getAdapter().setNativeAd(null);
            }
        }.execute(service);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the arguments, where a missing query becomes "". Recreation reads
        // the saved bundle instead, and only that branch restores url here. With neither bundle,
        // the fields keep their defaults.
        if(savedInstanceState==null && getArguments()!=null){
            title=getArguments().getString("_title");
            subTitle=getArguments().getString("_sub_title");
            search=getArguments().getBoolean("_search");
            query=getArguments().getString("_query","");
        }else if(savedInstanceState!=null){
            url=savedInstanceState.getString("_url");
            title=savedInstanceState.getString("_title");
            subTitle=savedInstanceState.getString("_sub_title");
            query=savedInstanceState.getString("_query");
            search=savedInstanceState.getBoolean("_search");
        }
        // Runs in every branch, so searchUrl always starts as whatever url holds at this point.
        searchUrl=url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads back on recreation.
        outState.putString("_url",url);
        outState.putString("_title",title);
        outState.putString("_sub_title",subTitle);
        outState.putString("_query",query);
        outState.putBoolean("_search", search);
    }

    private BillingHelper billingHelper;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The integer resource gives the default column count, which setConfigFromOrientation may
        // override.
        setConfigFromOrientation(activity.getResources().getInteger(R.integer.column));
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(HeaderViewHolder.DISABLE_ACTION);
        // Drops a receiver left from an earlier call, so repeated onActivityCreated calls don't
        // leave two registrations.
        if(receiver!=null) getActivity().unregisterReceiver(receiver);
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("tr","receiver: "+BaseListFragment.this);
                // Each broadcast reruns the whole billing check, which builds a new helper.
                checkBilling();
            }
        };
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated; nulling receiver makes the check
        // before the next registration skip it.
        getActivity().unregisterReceiver(receiver);
        receiver=null;
        if(billingHelper!=null)
            billingHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void checkAdapterIsEmpty(BaseAdapter adapter,String message) {
        // Shows the message only when the adapter's basic item count is zero, and hides the text
        // otherwise.
        if (adapter.getBasicItemCount() == 0) {
            textEmpty.setText(message);
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            textEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getAdapter must be non-null here; the list is redrawn before the billing helper sees the
        // result.
        getAdapter().notifyDataSetChanged();
        if(billingHelper!=null)
        billingHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfigFromOrientation(activity.getResources().getInteger(R.integer.column));
    }

    private void setConfigFromOrientation(int columns){
        // Does nothing when the subclass returns false. On screens of exactly the large size
        // class, portrait uses 2 columns and landscape 3, overriding the passed value; other sizes
        // keep it.
        if(isConfiguration()) {
            boolean xlarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
            int orient = activity.getResources().getConfiguration().orientation;
            if (xlarge) {
                if (orient == Configuration.ORIENTATION_PORTRAIT) {
                    columns = 2;
                } else {
                    columns = 3;
                }
            }
            mLayoutManager.setSpanCount(columns);
        }
    }

    public String getNextUrl(){
        return nextUrl;
    }

    public abstract BaseAdapter getAdapter();
    public abstract boolean isConfiguration();

    private void updateState(int scrollState) {
        // Image loading pauses during touch scroll and fling and resumes only at idle. The
        // AbsListView constants have the same values as RecyclerView's idle, dragging and settling
        // states, which is why they match newState.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                imageLoader.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                imageLoader.pause();
                break;
        }
    }

    private RecyclerView.OnScrollListener onScroll =new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateState(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            int[] firstVisibleItems=null;
            // Passing null lets the layout manager allocate an array with one entry per span; only
            // the first span's first visible position is used.
            firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            // If no positions come back, pastVisiblesItems keeps its value from the previous
            // scroll.
            if(firstVisibleItems != null && firstVisibleItems.length>0) {
                pastVisiblesItems = firstVisibleItems[0];
            }
            // Fires within five items of the end: with 10 children, first visible 40 and 54 items
            // in total, 10 + 40 = 50 >= 49, so the next page is requested.
            if (Connected.isConnected(activity) && (visibleItemCount + pastVisiblesItems) >= totalItemCount-5) {
                BaseAdapter adapter = getAdapter();
                // setRefresh(true) before the footer click acts as a guard: later scroll events
                // skip the request until BaseListTask calls setRefresh(false).
                if (!isRefresh() && adapter.mOnClickFooterEvent != null && getNextUrl() != null) {
                    setRefresh(true);
                    adapter.mOnClickFooterEvent.onFooterClick();
                }
            }
        }
    };

    public String getListName(){
        return url;
    }

    public boolean isRefreshing(){
        return isRefresh();
    }

    public void setRefreshing(boolean refresh){
        setRefresh(refresh);
    }

    /**
     * An inner class, so a finished load can update the enclosing fragment's paging fields and its
     * adapter.
     */
    public class BaseListTask extends BaseTask{
        public BaseListTask(Context context,BaseParser parser,String url) {
            super(context,parser,url);
        }
        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> objects) {
            super.onPostExecute(objects);
            setRefresh(false);
            BaseAdapter adapter=getAdapter();
            // isLoadPage is always copied into the fragment, while nextUrl is copied only when
            // objects is non-null.
            BaseListFragment.this.isLoadPage=isLoadPage;
            // A null result leaves nextUrl and the footer settings untouched, but progress is
            // still turned off and the list redrawn.
            if(objects!=null) {
                BaseListFragment.this.nextUrl = nextUrl;
                // With no next page, the footer asks the user to tap to refresh and is shown only
                // when isLoadPage is false; with a next page it offers to load more and is always
                // shown.
                if (nextUrl == null) {
                    adapter.setFooterText("Ссылка устарела, нажмите чтобы обновить");
                    adapter.setUseFooter(isLoadPage ? false : true);
                } else {
                    adapter.setFooterText("Загрузить еще");
                    adapter.setUseFooter(true);
                }
            }
            adapter.setProgress(false);
            adapter.notifyDataSetChanged();
        }
    }
}
