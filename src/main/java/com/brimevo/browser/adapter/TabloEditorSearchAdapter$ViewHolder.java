package com.brimevo.browser.adapter;

import android.view.View;
import android.widget.TextView;

import com.brimevo.browser.view.SymbolIconView;

public class TabloEditorSearchAdapter$ViewHolder {
    View itemView;

    SymbolIconView symbolIconView;

    TextView titleView;

    TextView subtitleView;

    public TabloEditorSearchAdapter$ViewHolder(TabloEditorSearchAdapter adapter) {}
}
