/*
 * Each getInstance call makes a new manager around the given context. share builds a plain-text
 * ACTION_SEND intent and starts the chooser from that context.
 */
package com.galvovex.nantongfabu.share;

import android.content.Context;
import android.content.Intent;

import com.galvovex.nantongfabu.util.StringUtils;

/**
 * Hands a title and a link to the system's share chooser.
 */
public class ShareManager {

    private final Context context;

    private ShareManager(Context context) {
        this.context = context;
    }

    public static ShareManager getInstance(Context context) {
        return new ShareManager(context);
    }

    /**
     * The system chooser needs nothing set up ahead, so the image, type and channel are not used.
     */
    public void initShare(String imageUrl, String type, String channel) {
    }

    public void share(String title, String imageUrl, String musicUrl, String desc, String url) {
        // Example: title "T", no desc and url "U" give "T\nU"; with desc "D" the text is
        // "T\nD\nU". An empty desc counts as none.
        String text = StringUtils.isEmpty(desc) ? title + "\n" + url : title + "\n" + desc + "\n" + url;
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is titled with the shared title; the intent also carries it as the subject.
        context.startActivity(Intent.createChooser(send, title));
    }
}
