package com.braravia.dvo.helpers.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the deprecated android.os.AsyncTask. onPreExecute runs on the calling thread,
 * doInBackground on a shared worker thread, and onProgressUpdate and onPostExecute on the main
 * thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    // One worker for every task, so tasks run one after another in the order they were started.
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
        return this;
    }

    /**
     * Called from doInBackground. The values reach onProgressUpdate on the main thread, always
     * before the result reaches onPostExecute.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        mainHandler.post(() -> onProgressUpdate(values));
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }
}
