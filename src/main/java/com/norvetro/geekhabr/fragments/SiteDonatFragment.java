/*
 * Shows one donation button. Tapping it calls donat(), which checks readyToPurchase before doing
 * anything else; while that flag is false it reports in a long toast that billing is not
 * initialized and returns.
 */
package com.norvetro.geekhabr.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.norvetro.geekhabr.R;

/**
 * Fragment that shows the donats
 */
public class SiteDonatFragment extends BaseFragment {

    private boolean readyToPurchase = false;

    private String sku = "donat1";
    private Button donat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.site_donat_fragment, container, false);
        donat = (Button) v.findViewById(R.id.site_donat_fragmentButton);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached in onActivityCreated, after onCreateView has assigned the donat
        // button, so the reference is set here.
        donat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donat();
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    private void donat() {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
