/*
 * Lists special-topic columns, each row showing the column name, a nested list of that column's
 * news and a "more" link. For the nested list the row's news items are turned into JSON with
 * JsonUtil, then parsed back into one map of string values per item and handed to a NewsAdapter.
 * The "more" link opens HomeServiceNewsListActivity with the column's id and name when the column
 * has news; when it has none, it shows a toast instead. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.galvovex.nantongfabu.newsdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.home.ui.adapter.NewsAdapter;
import com.galvovex.nantongfabu.home.ui.service.HomeServiceNewsListActivity;
import com.galvovex.nantongfabu.newsdetail.bean.NewsSpecialDataResponse;
import com.galvovex.nantongfabu.util.JsonUtil;
import com.galvovex.nantongfabu.util.ToastUtil;
import com.galvovex.nantongfabu.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSpecialAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list itself, so count and items follow whatever is in that list when the
     * adapter is asked.
     */
    private ArrayList<NewsSpecialDataResponse> specials;
    private Activity activity;
    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public Object getItem(int position) {
        return specials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated and bound only once; after that its holder is reused from the tag and
        // only the data is set again.
        if (view ==null){
            view = LayoutInflater.from(context).inflate(R.layout.news_special_item,viewGroup,false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) view.getTag();

        final NewsSpecialDataResponse.ColumnEntity column = specials.get(i).getColumn();
        String columnName = column.getColumnName();
        viewHolder.tvSpecialSubColumnName.setText(columnName);

        final List items = specials.get(i).getList();
        // Every value becomes a string through +"", so a number 12 turns into "12" and a JSON null
        // turns into "null".
        ArrayList<HashMap<String, String>> newsList= parseJsonToMaps(JsonUtil.toJson(items));
        // With no items the list adapter is cleared, so a recycled row drops its old news.
        if (items.size()>0){
            NewsAdapter newsAdapter = new NewsAdapter(activity,newsList,0);
            viewHolder.mlvSubColumnList.setAdapter(newsAdapter);
        }else
            viewHolder.mlvSubColumnList.setAdapter(null);
        // A new listener is set on each bind, replacing the old one, so a recycled row opens the
        // column it now shows.
        viewHolder.tvSpecialSubMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (items.size()>0){//有新闻，点击进入新闻列表
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The id is joined with "" so it is stored as a string, for example 42 becomes
                    // "42".
                    bundle.putString("thisAttID", column.getColumnID()+"");
                    bundle.putString("columnName", column.getColumnName()+"");
                    intent.putExtras(bundle);
                    intent.setClass(activity.getBaseContext(),HomeServiceNewsListActivity.class);
                    activity.startActivity(intent);
                }else {//无新闻 提示
                    ToastUtil.show(context,"该栏目下没有新闻数据");
                }


            }
        });

        return view;
    }
    /**
     * Parses a JSON array of objects into a list of key-to-string maps; if parsing fails at any
     * point, only the maps built so far are returned.
     */
    private  ArrayList<HashMap<String, String>> parseJsonToMaps(String jsonResponse){
        ArrayList<HashMap<String, String>> resultMaps = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            if (jsonArray.length()>0){
                HashMap<String, String> map;
                int len = jsonArray.length();
                for(int i=0;i<len;i++){
                    // Each element is read back from its string form, so an element that is not an
                    // object ends parsing there.
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    map = new HashMap<>();
                    Iterator it = jsonObject.keys();
                    while (it.hasNext()) {
                        String name = it.next().toString();
                        String value = jsonObject.get(name)+"";
                        map.put(name, value);
                    }

                    // Objects with no keys are skipped, so the result can be shorter than the
                    // number of items.
                    if (map.size()>0)
                        resultMaps.add(map);
                }
            }
        }catch (Exception e){

        }
        return  resultMaps;
    }
    /**
     * The activity is used for the nested NewsAdapter and for starting the list screen, while the
     * context is used to inflate rows and show the toast.
     */
    public NewsSpecialAdapter(Context context, ArrayList<NewsSpecialDataResponse> list,Activity activity) {
        this.context = context;
        this.specials = list;
        this.activity =  activity;
    }

    static class ViewHolder {
        @Bind(R.id.tv_special_sub_column_name)
        TextView tvSpecialSubColumnName;
        @Bind(R.id.tv_special_sub_more)
        TextView tvSpecialSubMore;
        @Bind(R.id.mlv_sub_column_list)
        MyListView mlvSubColumnList;
        ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }
}
