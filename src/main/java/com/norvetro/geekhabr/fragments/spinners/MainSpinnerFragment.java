/*
 * Base for screens whose sections are picked from a spinner in the activity toolbar, with the
 * picked section shown in the content frame. onActivityCreated restores title, subtitle and
 * position from arguments or saved state, has the subclass fill listUrls and listTitle through
 * getStrings, then initView binds the labels to the spinner. Each selection goes to setContent,
 * which remembers the index per title and subtitle in prefs and swaps in the fragment the subclass
 * builds with getItemFragment. Both lists must be filled in the same order, since one index
 * selects from both.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Main spinner fragment.
 */
public abstract class MainSpinnerFragment extends BaseFragment {

    /**
     * The Sub title.
     */
    public String subTitle;
    /**
     * The Title.
     */
    public String title;
    /**
     * Parallel with listUrls: entry i is the label for the address at index i.
     */
    public List<String> listTitle;
    public List<String> listUrls;
    private Fragment fragment;
    private Spinner spinner;
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_frame, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner is looked up in the activity, not in this fragment's layout, so every
        // spinner fragment reuses it. When the activity has none, initView skips it and setContent
        // is never reached.
        spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);


        if(savedInstanceState == null) {
            title = getArguments().getString("_title");
            subTitle = getArguments().getString("_sub_title");
            position = getArguments().getInt("_position", -1);
        } else {
            title = savedInstanceState.getString("_title");
            subTitle = savedInstanceState.getString("_sub_title");
            // Only the saved state supplies url here; on a fresh start the inherited field is used
            // as it already stands.
            url = savedInstanceState.getString("_url");
            position = savedInstanceState.getInt("_position");
        }


        // New lists are created on each call, so getStrings appends to empty lists and a recreated
        // fragment does not duplicate entries.
        listUrls = new ArrayList<String>();
        listTitle = new ArrayList<String>();

        getStrings();

        initView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_sub_title", subTitle);
        outState.putString("_title", title);
        outState.putString("_url", url);
        outState.putInt("_position", position);
    }

    private void initView() {
        // -1 means no position was passed in; fall back to the last saved selection
        if(position == -1) position = prefs.getInt(title + "_" + subTitle + "_spiner");
        // Clamps a position left over from a longer list, e.g. a stored 4 with three entries
        // becomes 0.
        if(position > listTitle.size() - 1) position = 0;

        if(spinner != null) {
            Log.e("tr","initView");
            spinner.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, listTitle);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // the first selection is reported to this fragment once the spinner is laid out, after the subclass has read its arguments
            spinner.setOnItemSelectedListener(null);
            // The spinner belongs to the activity and can still carry a listener from an earlier
            // spinner fragment. Clearing it first keeps that listener from reacting to the new
            // adapter and selection.
            spinner.setAdapter(adapter);
            spinner.setSelection(position);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setContent(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void setContent(int position) {
        // a report of the position already shown (a spinner may report its first selection twice) replaces nothing
        if (fragment != null && position == this.position) return;
        this.position = position;
        // The key joins title and subtitle, e.g. title T and subtitle S give "T_S_spiner", so each
        // screen keeps its own last section.
        prefs.setInt( title + "_" + subTitle + "_spiner", position);
        fragment = getItemFragment( position );
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public abstract Fragment getItemFragment(int position);

    public abstract void getStrings();

}
