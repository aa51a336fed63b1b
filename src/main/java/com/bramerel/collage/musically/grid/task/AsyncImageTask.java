package com.bramerel.collage.musically.grid.task;

import android.os.AsyncTask;

/**
 * Base of the adapters' thumbnail and sticker loaders: the bitmap is decoded in doInBackground and set
 * on the view in onPostExecute, and a recycled view cancels the task it no longer needs.
 */
public abstract class AsyncImageTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
