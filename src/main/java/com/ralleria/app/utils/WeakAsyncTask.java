package com.ralleria.app.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A version of <tt>AsyncTask</tt> that holds its target only through a <tt>WeakReference</tt>.
 * Once the target has been collected, <tt>onPreExecute</tt> and <tt>onPostExecute</tt> are skipped
 * and <tt>doInBackground</tt> returns null without doing any work.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    /**
     * Only a weak reference, so a running task does not keep its target from being collected.
     */
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    protected final void onPreExecute() {
        // Each callback reads the target again, since it may be collected between steps; the final
        // overrides keep subclasses from skipping this check.
        WeakTarget target = mTarget.get();
        if (target != null) {
            this.onPreExecute(target);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget target = mTarget.get();
        return target != null ? this.doInBackground(target, params) : null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            this.onPostExecute(target, result);
        }
    }


    protected void onPreExecute(WeakTarget target) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }
}
