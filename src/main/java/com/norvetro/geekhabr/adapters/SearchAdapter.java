/*
 * Supplies the search screen's list rows, mixing two row kinds in one data list: result rows built
 * from Search objects and a collapsible settings card built from a SearchSetting. The base
 * adapter's TYPE_ITEM is narrowed to TYPE_SEARCH or TYPE_SETTING in getItemViewType, and
 * onCreateBasicItemViewHolder inflates a layout for that type. onBindBasicItemView then fills the
 * matching holder. Tapping a result row hands the Search to the OnImenClickListener given at
 * construction. The settings card reads the stored site and accent colour from the app's
 * PreferenceHelper.
 */
package com.norvetro.geekhabr.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Search;
import com.core.geekhabr.norvetro.geekhabrcore.objects.SearchSetting;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    /**
     * Row types that this adapter adds on top of the base adapter's types. getItemViewType swaps
     * TYPE_ITEM for one of them, and onCreateBasicItemViewHolder picks the layout from them.
     */
    public static final int TYPE_SETTING = 3;
    public static final int TYPE_SEARCH = 4;

    /**
     * Holds both Search and SearchSetting objects in one list. The row type comes from each
     * element's class, not from a separate field.
     */
    private List<BaseObject> list = new ArrayList<>();
    private PreferenceHelper prefs;

    /**
     * Replaces the list reference with the caller's list rather than copying it, then redraws
     * every row.
     */
    public void changeData(List<BaseObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private OnImenClickListener listener;

    public SearchAdapter(Context context, OnImenClickListener listener) {
        super(context, null);
        this.listener = listener;
        // PreferenceHelper from the App singleton, used for the accent tint on the settings arrow
        // and for the stored site index.
        prefs = App.getInstance().getPrefs();
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows the base marks as TYPE_ITEM are narrowed. Any other base type is returned as
        // is.
        int type = super.getItemViewType(position);
        if (type == TYPE_ITEM) {
            try {
                // Looks up the element at position - 1. If that lookup throws, the catch keeps
                // TYPE_ITEM, and an element that is neither Search nor SearchSetting keeps
                // TYPE_ITEM as well.
                BaseObject object = list.get(position - 1);
                if (object instanceof Search) {
                    type = TYPE_SEARCH;
                } else if (object instanceof SearchSetting) {
                    type = TYPE_SETTING;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    @Override
    public int baseCount() {
        return 0;
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        // Every type except TYPE_SEARCH, TYPE_ITEM included, gets the settings layout and holder.
        if (viewType == TYPE_SEARCH) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_setting, parent, false);
            holder = new ViewHolderSetting(view);
        }

        return holder;
    }

    @Override
    public void onBindBasicItemView(BaseHolder bholder, int position) {
        try {
            if (bholder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) bholder;
                // Reads the element at position itself. A wrong class or an out-of-range index
                // throws and is swallowed by the catch at the end, leaving the row unbound.
                final Search item = (Search) list.get(position);
                holder.textType.setText(item.type);
                holder.textTitle.setText(item.title);
                holder.imageView.setImageResource(item.image);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.inItemClick(item);
                    }
                });

            } else {
                // The settings card always takes its SearchSetting from the first element of the
                // list, whatever row position is being bound.
                final SearchSetting item = (SearchSetting) list.get(0);
                final ViewHolderSetting holder = (ViewHolderSetting) bholder;
                // The card is bound collapsed-looking, with a down arrow tinted in the accent
                // colour. item.action records whether the user has opened it.
                holder.imageView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                holder.imageView.setColorFilter(prefs.getAccentColor());
                holder.textTitle.setText("Настройка поиска");

                // Tapping the header flips item.action. Closing shows the down arrow and hides the
                // content. Opening shows the content with an up arrow and hides the soft keyboard,
                // using the title view's window token.
                holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.action) {
                            item.action = false;
                            holder.imageView.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                            holder.layoutContent.setVisibility(View.GONE);
                        } else {
                            item.action = true;
                            holder.layoutContent.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(holder.textTitle.getApplicationWindowToken(), 0);
                        }
                    }
                });

                // A fresh site adapter is built on every bind. The selection listener shows the
                // flows spinner only for index 0: picking index 1 hides it.
                holder.spinnerSite.setAdapter(getSiteAdapter());
                holder.spinnerSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                        Log.e("tr", "i: " + i);
                        if (i == 0)
                            holder.spinnerFlows.setVisibility(View.VISIBLE);
                        else
                            holder.spinnerFlows.setVisibility(View.GONE);
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Restores the stored site index. Visibility is set here as well, so the flows
                // spinner matches the stored site without waiting on the selection listener.
                int site = prefs.getBaseSite("_habra_site");
                holder.spinnerSite.setSelection(site);
                if (site == 0)
                    holder.spinnerFlows.setVisibility(View.VISIBLE);
                else
                    holder.spinnerFlows.setVisibility(View.GONE);

                // The flows spinner and the radio group get listeners whose bodies are empty, so
                // their choices change nothing here.
                holder.spinnerFlows.setAdapter(getFlowsAdapter());
                holder.spinnerFlows.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of the labels is the site index: 0 is the first label, which is the one that shows
     * the flows spinner.
     */
    private SearchSpinnerAdapter getSiteAdapter() {
        List<String> list = new ArrayList<>();
        list.add("Хабрахабр");
        list.add("GeekTimes");

        return new SearchSpinnerAdapter(context, list);
    }

    /**
     * Seven flow labels, in the order the flows spinner lists them.
     */
    private SearchSpinnerAdapter getFlowsAdapter() {
        List<String> list = new ArrayList<>();
        list.add("Все потоки");
        list.add("Разработка");
        list.add("Администрирование");
        list.add("Дизайн");
        list.add("Управление");
        list.add("Маркетинг");
        list.add("Разное");

        return new SearchSpinnerAdapter(context, list);
    }

    @Override
    public int getBasicItemCount() {
        // Counts every element, the settings object included.
        return list.size();
    }

    /**
     * Holder for a result row, showing the type text, the title and a site image resource.
     */
    public class ViewHolder extends BaseHolder {

        public final TextView textTitle;
        public final ImageView imageView;
        public TextView textType;

        public ViewHolder(View v){
            super(v);
            textTitle = ((TextView) v.findViewById(R.id.item_title));
            imageView = ((ImageView) v.findViewById(R.id.item_site_image));
            textType = ((TextView) v.findViewById(R.id.item_type));
        }

    }

    /**
     * Holder for the settings card. The header toggles layoutContent, which contains the two
     * spinners and the radio group.
     */
    public class ViewHolderSetting extends BaseHolder {

        public final TextView textTitle;
        public final ImageView imageView;
        public final LinearLayout layoutContent;
        public final LinearLayout layoutHeader;
        public final Spinner spinnerFlows;
        public final Spinner spinnerSite;
        public final LinearLayout layoutSearchin;
        public final RadioGroup radioGroup;

        public ViewHolderSetting(View v){
            super(v);
            textTitle    = (TextView) v.findViewById(R.id.item_title);
            imageView    = (ImageView) v.findViewById(R.id.item_drop_icon);
            layoutContent= (LinearLayout) v.findViewById(R.id.layout_content);
            layoutHeader = (LinearLayout) v.findViewById(R.id.item_header);
            spinnerFlows = (Spinner) v.findViewById(R.id.item_spinner_flows);
            spinnerSite  = (Spinner) v.findViewById(R.id.item_spinner_site);
            layoutSearchin = (LinearLayout) v.findViewById(R.id.layout_search_in);
            radioGroup = (RadioGroup) v.findViewById(R.id.item_radio_group);
        }
    }

    /**
     * Receives the Search behind a tapped result row.
     */
    public interface OnImenClickListener {
        void inItemClick(Search item);
    }
}
