package com.brimevo.browser.adapter;

import android.view.View;

import com.brimevo.browser.model.HistoryModel;
import com.calvotor.common_lib.click.DebouncedClickListener;

class TabloEditorSearchAdapter$1 extends DebouncedClickListener {
    private TabloEditorSearchAdapter adapter;

    TabloEditorSearchAdapter$1(TabloEditorSearchAdapter tabloSearchAdapter) {
        super();
        adapter = tabloSearchAdapter;
    }

    @Override
    public final void onDebouncedClick(View view) {
        if (adapter.itemClickListener != null) {
            HistoryModel historyModel = (HistoryModel) view.getTag();
            adapter.itemClickListener.onItemClick(historyModel.getStringId(), historyModel.getTitle(), null);
        }
    }
}
