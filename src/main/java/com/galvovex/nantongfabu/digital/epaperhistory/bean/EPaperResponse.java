/*
 * Gson target of the papers request; the repository treats a null or empty papers list as a
 * failure.
 */
package com.galvovex.nantongfabu.digital.epaperhistory.bean;

import java.util.List;

/**
 * The papers that the server publishes.
 */
public class EPaperResponse {

    public List<Paper> papers;

    public static class Paper {
        public int id;
    }
}
