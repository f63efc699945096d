package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;

import java.util.ArrayList;

/**
 * Keeps the stored server tiles in line with the bundled default tiles.
 */
public class HomePageModelUtils {

    /**
     * The i-th default tile has server order i + 1. A default with no server row of that order is
     * matched to a server row of order 0 with its URL (a row seeded before it had an order), or
     * else added. Server rows the user deleted still count, and user tiles are left alone.
     */
    public static void loadHomePageModels(Context context) {
        ArrayList defaults = HomePageModel.getDefaultPages(context);
        ArrayList stored = Model.queryWhere(context, HomePageModel.class, "is_server=?", new String[]{"1"});
        for (int i = 0; i < defaults.size(); i++) {
            HomePageModel page = (HomePageModel) defaults.get(i);
            int serverOrder = i + 1;
            if (findByServerOrder(stored, serverOrder, null) != null) continue;
            HomePageModel seeded = findByServerOrder(stored, 0, page.getUrl());
            if (seeded != null) page = seeded;
            page.setServerOrder(serverOrder);
            Model.save(page, context);
        }
    }

    private static HomePageModel findByServerOrder(ArrayList models, int serverOrder, String url) {
        for (Object item : models) {
            HomePageModel model = (HomePageModel) item;
            if (model.getServerOrder() == serverOrder && (url == null || url.equals(model.getUrl()))) {
                return model;
            }
        }
        return null;
    }
}
