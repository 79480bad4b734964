/*
 * Holds a sub-column and its news list behind getters. Nothing in this file sets a field, so each
 * getter returns null or 0 until the object is filled from outside.
 */
package com.galvovex.nantongfabu.newsdetail.bean;

import java.util.List;

/**
 * One sub-column of a news special, with its news.
 */
public class NewsSpecialDataResponse {

    private ColumnEntity column;
    private List<NewsEntity> list;

    public ColumnEntity getColumn() {
        return column;
    }

    public List<NewsEntity> getList() {
        return list;
    }

    public static class ColumnEntity {
        /**
         * Read through getColumnID; 0 until filled.
         */
        private int columnID;
        private String columnName;

        public int getColumnID() {
            return columnID;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    public static class NewsEntity {
        private int id;
        private String title;
    }
}
