/*
 * Finds the column name text, the "more" text and the nested news list in one special-topic row by
 * id and stores them in the holder's fields; unbind sets the three fields back to null.
 */
package com.galvovex.nantongfabu.newsdetail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.widget.MyListView;

public class NewsSpecialAdapter$ViewHolder$$ViewBinder<T extends NewsSpecialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the row layout has no view with
        // this id, so the row layout must contain all three ids.
        view = finder.findRequiredView(source, R.id.tv_special_sub_column_name, "field 'tvSpecialSubColumnName'");
        target.tvSpecialSubColumnName = finder.castView(view, R.id.tv_special_sub_column_name, "field 'tvSpecialSubColumnName'");
        view = finder.findRequiredView(source, R.id.tv_special_sub_more, "field 'tvSpecialSubMore'");
        target.tvSpecialSubMore = finder.castView(view, R.id.tv_special_sub_more, "field 'tvSpecialSubMore'");
        view = finder.findRequiredView(source, R.id.mlv_sub_column_list, "field 'mlvSubColumnList'");
        target.mlvSubColumnList = finder.castView(view, R.id.mlv_sub_column_list, "field 'mlvSubColumnList'");
    }

    @Override
    public void unbind(T target) {
        target.tvSpecialSubColumnName = null;
        target.tvSpecialSubMore = null;
        target.mlvSubColumnList = null;
    }
}
