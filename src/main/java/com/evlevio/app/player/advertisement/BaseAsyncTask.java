/*
 * Extends AsyncTask with a flag that becomes true once onPostExecute runs. A subclass that
 * overrides onPostExecute must call super or the flag stays false, and a cancelled task never sets
 * it.
 */
package com.evlevio.app.player.advertisement;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private boolean backgroundTaskCompleted = false;

    @Override
    protected void onPostExecute(Result result) {
        backgroundTaskCompleted = true;
    }

    public boolean isBackgroundTaskCompleted() {
        return backgroundTaskCompleted;
    }
}
