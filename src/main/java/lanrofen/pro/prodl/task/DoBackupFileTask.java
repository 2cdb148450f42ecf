/*
 * Runs a file backup off the UI thread through BackupRestoreFile. The result of doBackup is handed
 * to onPostExecute, which shows a short completion toast back on the UI thread.
 */
package lanrofen.pro.prodl.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brivotra.mysdk.helper.ToastHelper;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.BackupRestoreFile;

/**
 * Each instance can be executed once, as with any AsyncTask, so a new task is created for every
 * backup.
 */
public class DoBackupFileTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private BackupRestoreFile mBackupRestoreFile;

    public DoBackupFileTask(Context context) {
        this.mContext = context;
        mBackupRestoreFile = new BackupRestoreFile(this.mContext);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The toast appears whatever doBackup returned, because the result value is not inspected
        // here.
        ToastHelper.showShort(mContext, mContext.getString(R.string.backup_completed_message));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on the worker thread. The returned code reaches onPostExecute unchanged.
        return mBackupRestoreFile.doBackup();
    }

}
