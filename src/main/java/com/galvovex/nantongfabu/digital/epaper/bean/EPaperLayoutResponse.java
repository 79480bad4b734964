/*
 * Plain public fields that Gson fills from the layouts JSON by name; any field missing from the
 * JSON stays null.
 */
package com.galvovex.nantongfabu.digital.epaper.bean;

import java.util.List;

/**
 * One issue of a paper: its date and its layouts (pages).
 */
public class EPaperLayoutResponse {

    public String date;
    public List<EpaperLayout> layouts;

    public static class EpaperLayout {
        public String name;
        public String picUrl;
        /** Size of the page image in pixels, the units of each article's points. */
        public String width;
        /**
         * Text like width; EpaperPageView parses both with Float.parseFloat.
         */
        public String height;
        /**
         * The layout's articles, each with its area on this page.
         */
        public List<EPaperPerResponse> list;
    }
}
