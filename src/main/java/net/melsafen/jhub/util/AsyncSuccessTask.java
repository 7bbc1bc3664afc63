/*
 * Routes an AsyncTask's SonSuccess result on the UI thread. A set, non-zero error code goes to
 * onError; otherwise onSuccess runs, then onWarnings if the warning list is non-empty.
 */
package net.melsafen.jhub.util;

import android.os.AsyncTask;

import java.util.List;

import net.melsafen.jhub.json.SonSuccess;

public abstract class AsyncSuccessTask<Params, Progress, Result extends SonSuccess> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPostExecute(Result ok) {
		super.onPostExecute(ok);
		// A null error code counts as success, the same as 0.
		if (ok.getErrorCode() != null && ok.getErrorCode() != 0) {
			onError(ok);
		} else {
			onSuccess(ok);
			if (ok.getWarnings() != null && ok.getWarnings().size() != 0)
				onWarnings(ok.getWarnings());
		}
	}

	protected abstract void onError(Result ok);

	protected abstract void onSuccess(Result ok);

	protected abstract void onWarnings(List<String> warnings);

}
