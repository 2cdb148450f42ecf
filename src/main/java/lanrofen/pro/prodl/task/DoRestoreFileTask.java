/*
 * Restores saved data from a backup file without blocking the UI thread. A toast is shown before
 * the work starts. The worker thread asks BackupRestoreFile for a backup path, then either
 * restores from it or broadcasts a backup request. Afterwards, onPostExecute toasts only on
 * SUCCESS. In every case it sends a local refresh broadcast, so receivers of that action can
 * reload their view of the download list.
 */
package lanrofen.pro.prodl.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brivotra.mysdk.helper.ToastHelper;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.BackupRestoreFile;

public class DoRestoreFileTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private BackupRestoreFile mBackupRestoreFile;

    public DoRestoreFileTask(Context context) {
        this.mContext = context;
        mBackupRestoreFile = new BackupRestoreFile(this.mContext);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the message is visible while the
        // restore is in progress.
        ToastHelper.showShort(mContext, mContext.getString(R.string.restore_progress_dialog_message));
    }

    @Override
    protected void onPostExecute(Integer result) {

        // A FAIL result, including the case with no backup file, gets no toast.
        if (result == BackupRestoreFile.SUCCESS) {
            ToastHelper.showShort(mContext, mContext.getString(R.string.restore_completed_message));
        }

        // Sent after both success and failure, so a listener reloads even when nothing was
        // restored.
        Intent intentRefresh = new Intent(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentRefresh);
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // A null or empty path means no backup file was found. Instead of restoring, a backup
        // request is broadcast and FAIL is returned.
        String backupFile = this.mBackupRestoreFile.checkBackupFileExists();
        // Starts as FAIL so that the no-backup branch returns FAIL without setting it again.
        int result = BackupRestoreFile.FAIL;
        if (!TextUtils.isEmpty(backupFile)) {
            // Only a non-empty path reaches doRestore. Its return code becomes the task result.
            result = this.mBackupRestoreFile.doRestore(backupFile);
        } else {
            Intent intentBackup = new Intent(Constant.BACKUP_ACTION);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBackup);
        }

        // Delivered to onPostExecute on the UI thread.
        return result;
    }

}
