/*
 * UpdateChecker calls attach first, then the other methods on the main thread; the cached path is
 * the exception and runs on check's caller thread. Subclasses can override any step to change what
 * is shown. Accepting the offer passes this same listener to download, so its progress, completion
 * and error all come back here.
 */
package com.fenmedex.app.util.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fenmedex.Nuandong.R;

/**
 * Receives the steps of an update check. The defaults show them: a dialog offering a new version
 * (downloading it on accept), a note that the app is up to date, the download's progress, and the
 * error's message.
 */
public class UpdateListener {

    private Activity activity;
    private UpdateRequest request;
    private ProgressDialog progressDialog;

    final void attach(Activity activity, UpdateRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void onCheckStart() {
    }

    /**
     * setCancelable follows request.cancelable. Later only closes the dialog, and nothing is
     * stored.
     */
    public void onUpdateResult(final UpdateResult result) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, result.versionName))
                .setMessage(result.description)
                .setCancelable(request.cancelable)
                .setPositiveButton(R.string.update_button_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateChecker.download(activity, result, UpdateListener.this);
                    }
                })
                .setNegativeButton(R.string.update_button_later, null)
                .show();
    }

    public void onNoUpdate() {
        Toast.makeText(activity, R.string.update_no_update, Toast.LENGTH_SHORT).show();
    }

    public void onDownloadStart() {
        // With showProgress false no dialog is made, and onProgress and onDownloadComplete then do
        // nothing because progressDialog stays null.
        if (!request.showProgress) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update_downloading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void onProgress(int progress, int max) {
        if (progressDialog != null) {
            progressDialog.setMax(max);
            progressDialog.setProgress(progress);
        }
    }

    public void onDownloadComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void onError(UpdateException e) {
        // For network errors the text is the IOException's message, for example HTTP 404.
        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
