package lanrofen.pro.prodl.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.brivotra.mysdk.helper.ActivityHelper;

import lanrofen.pro.prodl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker over the file system. Each tap on a folder (or on ".." to go up) shows the dialog
 * again for that folder; OK hands the folder being shown to the listener.
 */
public class FileBrowserDialog {
    public static final String TAG = FileBrowserDialog.class.getSimpleName();
    private static final String PARENT_DIR = "..";

    private Activity mContext;
    private File mCurrentDir;
    private FileBrowserDialogListener mListener;

    public interface FileBrowserDialogListener {
        void onResultAlready(String path);
    }

    /**
     * A start path that does not exist (yet) starts at its nearest existing parent, and an empty
     * one at the external storage root.
     */
    public FileBrowserDialog(Activity context, String startPath) {
        mContext = context;
        File dir = TextUtils.isEmpty(startPath) ? null : new File(startPath);
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        mCurrentDir = dir != null ? dir : Environment.getExternalStorageDirectory();
    }

    /**
     * Holds one listener only: a new call replaces the previous one.
     */
    public void addFileBrowserDialogListener(FileBrowserDialogListener listener) {
        mListener = listener;
    }

    public void show() {
        final String[] entries = listEntries();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.FileBrowserDialog);
        builder.setTitle(mCurrentDir.getAbsolutePath());
        // A list item click dismisses the dialog, so the chosen folder is shown in a new one.
        builder.setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PARENT_DIR.equals(entries[which])) {
                    mCurrentDir = mCurrentDir.getParentFile();
                } else {
                    mCurrentDir = new File(mCurrentDir, entries[which]);
                }
                show();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onResultAlready(mCurrentDir.getAbsolutePath());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        ActivityHelper.showDialog(mContext, builder.create());
    }

    /**
     * ".." first (unless at the root), then the sub-folders sorted by name. Files are not listed.
     */
    private String[] listEntries() {
        ArrayList<String> names = new ArrayList<>();
        File[] children = mCurrentDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        if (mCurrentDir.getParentFile() != null) {
            names.add(0, PARENT_DIR);
        }
        return names.toArray(new String[names.size()]);
    }
}
