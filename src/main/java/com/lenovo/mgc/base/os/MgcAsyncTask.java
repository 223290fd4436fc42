package com.lenovo.mgc.base.os;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks.
 */
public abstract class MgcAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
