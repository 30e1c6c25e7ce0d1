package com.norvetro.geekhabr.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SearchSpinnerAdapter extends ArrayAdapter<String> {

    public SearchSpinnerAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
