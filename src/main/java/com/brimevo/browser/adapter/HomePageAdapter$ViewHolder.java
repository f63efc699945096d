package com.brimevo.browser.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.view.SymbolIconView;

class HomePageAdapter$ViewHolder {
    ImageView imageView;

    SymbolIconView symbolIconView;

    TextView textView;

    HomePageAdapter$ViewHolder(HomePageAdapter adapter) {}
}
