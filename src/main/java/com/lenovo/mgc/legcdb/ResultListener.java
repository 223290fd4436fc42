package com.lenovo.mgc.legcdb;

/**
 * Hears the outcome of a LegcDB call, on the UI thread.
 */
public interface ResultListener<T> {

	void onResultsSucceded(T result);

	void onResultsFail();
}
