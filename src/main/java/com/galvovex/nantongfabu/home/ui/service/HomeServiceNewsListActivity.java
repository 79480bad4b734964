/*
 * Reads the column name and id from its intent, shows the name, then asks EPaperRepository for
 * that column's news. When the news arrives on the main thread, a fresh NewsAdapter is set on the
 * list. The loading callback does nothing, so only the empty list shows while the request runs.
 */
package com.galvovex.nantongfabu.home.ui.service;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.digital.model.EPaperRepository;
import com.galvovex.nantongfabu.digital.model.RequestCallback;
import com.galvovex.nantongfabu.home.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the news of the column thisAttID under its name, columnName. A column that fails to load
 * leaves the list empty.
 */
public class HomeServiceNewsListActivity extends Activity {

    private ListView newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_service_news_list);
        ((TextView) findViewById(R.id.tv_column_name)).setText(getIntent().getStringExtra("columnName"));
        newsList = (ListView) findViewById(R.id.lv_news);
        // The id goes into the request's query as given, escaped by the repository.
        EPaperRepository.getInstance().loadColumnNews(getIntent().getStringExtra("thisAttID"),
                new RequestCallback<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onLoadSuccess(ArrayList<HashMap<String, String>> news) {
                        // Each success sets a new adapter; the type 0 makes no difference, as
                        // NewsAdapter draws every row alike.
                        newsList.setAdapter(new NewsAdapter(HomeServiceNewsListActivity.this, news, 0));
                    }

                    @Override
                    public void onLoadFailure(ArrayList<HashMap<String, String>> news) {
                    }
                });
    }
}
