/*
 * An AsyncTask that makes a video private. onPreExecute shows a spinner. doInBackground changes
 * the shared VideoModel, renames the file, and writes the row through VideoDao. onPostExecute
 * dismisses the spinner and notifies the listener. The model passed in is the caller's object,
 * changed in place on the worker thread, so the caller sees the new file name and private status.
 */
package lanrofen.pro.prodl.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brivotra.mysdk.helper.FileHelper;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;

/**
 * Marks a video private. It saves the current file name, gives the file a time-based name, renames
 * the file on disk, and only when that worked updates the database row.
 */
public class MoveToPrivateModeTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * The caller's model, changed in place by doInBackground.
     */
    private VideoModel mVideoModel;

    private VideoDao mVideoDao;


    /**
     * Called from onPostExecute, which runs on the UI thread.
     */
    private MoveToPrivateModeTaskListener mListener;

    public interface MoveToPrivateModeTaskListener {
        void onMoveToPrivateModeSuccess();
    }

    public void addMoveToPrivateModeTaskListener(MoveToPrivateModeTaskListener listener) {
        this.mListener = listener;
    }

    public MoveToPrivateModeTask(Context context, VideoModel videoModel) {
        this.mContext = context;
        this.mProgressDialog = new ProgressDialog(this.mContext);
        this.mProgressDialog.setIndeterminate(true);
        // A non-cancelable dialog stays up until onPostExecute dismisses it, so the user cannot
        // close it during the rename.
        this.mProgressDialog.setCancelable(false);

        mVideoModel = videoModel;
        // video dao
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the background work begins.
        mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Dismissed first, before the listener runs, on every completion path.
        mProgressDialog.dismiss();

        if (mListener != null) {
            mListener.onMoveToPrivateModeSuccess();
        }

    }

    @Override
    protected Integer doInBackground(Void... params) {

        // A null model skips all work, and the listener is still called afterwards.
        if (mVideoModel != null) {

            //keep original file name
            mVideoModel.setFileNameOrigin(mVideoModel.getFileName());

            // The decimal text of the current epoch milliseconds, with no extension added.
            String privateName = "" + System.currentTimeMillis();

            //set private
            mVideoModel.setFileName(privateName);
            // Set before the rename so the row written below already carries the private status.
            mVideoModel.setIsPrivate(Constant.PrivateStatus.PRIVATE.getValue());

            //change file name
            if (FileHelper.renameFile(mVideoModel.getLocation(), mVideoModel.getFileNameOrigin(), mVideoModel.getFileName())) {
                //update db
                mVideoDao.update(mVideoModel);
            }

        }

        // The same value on every path, and onPostExecute does not read it.
        return 0;
    }
}
