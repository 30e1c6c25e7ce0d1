/*
 * Renders a profile's definition list as label and value rows. onActivityCreated takes the Profile
 * from the arguments and hands it to DefinationTask. The task calls getDefinationList off the main
 * thread. Its onPostExecute then rebuilds infoLayout with one inflated row per definition, holding
 * one value view or one per link.
 */
package com.norvetro.geekhabr.fragments.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Defination;
import com.core.geekhabr.norvetro.geekhabrcore.objects.DefinationLink;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.BaseFragment;

import java.util.List;

public class UserInfoFragment extends BaseFragment {
    private LinearLayout infoLayout;

    public static UserInfoFragment newInstance(Profile profile) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);

        infoLayout = (LinearLayout) view.findViewById(R.id.infoInflateLinearLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Catches failures while reading the arguments or starting the task, such as missing
        // arguments or a failed cast; errors inside onPostExecute happen later and are not caught
        // here.
        try {
            Profile profile = (Profile) getArguments().getSerializable("profile");
            Log.e("tr", "profile: " + profile);
            inflateDefination(profile);

        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("tr", "e: " + e.getMessage());
        }
    }

    private void inflateDefination(Profile profile) {


        new DefinationTask() {


            @Override
            protected void onPostExecute(List<Defination> definations) {
                super.onPostExecute(definations);
                // Clearing first means a repeated run replaces the rows instead of adding a second
                // set.
                infoLayout.removeAllViews();
                for (Defination item : definations) {

                    View v = activity.getLayoutInflater().inflate(R.layout.layout_defination, infoLayout, false);

                    TextView title = (TextView) v.findViewById(R.id.item_title);
                    LinearLayout value = (LinearLayout) v.findViewById(R.id.layout_inflate_value);


                    title.setText(item.label);

                    // A definition without links shows its single value; with links, each link
                    // title gets its own view, and an empty link list leaves the value area empty.
                    if (item.definationLinks == null)
                        value.addView(getDefinationValue(item.value, null, value));
                    else {
                        for (DefinationLink link : item.definationLinks) {
                            value.addView(getDefinationValue(link.title, link.url, value));
                        }
                    }
                    infoLayout.addView(v);
                }
            }
        }.execute(profile);
    }

    /**
     * Takes Profile arguments and returns the definition list; the View progress type is never
     * published here.
     */
    public class DefinationTask extends AsyncTask<Profile, View, List<Defination>> {
        @Override
        protected List<Defination> doInBackground(Profile... profile) {
            // Only the first Profile passed to execute is used.
            return profile[0].getDefinationList();
        }
    }


    private View getDefinationValue(String title, String url, LinearLayout layout) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while the caller adds the view itself.
        View v = activity.getLayoutInflater().inflate(R.layout.layout_defination_value, layout, false);

        TextView title_v = (TextView) v.findViewById(R.id.item_title);

        title_v.setText(title);

        return v;
    }
}
