/*
 * Draws a page image stretched over the view, sizes itself to ratio in onMeasure, and turns a tap
 * into an article hit test. onTouchEvent takes events only while the pager's attached page is this
 * view and a layout is set, and counts an up within touch slop of its down as a tap. tap converts
 * the point into page-image pixels, finds the first article whose polygon holds it, replaces the
 * highlight with that polygon and sends the id to the handler. The view and the pager point at
 * each other through their attachTo methods, and both links are needed for taps.
 */
package com.galvovex.nantongfabu.digital.epaper.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.galvovex.nantongfabu.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperPerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One e-paper page: the page image, kept at the page's shape, with the tapped article's area drawn
 * over it. A tap inside an article's points sends message 2000 with the article id as a String.
 */
public class EpaperPageView extends ImageView {

    public static final int MSG_OPEN_ARTICLE = 2000;

    /**
     * Must be the pager whose page field is this view, or every touch is refused.
     */
    public NewsViewPager viewPager;
    /** The page's width over its height; 0 leaves the size to the parent. */
    public float ratio;
    /** Highlighted article areas, in view coordinates. */
    public final List<Path> paths = new ArrayList<>();

    /**
     * Fills the highlight; its colour is set once in the constructor.
     */
    private final Paint highlight = new Paint();
    private EPaperLayoutResponse.EpaperLayout layout;
    private Handler handler;
    /**
     * Where the current gesture went down, in view coordinates; the up is compared with it to tell
     * a tap from a drag.
     */
    private float downX;
    private float downY;

    public EpaperPageView(Context context) {
        super(context);
        // FIT_XY stretches the image over the whole view, so x and y scale separately from image
        // pixels, as tap assumes.
        setScaleType(ScaleType.FIT_XY);
        highlight.setColor(0x552196F3);
    }

    public void setLayout(EPaperLayoutResponse.EpaperLayout layout) {
        this.layout = layout;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void attachTo(NewsViewPager pager) {
        viewPager = pager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With ratio 0 the size super measured stands.
        if (ratio > 0) {
            // As large as the space allows with the page's shape.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: ratio 300/450, about 0.667, with 600 x 700 on offer: 600 / 0.667 = 900 >
            // 700, so width becomes round(700 * 0.667) = 467 and height stays 700. With 600 x 1000
            // the else branch keeps width 600 and sets height round(600 / 0.667) = 900. A height
            // of 0 always takes the else branch.
            if (height > 0 && width / ratio > height) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paths are already in view coordinates, so they draw straight over the stretched image.
        for (Path path : paths) {
            canvas.drawPath(path, highlight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pages not on show return false, leaving their gestures to the pager; returning true
        // below claims the gesture, so its up arrives here.
        if (viewPager == null || viewPager.page != this || layout == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slop is in pixels for this display; a move beyond it on either axis is a drag
            // and opens nothing.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tap(event.getX(), event.getY());
            }
        }
        return true;
    }

    /**
     * Highlights and opens the article whose area holds the point, given in view coordinates.
     */
    private void tap(float x, float y) {
        // Before layout the size is 0, the scales below would be 0 and dividing by them would give
        // infinite points.
        if (layout.list == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 600 x 900 view over a 300 x 450 image gives scaleX = scaleY = 2, so a tap at
        // (300, 400) is tested as image point (150, 200).
        float scaleX = getWidth() / Float.parseFloat(layout.width);
        float scaleY = getHeight() / Float.parseFloat(layout.height);
        // List order settles overlaps: the first article holding the point wins and the loop stops
        // there.
        for (EPaperPerResponse article : layout.list) {
            float[] corners = parsePoints(article.points);
            // Fewer than three corners enclose no area; this also rejects the empty array of bad
            // points.
            if (corners.length >= 6 && contains(corners, x / scaleX, y / scaleY)) {
                Path path = new Path();
                // The outline is scaled back to view coordinates for onDraw.
                path.moveTo(corners[0] * scaleX, corners[1] * scaleY);
                for (int i = 2; i < corners.length; i += 2) {
                    path.lineTo(corners[i] * scaleX, corners[i + 1] * scaleY);
                }
                path.close();
                // One highlight at most: a hit replaces the last, while a tap that hits nothing
                // leaves paths as it was.
                paths.clear();
                paths.add(path);
                invalidate();
                if (handler != null) {
                    // The id travels as a String in obj, so a receiver has to parse it back.
                    handler.obtainMessage(MSG_OPEN_ARTICLE, String.valueOf(article.id)).sendToTarget();
                }
                return;
            }
        }
    }

    /**
     * "x1,y1;x2,y2;..." as x1, y1, x2, y2, ...; empty for missing or malformed points.
     */
    static float[] parsePoints(String points) {
        if (points == null || points.trim().isEmpty()) {
            return new float[0];
        }
        // Example: "10,20;30,20;30,40" splits into three pairs and gives 10, 20, 30, 20, 30, 40; a
        // trailing ";" adds no pair, as split drops trailing empty strings.
        String[] pairs = points.split(";");
        float[] corners = new float[pairs.length * 2];
        // A pair without a comma makes xy[1] out of bounds, and a bad number throws
        // NumberFormatException; both are RuntimeExceptions and give the empty array.
        try {
            for (int i = 0; i < pairs.length; i++) {
                String[] xy = pairs[i].split(",");
                corners[2 * i] = Float.parseFloat(xy[0].trim());
                corners[2 * i + 1] = Float.parseFloat(xy[1].trim());
            }
        } catch (RuntimeException e) {
            return new float[0];
        }
        return corners;
    }

    /**
     * Even-odd ray casting over the polygon's corners.
     */
    static boolean contains(float[] corners, float x, float y) {
        boolean inside = false;
        int n = corners.length / 2;
        // j trails i by one and starts at the last corner, so each edge from corner j to corner i
        // is visited once, the closing edge first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = corners[2 * i], yi = corners[2 * i + 1];
            float xj = corners[2 * j], yj = corners[2 * j + 1];
            // An edge counts only if it straddles the horizontal line through y, which also keeps
            // yj - yi from being 0; the point must then lie left of where the edge crosses that
            // line. Example: square 0,0;10,0;10,10;0,10 and point (5, 5): the edges at x = 0 and x
            // = 10 straddle, only 5 < 10 flips, one flip means inside.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
