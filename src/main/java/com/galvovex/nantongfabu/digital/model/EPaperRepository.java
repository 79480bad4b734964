/*
 * Every load goes through request, which calls onLoading on the caller's thread and builds the url
 * from server_url plus a relative path. The fetch and the Gson parse run on one shared
 * single-thread executor, so requests run one at a time in the order made. The result is posted to
 * the main looper as onLoadSuccess, or as onLoadFailure(null) when the fetch, the HTTP status or
 * the parse failed. loadPapers adds its own empty-list check and caching, and the other loads pass
 * results straight through.
 */
package com.galvovex.nantongfabu.digital.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.ReaderApplication;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.nantongfabu.digital.epaperhistory.bean.EPaperResponse;
import com.galvovex.nantongfabu.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the paper's JSON from the server named by R.string.server_url. Each load calls onLoading
 * at once, fetches on a background thread and answers on the main thread.
 */
public class EPaperRepository {

    private static final String TAG = "EPaperRepository";
    /**
     * Built eagerly; the executor and the cache live as long as the process.
     */
    private static final EPaperRepository INSTANCE = new EPaperRepository();

    /**
     * One thread means a slow request delays every later one, and results come back in request
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    /**
     * volatile because onLoadSuccess writes it on the main thread while getCachedPapers may be
     * called from any thread.
     */
    private volatile EPaperResponse cachedPapers;

    public static EPaperRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The paper list of the last successful loadPapers, or null before one. It holds a paper.
     */
    public EPaperResponse getCachedPapers() {
        return cachedPapers;
    }

    public void loadPapers(final RequestCallback<EPaperResponse> callback) {
        request("papers", EPaperResponse.class, new RequestCallback<EPaperResponse>() {
            @Override
            public void onLoading() {
                callback.onLoading();
            }

            @Override
            public void onLoadSuccess(EPaperResponse papers) {
                // A list with no paper fails, as callers that need a paper would only ask again.
                if (papers.papers == null || papers.papers.isEmpty()) {
                    // papers is never null here, as request calls onLoadSuccess only with a
                    // result; this failure hands on the real object instead of null.
                    callback.onLoadFailure(papers);
                    return;
                }
                // Set only after the check, so the cache never holds an empty list.
                cachedPapers = papers;
                callback.onLoadSuccess(papers);
            }

            @Override
            public void onLoadFailure(EPaperResponse papers) {
                callback.onLoadFailure(papers);
            }
        });
    }

    /**
     * An empty date asks for the paper's newest issue.
     */
    public void loadLayouts(String paperId, String date, RequestCallback<EPaperLayoutResponse> callback) {
        // Uri.encode percent-escapes both values, so an id or date holding & or = cannot break the
        // query string.
        request("layouts?paperId=" + Uri.encode(paperId) + "&date=" + Uri.encode(date), EPaperLayoutResponse.class, callback);
    }

    /**
     * A column's news, each item as a map from its JSON field names to their values as text.
     */
    public void loadColumnNews(String columnId, RequestCallback<ArrayList<HashMap<String, String>>> callback) {
        // The anonymous TypeToken subclass keeps the generic type, which a Class literal cannot
        // express, so Gson builds real lists of string maps.
        request("news?columnId=" + Uri.encode(columnId), new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType(), callback);
    }

    private <T> void request(final String path, final Type type, final RequestCallback<T> callback) {
        // Runs on the calling thread before any network work; on the main thread it is
        // synchronous.
        callback.onLoading();
        // The path is appended with no separator, so server_url must end with whatever the paths
        // need in front of them.
        final String url = ReaderApplication.getInstance().getString(R.string.server_url) + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T response = null;
                try {
                    // An empty body parses to null and so fails like an exception.
                    response = gson.fromJson(get(url), type);
                } catch (Exception e) {
                    // Failures are only logged; the callback never learns the cause.
                    LogUtil.error(TAG, url + " : " + e);
                }
                final T result = response;
                // Posting through the main looper makes both answers run on the main thread,
                // whatever thread asked.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoadSuccess(result);
                        } else {
                            // This path always fails with null; only loadPapers' empty-list check
                            // passes a real object to onLoadFailure.
                            callback.onLoadFailure(null);
                        }
                    }
                });
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for reading; a timeout throws and ends as a failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any final status other than 200, 204 included, fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads to end of stream in 8 KB chunks, holding the whole body in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every throw alike.
            connection.disconnect();
        }
    }
}
