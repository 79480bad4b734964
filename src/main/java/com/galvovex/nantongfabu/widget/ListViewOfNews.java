/*
 * A ListView with only the XML constructor, so it is made by layout inflation; bindAdapter just
 * calls setAdapter.
 */
package com.galvovex.nantongfabu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of the e-paper contents screen.
 */
public class ListViewOfNews extends ListView {

    public ListViewOfNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }
}
