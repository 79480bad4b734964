/*
 * Only the XML constructor exists, so this view comes from layouts and is not built in code from a
 * context alone.
 */
package com.galvovex.nantongfabu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; it uses the system typeface.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
