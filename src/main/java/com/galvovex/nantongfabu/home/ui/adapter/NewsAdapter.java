/*
 * Adapts a list of string maps, one per news item, to one text row each showing only its title
 * value. The list is held, not copied, so changes to it show only after notifyDataSetChanged.
 */
package com.galvovex.nantongfabu.home.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row a news item, showing its "title".
 */
public class NewsAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<HashMap<String, String>> news;

    /**
     * @param type the row style; all rows look alike here.
     */
    public NewsAdapter(Activity activity, ArrayList<HashMap<String, String>> news, int type) {
        this.activity = activity;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is reset below.
        if (convertView == null) {
            // This layout's root is a TextView, which the cast below relies on; a map without
            // "title" shows empty text.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(news.get(position).get("title"));
        return convertView;
    }
}
