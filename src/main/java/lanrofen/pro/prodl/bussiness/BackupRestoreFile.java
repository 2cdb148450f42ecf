/*
 * Backs up completed videos to an encrypted JSON file and restores them from such a file. doBackup
 * takes the DAO's completed list, serializes and encrypts it, and writes it to the default album
 * directory under the prefix plus this install's app id. checkBackupFileExists looks there for a
 * prefixed file with any other name. doRestore decrypts that file, inserts every video, and
 * renames the file to this install's name, so it no longer counts as a foreign backup. Both
 * operations return SUCCESS or FAIL.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;

import com.brivotra.mysdk.helper.Encryption;
import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.helper.JsonHelper;
import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.SharedPreHelper;

import java.io.File;
import java.util.ArrayList;

public class BackupRestoreFile {

    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    public static final String PREFIX_BACKUP_FILE = "pdl_";
    public static final String ENCRYPTION_KEY = "abc";
    public static final String ENCRYPTION_SALT = "def";
    public static final String TAG = BackupRestoreFile.class.getSimpleName();

    private JsonHelper mJsonHelper;
    private Context mContext;
    private Encryption mEncryption;
    private VideoDao mVideoDao;
    /**
     * Holds the app id, read once at construction, which forms this install's backup file name.
     */
    private String mFileName;

    public BackupRestoreFile(Context context) {
        mContext = context;
        mFileName = SharedPreHelper.getAppId(mContext);
        mJsonHelper = new JsonHelper(mContext);
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        // One Encryption object is shared by backup and restore, so both directions use the same
        // settings.
        mEncryption = Encryption.getDefault(ENCRYPTION_KEY, ENCRYPTION_SALT, new byte[16]);
    }

    public int doBackup() {
        int result;
        try {
            ArrayList<VideoModel> data = mVideoDao.getAllCompleted();
            if (mJsonHelper != null) {
                // For example, album directory "/sdcard/Album" and app id "a1" give
                // "/sdcard/Album/pdl_a1".
                String filePath = SharedPreHelper.getDefaultAlbumDir(mContext) + "/" + PREFIX_BACKUP_FILE + mFileName;
                String jsonStr = mJsonHelper.createJsonFromObject(data);
                String encrypted = mEncryption.encryptOrNull(jsonStr);
                FileHelper.writeExternalFile(filePath, encrypted);
            }
            result = SUCCESS;
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.toString());
            result = FAIL;
        }

        return result;
    }

    /**
     * fileName is a path such as the one checkBackupFileExists returns. Any exception while
     * reading, decoding, inserting or renaming gives FAIL, and videos already inserted stay in the
     * table.
     */
    public int doRestore(String fileName) {
        int result = SUCCESS;
        try {
            String fileContent = FileHelper.readExternalFile(mContext, fileName);
            String decrypted = mEncryption.decryptOrNull(fileContent);
            ArrayList<VideoModel> videoList = mJsonHelper.mapJsonToList(decrypted, VideoModel.class);

            // A null or empty list skips the inserts, but the file is still renamed below.
            if (videoList != null && videoList.size() > 0) {
                for (VideoModel videoItem : videoList) {
                    mVideoDao.insert(videoItem);
                }
            }

            // rename file
            String[] fileInfo = FileHelper.getFileInfo(fileName);
            if (fileInfo != null) {
                // Renaming the file to this install's backup name stops checkBackupFileExists from
                // offering it as a foreign backup again.
                FileHelper.renameFile(fileInfo[0], fileInfo[1], PREFIX_BACKUP_FILE + SharedPreHelper.getAppId(mContext));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logging.writeErrorLog(TAG, ex.toString());
            result = FAIL;
        }

        return result;
    }

    /**
     * Returns the absolute path of the first prefixed file, in listing order, whose name is not
     * this install's backup name. If this install's own backup comes first in the listing, the
     * loop breaks and null is returned. Null is also returned when the directory is missing or
     * cannot be listed.
     */
    public String checkBackupFileExists() {
        File file = new File(SharedPreHelper.getDefaultAlbumDir(mContext));
        if (file != null && file.exists() && file.isDirectory()) {
            File fileChild[] = file.listFiles();
            if (fileChild == null) {
                return null;
            }
            for (File child : fileChild) {
                if (child.getName().startsWith(PREFIX_BACKUP_FILE)) {
                    if (!child.getName().equals(PREFIX_BACKUP_FILE + SharedPreHelper.getAppId(mContext))) {
                        return child.getAbsolutePath();
                    } else {
                        break;
                    }
                }
            }
        }

        return null;
    }
}
