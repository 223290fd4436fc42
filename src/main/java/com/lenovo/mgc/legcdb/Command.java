package com.lenovo.mgc.legcdb;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.mgc.base.exception.MgcException;

import java.io.IOException;

/**
 * A blocking piece of work of LegcDB, run by MgcAsyncTask off the UI thread.
 */
public interface Command<T> {

	T execute() throws IOException, MgcException, MgcForbiddenException, DataDeserializeException;
}
