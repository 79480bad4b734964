/*
 * EPaperRepository calls onLoading first and then exactly one of the other two; a failure's
 * argument may be null.
 */
package com.galvovex.nantongfabu.digital.model;

/**
 * Told, on the main thread, when a request starts and how it ended.
 */
public interface RequestCallback<T> {

    void onLoading();

    void onLoadSuccess(T response);

    void onLoadFailure(T response);
}
