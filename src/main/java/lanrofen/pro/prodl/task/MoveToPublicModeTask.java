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
 * Reverses the private move. It renames the file back to its saved original name and, once that
 * has worked, clears that saved name and updates the row as public.
 */
public class MoveToPublicModeTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private VideoModel mVideoModel;

    private VideoDao mVideoDao;


    private MoveToPublicModeTaskListener mListener;

    public interface MoveToPublicModeTaskListener {
        void onMoveToPublicModeSuccess();
    }

    public void addMoveToPublicModeTaskListener(MoveToPublicModeTaskListener listener) {
        this.mListener = listener;
    }

    public MoveToPublicModeTask(Context context, VideoModel videoModel) {
        this.mContext = context;
        this.mProgressDialog = new ProgressDialog(this.mContext);
        this.mProgressDialog.setIndeterminate(true);
        this.mProgressDialog.setCancelable(false);

        mVideoModel = videoModel;
        // video dao
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer result) {

        // onMoveToPublicModeSuccess is called whenever the task finishes. Neither the rename
        // result nor a null model is checked.
        mProgressDialog.dismiss();

        if (mListener != null) {
            mListener.onMoveToPublicModeSuccess();
        }

    }

    @Override
    protected Integer doInBackground(Void... params) {

        if (mVideoModel != null) {

            //change file name
            if (!FileHelper.renameFile(mVideoModel.getLocation(), mVideoModel.getFileName(), mVideoModel.getFileNameOrigin())) {
                // The row keeps the private name, which the file still has.
                return 0;
            }

            mVideoModel.setFileName(mVideoModel.getFileNameOrigin());
            // Cleared so the saved original name is only held while a video is private.
            mVideoModel.setFileNameOrigin(null);

            //set public
            mVideoModel.setIsPrivate(Constant.PrivateStatus.PUBLIC.getValue());

            //update db
            mVideoDao.update(mVideoModel);
        }

        return 0;
    }
}
