/*
 * Gson fills these public fields by JSON name; EpaperPageView sends id, as text, when the
 * article's area is tapped.
 */
package com.galvovex.nantongfabu.digital.epaper.bean;

/**
 * One article of a layout.
 */
public class EPaperPerResponse {

    public int id;
    public String title;
    /** The article page's url. */
    public String curl;
    public String version;
    /** The article's area on its page: "x,y" corners joined by ";", in page image pixels. */
    public String points;
}
