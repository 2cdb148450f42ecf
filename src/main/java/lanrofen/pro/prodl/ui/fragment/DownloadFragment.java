/*
 * Shows the saved-video list, lets the user act on one video at a time, and switches between a
 * public and a private, password-protected view. Each reload goes through requestData, which
 * starts a GetVideoFromDatabase loader; the loader answers through onResultAlready(ArrayList).
 * That answer flips the ViewFlipper to the list or to the empty state. A row tap stores the row in
 * mVideoSelected and opens a bottom sheet. Copy and move also record mActionSelectedId, then wait
 * for FileBrowserDialog to call onResultAlready(String). The DAO, the filter flags and a local
 * refresh broadcast keep the list and the database in step after each change.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.ads.StartAppNativeHelper;
import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.VideoUtils;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.BaseDownloadAdapter;
import lanrofen.pro.prodl.adapter.DownloadAdapter;
import lanrofen.pro.prodl.adapter.DownloadAdapterAdmob;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.task.GetVideoFromDatabase;
import lanrofen.pro.prodl.task.MoveToPrivateModeTask;
import lanrofen.pro.prodl.task.MoveToPublicModeTask;
import lanrofen.pro.prodl.widget.DialogConfirmPassword;
import lanrofen.pro.prodl.widget.DialogCreatePassword;
import lanrofen.pro.prodl.widget.FileBrowserDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as listener for four collaborators: the database loader, the folder picker, the adapter's
 * per-row private toggle and the password dialog. Each callback ends up in requestData or in a
 * dialog, so all of them share the same filter flags and selected-video state.
 */
public class DownloadFragment extends Fragment implements GetVideoFromDatabase.GetVideoFromDatabaseListener,
        FileBrowserDialog.FileBrowserDialogListener, BaseDownloadAdapter.BaseDownloadAdapterListener,
        DialogConfirmPassword.DialogConfirmPasswordListener {
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Action ids for mActionSelectedId. onResultAlready(String) only tests for ID_MOVE; any other
     * stored value takes the copy branch.
     */
    private static final int ID_PLAY = 1;
    private static final int ID_DETAIL = 2;
    private static final int ID_MOVE = 3;
    private static final int ID_COPY = 4;
    private static final int ID_DELETE = 5;
    /**
     * Used as the analytics screen name in onCreate and as the tag for every error log written
     * here.
     */
    public static final String TAG = DownloadFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ViewFlipper mViewFlipper;
    /**
     * Together with mIsPublic, this is the filter handed to the loader. requestData overwrites
     * both before each load, so refresh broadcasts and later reloads repeat whichever view was
     * last chosen.
     */
    private boolean mIsPrivate;
    /**
     * Starts true while mIsPrivate starts false, so the first load in onCreateView lists public
     * videos. The menu code reads this flag alone to pick the title and which space item to show.
     */
    private boolean mIsPublic = true;
    /**
     * Looked up once in onCreate and used for the delete, stale-record and move updates. The play
     * branch looks up its own DAO instead.
     */
    private VideoDao mVideoDao;
    /**
     * Either DownloadAdapterAdmob or DownloadAdapter, picked in onCreateView from
     * ConfigAds.admobNativeOn. Both are used only through the BaseDownloadAdapter methods:
     * setData, setAd, getItem and the listener hook.
     */
    private BaseDownloadAdapter mAdapter;
    private ListView mListView;
    /**
     * Overwritten on every row tap and read later by the sheet actions, fileNotFoundMessage and
     * onResultAlready(String). Every deferred dialog or thread therefore acts on the most recently
     * tapped row.
     */
    private VideoModel mVideoSelected;
    /**
     * Written just before the folder picker opens, so onResultAlready(String) knows whether the
     * chosen folder is a copy or a move target.
     */
    private int mActionSelectedId;
    /**
     * Large ad view from the layout. It is shown only when a load returns no videos.
     */
    private NativeExpressAdView mAdViewBig;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * register the receiver and track the screen with it.
     */
    private Activity mContext;
    /**
     * Cached across onCreateView calls, so the layout is inflated and the adapter, click listener,
     * ad request and first load are set up only once per fragment instance.
     */
    private View mRootView;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance(String param1, String param2) {
        // The arguments bundle is kept by the framework and restored when the fragment is
        // re-created, which is why onCreate reads the values back from getArguments().
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once per fragment instance. It opts into the options menu, reads the factory arguments,
     * registers the refresh receiver, gets the DAO and records the screen view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would never call onCreateOptionsMenu, onPrepareOptionsMenu
        // or onOptionsItemSelected here, and the public/private switch would not appear.
        setHasOptionsMenu(true);
        // getArguments() is null when the fragment is built with the plain constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment, not the view. It also hears the refresh broadcasts this fragment sends
        // itself after play and delete.
        IntentFilter intentFilter = new IntentFilter(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // DaoFactory returns a general type, and the cast assumes TYPE_VIDEO yields a VideoDao. A
        // different type would throw ClassCastException here, during onCreate.
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    /**
     * Returns the cached root when one exists. Only the first call wires the adapter and the
     * bottom-sheet click handling, then requests the native ad and the first public-list load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; attaching here would add it twice.
            mRootView = inflater.inflate(R.layout.fragment_download, container, false);
            mListView = (ListView) mRootView.findViewById(R.id.list_view);
            mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.view_flipper);
            mAdViewBig = (NativeExpressAdView) mRootView.findViewById(R.id.adView_big);
            // The adapter class depends on one flag, while requestNativeAd checks more flags to
            // decide which ad object to give the adapter.
            if (ConfigAds.admobNativeOn) {
                mAdapter = new DownloadAdapterAdmob(mContext);
            } else {
                mAdapter = new DownloadAdapter(mContext);
            }
            // Lets the adapter call back into onPrivateAction when a row's private toggle is used.
            mAdapter.addBaseDownloadAdapterListener(this);
            mListView.setAdapter(mAdapter);
            // A tap opens a bottom sheet for that row. Everything inside sits in a try block, so a
            // failure in any action is logged instead of crashing the app.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Skips the sheet when the host activity is gone or finishing, since
                        // building a dialog on a finishing activity can fail.
                        if (mContext != null && !mContext.isFinishing()) {
                            // The tapped row becomes the shared selection; all later branches and
                            // callbacks read mVideoSelected rather than the position.
                            mVideoSelected = (VideoModel) mAdapter.getItem(position);
                            // The sheet is filled from the menu_item_action resource. which is the
                            // id of the tapped menu item, which is why the switch compares it with
                            // R.id values.
                            new BottomSheet.Builder(mContext).title(mVideoSelected.getTitle()).sheet(R.menu.menu_item_action).listener(new
                                                                                                                                                                        DialogInterface.OnClickListener() {

                                                                                                                                                                            @Override
                                                                                                                                                                            public void onClick(DialogInterface dialog,
                                                                                                                                                                                                int which) {
                                                                                                                                                                                switch (which) {
                                                                                                                                                                                    case R.id.action_play:
                                                                                                                                                                                        // Every branch logs an ACTION analytics event tagged
                                                                                                                                                                                        // "[Saved]" before checking the file, so the event
                                                                                                                                                                                        // is recorded even when the file turns out to be
                                                                                                                                                                                        // missing.
                                                                                                                                                                                        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager
                                                                                                                                                                                                .AnalyticsCategory
                                                                                                                                                                                                .ACTION.getValue(), "[Saved]" +
                                                                                                                                                                                                " play");
                                                                                                                                                                                        // Play, copy, move and delete all first check that
                                                                                                                                                                                        // the file is still on disk. If not,
                                                                                                                                                                                        // fileNotFoundMessage offers to drop the stale
                                                                                                                                                                                        // record instead.
                                                                                                                                                                                        if
                                                                                                                                                                                                (!FileHelper.checkFileExist
                                                                                                                                                                                                        (mVideoSelected.getFilePath())) {
                                                                                                                                                                                            fileNotFoundMessage();
                                                                                                                                                                                        } else {
                                                                                                                                                                                            // Looks up a VideoDao here rather than using
                                                                                                                                                                                            // mVideoDao; the call it makes is the same kind of
                                                                                                                                                                                            // status update.
                                                                                                                                                                                            VideoDao videoDao =
                                                                                                                                                                                                    (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
                                                                                                                                                                                            // Marks the video as no longer new, using the OLD
                                                                                                                                                                                            // value of Constant.DownloadNewStatus, so that after
                                                                                                                                                                                            // the refresh the row is drawn as already seen.
                                                                                                                                                                                            videoDao.updateNewStatus
                                                                                                                                                                                                    (mVideoSelected.getId(),
                                                                                                                                                                                                            Constant
                                                                                                                                                                                                                    .DownloadNewStatus
                                                                                                                                                                                                                    .OLD.getValue());
                                                                                                                                                                                            // This fragment's own receiver handles this
                                                                                                                                                                                            // broadcast and reloads the list with the current
                                                                                                                                                                                            // filter, which picks up the status change just
                                                                                                                                                                                            // written.
                                                                                                                                                                                            LocalBroadcastManager
                                                                                                                                                                                                    .getInstance
                                                                                                                                                                                                            (mContext)
                                                                                                                                                                                                    .sendBroadcast(new
                                                                                                                                                                                                                    Intent(Constant.REFRESH_DOWNLOAD_LIST_ACTION));
                                                                                                                                                                                            // Interstitials are capped by a shared counter.
                                                                                                                                                                                            // While mAdCounter is below AD_MAX, an ad is tried.
                                                                                                                                                                                            // Once it reaches AD_MAX, playback starts directly
                                                                                                                                                                                            // in the branch below. Example: with AD_MAX at 3 and
                                                                                                                                                                                            // two ads already shown, this play may show a third,
                                                                                                                                                                                            // after which later plays skip ads.
                                                                                                                                                                                            if (CustomApp.mAdCounter <
                                                                                                                                                                                                    CustomApp.AD_MAX) {
                                                                                                                                                                                                // showInterstitial returns whether an ad is shown,
                                                                                                                                                                                                // and the 8 is passed through as given. On true,
                                                                                                                                                                                                // playback waits for onAdClosed and the counter
                                                                                                                                                                                                // grows. On false, the else branch plays at once, so
                                                                                                                                                                                                // the video still opens when no ad is ready.
                                                                                                                                                                                                if (AdmobHelper
                                                                                                                                                                                                        .showInterstitial
                                                                                                                                                                                                                (mContext, 8, CustomApp.mAd3, new AdListener() {
                                                                                                                                                                                                            @Override
                                                                                                                                                                                                            public void onAdClosed() {
                                                                                                                                                                                                                try {
                                                                                                                                                                                                                    // Starts the external player only after the
                                                                                                                                                                                                                    // interstitial is dismissed, so the ad is not
                                                                                                                                                                                                                    // covered by the player.
                                                                                                                                                                                                                    VideoUtils
                                                                                                                                                                                                                            .launchVideoPlayingApp
                                                                                                                                                                                                                                    (mContext, mVideoSelected
                                                                                                                                                                                                                                            .getFilePath(), null);
                                                                                                                                                                                                                } catch (Exception
                                                                                                                                                                                                                        ex) {
                                                                                                                                                                                                                    // Failures to launch a player are logged, not shown,
                                                                                                                                                                                                                    // so the sheet simply closes and nothing plays.
                                                                                                                                                                                                                    Logging.writeErrorLog
                                                                                                                                                                                                                            (TAG,
                                                                                                                                                                                                                                    ex.getMessage());
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        })) {
                                                                                                                                                                                                    // Counts only ads that were actually shown, so a
                                                                                                                                                                                                    // failed ad request does not use up the cap.
                                                                                                                                                                                                    CustomApp
                                                                                                                                                                                                            .mAdCounter
                                                                                                                                                                                                            ++;
                                                                                                                                                                                                } else {
                                                                                                                                                                                                    try {
                                                                                                                                                                                                        // No ad was shown, so playback starts at once; the
                                                                                                                                                                                                        // counter is unchanged.
                                                                                                                                                                                                        VideoUtils.launchVideoPlayingApp
                                                                                                                                                                                                                (mContext, mVideoSelected
                                                                                                                                                                                                                        .getFilePath(), null);
                                                                                                                                                                                                    } catch (Exception ex) {
                                                                                                                                                                                                        Logging.writeErrorLog(TAG,
                                                                                                                                                                                                                ex.getMessage());
                                                                                                                                                                                                    }
                                                                                                                                                                                                }

                                                                                                                                                                                            } else {
                                                                                                                                                                                                // Ad cap reached: plays directly without asking for
                                                                                                                                                                                                // an interstitial.
                                                                                                                                                                                                try {
                                                                                                                                                                                                    VideoUtils
                                                                                                                                                                                                            .launchVideoPlayingApp
                                                                                                                                                                                                                    (mContext, mVideoSelected
                                                                                                                                                                                                                            .getFilePath(), null);
                                                                                                                                                                                                } catch (Exception ex) {
                                                                                                                                                                                                    Logging.writeErrorLog(TAG, ex
                                                                                                                                                                                                            .getMessage());
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                        break;
                                                                                                                                                                                    case R.id.action_details:
                                                                                                                                                                                        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager
                                                                                                                                                                                                .AnalyticsCategory
                                                                                                                                                                                                .ACTION.getValue(), "[Saved]" +
                                                                                                                                                                                                " details");
                                                                                                                                                                                        // Details need no file check and open
                                                                                                                                                                                        // DetailDialogFragment for the selected video
                                                                                                                                                                                        // through a fresh fragment transaction.
                                                                                                                                                                                        FragmentTransaction ft =
                                                                                                                                                                                                getFragmentManager()
                                                                                                                                                                                                        .beginTransaction();
                                                                                                                                                                                        DetailDialogFragment newFragment =
                                                                                                                                                                                                DetailDialogFragment
                                                                                                                                                                                                        .newInstance
                                                                                                                                                                                                                (mVideoSelected, null);
                                                                                                                                                                                        newFragment.show(ft,
                                                                                                                                                                                                DetailDialogFragment.TAG);
                                                                                                                                                                                        break;
                                                                                                                                                                                    // Copy and move share one flow: check the file,
                                                                                                                                                                                    // record which action was chosen, then open the
                                                                                                                                                                                    // folder picker at the video's current folder.
                                                                                                                                                                                    case R.id.action_copy:
                                                                                                                                                                                        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager
                                                                                                                                                                                                .AnalyticsCategory
                                                                                                                                                                                                .ACTION.getValue(), "[Saved]" +
                                                                                                                                                                                                " copy");
                                                                                                                                                                                        if
                                                                                                                                                                                                (!FileHelper.checkFileExist
                                                                                                                                                                                                        (mVideoSelected.getFilePath())) {
                                                                                                                                                                                            fileNotFoundMessage();
                                                                                                                                                                                        } else {
                                                                                                                                                                                            // Must be set before the picker opens, because the
                                                                                                                                                                                            // picker's callback reads it to choose between
                                                                                                                                                                                            // copying and moving.
                                                                                                                                                                                            mActionSelectedId = ID_COPY;
                                                                                                                                                                                            // The picker starts in the folder that already holds
                                                                                                                                                                                            // the file. Picking that same folder is ignored in
                                                                                                                                                                                            // onResultAlready(String).
                                                                                                                                                                                            FileBrowserDialog fileBrowserDialog =
                                                                                                                                                                                                    new FileBrowserDialog
                                                                                                                                                                                                            (mContext, mVideoSelected
                                                                                                                                                                                                                    .getLocation());
                                                                                                                                                                                            // Routes the chosen folder to
                                                                                                                                                                                            // onResultAlready(String) on this fragment.
                                                                                                                                                                                            fileBrowserDialog
                                                                                                                                                                                                    .addFileBrowserDialogListener
                                                                                                                                                                                                            (DownloadFragment
                                                                                                                                                                                                                    .this);
                                                                                                                                                                                            fileBrowserDialog.show();
                                                                                                                                                                                        }
                                                                                                                                                                                        break;
                                                                                                                                                                                    // Same flow as copy, but records ID_MOVE so that the
                                                                                                                                                                                    // callback moves the file and updates its stored
                                                                                                                                                                                    // location.
                                                                                                                                                                                    case R.id.action_move:
                                                                                                                                                                                        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager
                                                                                                                                                                                                .AnalyticsCategory
                                                                                                                                                                                                .ACTION.getValue(), "[Saved]" +
                                                                                                                                                                                                " move");
                                                                                                                                                                                        if
                                                                                                                                                                                                (!FileHelper.checkFileExist
                                                                                                                                                                                                        (mVideoSelected.getFilePath())) {
                                                                                                                                                                                            fileNotFoundMessage();
                                                                                                                                                                                        } else {
                                                                                                                                                                                            // Read by onResultAlready(String) both when running
                                                                                                                                                                                            // the file operation and when deciding whether to
                                                                                                                                                                                            // reload afterwards.
                                                                                                                                                                                            mActionSelectedId = ID_MOVE;
                                                                                                                                                                                            FileBrowserDialog fileBrowserDialog =
                                                                                                                                                                                                    new FileBrowserDialog
                                                                                                                                                                                                            (mContext, mVideoSelected
                                                                                                                                                                                                                    .getLocation());
                                                                                                                                                                                            fileBrowserDialog
                                                                                                                                                                                                    .addFileBrowserDialogListener
                                                                                                                                                                                                            (DownloadFragment
                                                                                                                                                                                                                    .this);
                                                                                                                                                                                            fileBrowserDialog.show();
                                                                                                                                                                                        }
                                                                                                                                                                                        break;
                                                                                                                                                                                    // Delete asks for confirmation with the file name,
                                                                                                                                                                                    // then removes the file, the database row and the
                                                                                                                                                                                    // list entry.
                                                                                                                                                                                    case R.id.action_delete:
                                                                                                                                                                                        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager
                                                                                                                                                                                                .AnalyticsCategory
                                                                                                                                                                                                .ACTION.getValue(), "[Saved]" +
                                                                                                                                                                                                " delete");
                                                                                                                                                                                        if
                                                                                                                                                                                                (!FileHelper.checkFileExist
                                                                                                                                                                                                        (mVideoSelected.getFilePath())) {
                                                                                                                                                                                            fileNotFoundMessage();
                                                                                                                                                                                        } else {
                                                                                                                                                                                            // The dialog shows the file name only, not the full
                                                                                                                                                                                            // path, so two videos with the same name in
                                                                                                                                                                                            // different folders read the same here.
                                                                                                                                                                                            new AlertDialog.Builder
                                                                                                                                                                                                    (mContext)
                                                                                                                                                                                                    .setTitle(R.string
                                                                                                                                                                                                            .delete_file_title)
                                                                                                                                                                                                    .setMessage(mVideoSelected
                                                                                                                                                                                                            .getFileName())
                                                                                                                                                                                                    .setPositiveButton
                                                                                                                                                                                                            (android
                                                                                                                                                                                                                    .R.string.ok,
                                                                                                                                                                                                                    new DialogInterface
                                                                                                                                                                                                                            .OnClickListener() {
                                                                                                                                                                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                                                                                                                                            // The path is passed as folder plus separator and a
                                                                                                                                                                                                                            // separate file name, the same split convention used
                                                                                                                                                                                                                            // by moveFile and copyFile.
                                                                                                                                                                                                                            FileHelper
                                                                                                                                                                                                                                    .deleteFile(mVideoSelected
                                                                                                                                                                                                                                                    .getLocation() + File
                                                                                                                                                                                                                                                    .separator,
                                                                                                                                                                                                                                            mVideoSelected
                                                                                                                                                                                                                                                    .getFileName());
                                                                                                                                                                                                                            // The DAO takes the id as a string, hence the
                                                                                                                                                                                                                            // conversion.
                                                                                                                                                                                                                            mVideoDao.delete(String
                                                                                                                                                                                                                                    .valueOf(mVideoSelected
                                                                                                                                                                                                                                            .getId()));

                                                                                                                                                                                                                            // After each change to stored videos (delete,
                                                                                                                                                                                                                            // stale-record removal, move, privacy switch), a
                                                                                                                                                                                                                            // BACKUP_ACTION broadcast is sent for whatever
                                                                                                                                                                                                                            // listens for it.
                                                                                                                                                                                                                            Intent intentBackup =
                                                                                                                                                                                                                                    new Intent(Constant.BACKUP_ACTION);
                                                                                                                                                                                                                            LocalBroadcastManager
                                                                                                                                                                                                                                    .getInstance(mContext)
                                                                                                                                                                                                                                    .sendBroadcast(intentBackup);

                                                                                                                                                                                                                            // This refresh broadcast reaches this fragment's
                                                                                                                                                                                                                            // receiver as well, so the list is asked to reload
                                                                                                                                                                                                                            // both through the receiver and through the direct
                                                                                                                                                                                                                            // call below.
                                                                                                                                                                                                                            Intent i =
                                                                                                                                                                                                                                    new Intent(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
                                                                                                                                                                                                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                                                                                                                                                                                                            // Reloads with the current filter, so the deleted
                                                                                                                                                                                                                            // row disappears from whichever space is on screen.
                                                                                                                                                                                                                            requestData(mIsPrivate, mIsPublic);
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                            ).setNegativeButton(android.R
                                                                                                                                                                                                                            .string.no,
                                                                                                                                                                                                                    new DialogInterface
                                                                                                                                                                                                                            .OnClickListener() {
                                                                                                                                                                                                                        // Cancel does nothing; the file and its record stay
                                                                                                                                                                                                                        // as they were.
                                                                                                                                                                                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }).show();
                                                                                                                                                                                        }
                                                                                                                                                                                        break;
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }).show();
                        }
                    } catch(Exception ex) {
                        // Logs the exception's toString, which includes the exception class,
                        // unlike the getMessage logs elsewhere, which can be null.
                        Logging.writeErrorLog(TAG, ex.toString());
                    }
                }
            });
            // Requested before the first load so that the adapter may already hold an ad object
            // when setData delivers the rows.
            requestNativeAd();
            // First load with the default flags, which lists public videos.
            requestData(mIsPrivate, mIsPublic);
        }
        // Returns the same view on every call; later calls skip all setup above.
        return mRootView;
    }

    /**
     * Shown when the selected video's file is missing. Confirming removes only the database row,
     * since no file exists to delete, then reloads the list. Declining keeps the stale row.
     */
    private void fileNotFoundMessage() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.file_not_found_title)
                .setMessage(R.string.file_not_found_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Uses mVideoSelected, so this applies to the row tapped most recently,
                        // which is the one the failed action was about.
                        mVideoDao.delete(String
                                .valueOf(mVideoSelected
                                        .getId()));

                        // Removing a record counts as a stored-video change, so a backup broadcast
                        // follows as in delete.
                        Intent intentBackup =
                                new Intent(Constant.BACKUP_ACTION);
                        LocalBroadcastManager
                                .getInstance(mContext)
                                .sendBroadcast(intentBackup);

                        // Reloads directly without the refresh broadcast that the delete path also
                        // sends, so only this fragment's list updates here.
                        requestData(mIsPrivate, mIsPublic);
                    }
                }).setNegativeButton(android.R
                        .string.no,
                new DialogInterface
                        .OnClickListener() {
                    // Keeps the record; the row stays listed even though its file is gone.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Picks at most one small native ad source when CustomApp.AD_NATIVE_SMALL is on. The StartApp
     * route is checked first and wins when all its flags are set; AdMob is tried only otherwise.
     * With neither, the adapter gets no ad.
     */
    private void requestNativeAd() {
        if(CustomApp.AD_NATIVE_SMALL) {
            if (ConfigAds.hasAd && ConfigAds.startAppOn && ConfigAds.startAppNativeOn) {
                StartAppNativeHelper startAppHelper = new StartAppNativeHelper(mContext);
                // The StartApp ad arrives asynchronously, so the adapter receives it only when
                // onNativeAdAlready fires, possibly after rows are already shown.
                startAppHelper.addStartAppHelperListener(new StartAppNativeHelper.StartAppNativeHelperListener() {
                    @Override
                    public void onNativeAdAlready(NativeAdDetails ad) {
                        // Hands the loaded native ad details to the adapter, which decides where
                        // to place them.
                        mAdapter.setAd(ad);
                    }
                });
                startAppHelper.requestNativeAd();
            } else if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
                // Creates an AdMob native view and passes it to the adapter straight away; no ad
                // request is made on it here.
                NativeExpressAdView adView = new NativeExpressAdView(mContext);
                mAdapter.setAd(adView);
            }
        }
    }

    /**
     * Every reload goes through here. The flags are stored first so later refreshes and menu
     * drawing follow this filter. Example: requestData(true, false) from onPasswordSuccess makes
     * every later refresh list private videos until the public item is chosen.
     */
    private void requestData(boolean isPrivate, boolean isPublic) {
        mIsPrivate = isPrivate;
        mIsPublic = isPublic;
        // mViewFlipper is null before onCreateView has run, so a refresh arriving early skips the
        // loading state but still starts the loader.
        if (mViewFlipper != null) {
            // loading view
            mViewFlipper.setDisplayedChild(1);
        }
        // A new loader is made for each request, and each one reports to
        // onResultAlready(ArrayList). Overlapping requests can therefore each deliver a result,
        // and the last to arrive decides what is shown.
        GetVideoFromDatabase getVideoFromDatabase = new GetVideoFromDatabase(mContext, isPrivate, isPublic);
        getVideoFromDatabase.addGetVideoFromDatabaseListener(this);
        getVideoFromDatabase.start();
    }

    /**
     * Called by FileBrowserDialog with the chosen folder. After a confirmation naming the action,
     * it copies or moves the selected file on a new thread behind a progress dialog that cannot be
     * cancelled.
     */
    @Override
    public void onResultAlready(final String uri) {
        // Plain string comparison with the stored location. Choosing the same folder does nothing,
        // not even a message. A path that differs only by a trailing separator, such as "A/B/"
        // against "A/B", counts as a different folder.
        if (!uri.equals(mVideoSelected.getLocation())) {
            // The title format gets the localized "move" or "copy" word, chosen from
            // mActionSelectedId as it stands when the dialog is built.
            new AlertDialog.Builder(mContext)
                    .setTitle(String.format(mContext.getString(R.string.copy_move_file_title), mActionSelectedId == ID_MOVE ? mContext
                            .getString(R.string.action_move) : mContext.getString(R.string.action_copy)))
                    .setMessage(mVideoSelected.getFileName())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Not cancellable, so the user cannot touch the list while the worker
                            // thread is still changing the file and the database.
                            final ProgressDialog progressDialog = new ProgressDialog(mContext);
                            progressDialog.setTitle(mContext.getString(R.string.processing));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The file work runs on its own thread so that a large copy or move
                            // does not block the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // For a move, the file is moved first and the stored location
                                    // is then set to the new folder, followed by a backup
                                    // broadcast. The record's id stays the same.
                                    if (mActionSelectedId == ID_MOVE) {
                                        FileHelper.moveFile(mVideoSelected.getLocation() + File.separator, mVideoSelected.getFileName(), uri +
                                                File.separator);
                                        mVideoDao.updateLocation(mVideoSelected.getId(), uri);
                                        Intent intentBackup =
                                                new Intent(Constant.BACKUP_ACTION);
                                        LocalBroadcastManager
                                                .getInstance(mContext)
                                                .sendBroadcast(intentBackup);
                                    } else {
                                        // A copy changes only the disk. No database row is added,
                                        // so the copy does not appear in this list.
                                        FileHelper.copyFile(mVideoSelected.getLocation() + File.separator, mVideoSelected.getFileName(), uri +
                                                File.separator);
                                    }
                                    // The dialog and list updates must run on the main thread, so
                                    // the worker posts them to the main looper when the file work
                                    // is done.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // Only a move changed the database, so only a move
                                            // reloads; after a copy the list is left as it is.
                                            if (mActionSelectedId == ID_MOVE) {
                                                requestData(mIsPrivate, mIsPublic);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton(android.R
                    .string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }
    }

    /**
     * Receives the loader's result. Rows go to the adapter and the list child is shown; a null or
     * empty result shows the empty child and the large native ad instead.
     */
    @Override
    public void onResultAlready(ArrayList<VideoModel> videoList) {
        // null and an empty list are handled alike, so either shows the empty state.
        if (videoList != null && videoList.size() > 0) {
            if (mViewFlipper != null) {
                // list view
                mViewFlipper.setDisplayedChild(0);
            }
            if (mAdapter != null) {
                // The adapter gets new data only when rows exist. After an empty result it keeps
                // its previous rows, hidden behind the empty view.
                mAdapter.setData(videoList);
            }
        } else {
            if (mViewFlipper != null) {
                // empty view
                mViewFlipper.setDisplayedChild(2);
            }
            // The large ad is shown only in the empty state, where no list rows take up the
            // screen.
            AdmobHelper.showNative(mAdViewBig);
        }
    }

    /**
     * Reloads the list whenever any part of the app sends REFRESH_DOWNLOAD_LIST_ACTION locally,
     * including this fragment's own play and delete paths.
     */
    public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.REFRESH_DOWNLOAD_LIST_ACTION)) {
                requestData(mIsPrivate, mIsPublic);
            }
        }
    };

    /**
     * Stores the host as an Activity; every later use of mContext, including setTitle and
     * invalidateOptionsMenu, depends on this cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an Activity would throw ClassCastException here. The password dialogs
        // further cast it to AppCompatActivity.
        mContext = (Activity) context;
    }

    /**
     * Pairs with the registration in onCreate so that the receiver stops calling requestData once
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Sets the activity title for the current space, then replaces the whole menu with this
     * fragment's own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mIsPublic) {
            mContext.setTitle(R.string.tab_downloaded_public);
        } else {
            mContext.setTitle(R.string.tab_downloaded_private);
        }
        // Clearing first drops items added earlier by the activity or other fragments, so only
        // menu_download_fragment remains.
        menu.clear();
        inflater.inflate(R.menu.menu_download_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows only the item that switches to the other space. The items are left untouched when
     * either is missing from the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem privateSpaceItem = menu.findItem(R.id.action_private_space);
        MenuItem publicSpaceItem = menu.findItem(R.id.action_public_space);
        if(mIsPublic) {
            mContext.setTitle(R.string.tab_downloaded_public);
            // Both items must exist before either visibility changes, so a menu without them only
            // gets its title updated.
            if(privateSpaceItem != null && publicSpaceItem != null) {
                privateSpaceItem.setVisible(true);
                publicSpaceItem.setVisible(false);
            }
        } else {
            mContext.setTitle(R.string.tab_downloaded_private);
            if(privateSpaceItem != null && publicSpaceItem != null) {
                privateSpaceItem.setVisible(false);
                publicSpaceItem.setVisible(true);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Private space needs a stored password. Without one, requestCreatePassword shows the create
     * prompt. With one, the confirm dialog is shown and a correct password comes back through
     * onPasswordSuccess. Public space reloads at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        switch(item.getItemId()) {
            case R.id.action_private_space:
                // requestCreatePassword returns true when it showed the create-password prompt, in
                // which case the confirm dialog is not opened in the same tap.
                if(!requestCreatePassword()) {
                    DialogConfirmPassword dialogConfirmPassword = DialogConfirmPassword.newInstance(this);
                    dialogConfirmPassword.show(((AppCompatActivity)mContext).getSupportFragmentManager(), null);
                }
                break;
            case R.id.action_public_space:
                // Switches the filter to public only, then rebuilds the menu so the public item is
                // hidden and the private item shows again.
                requestData(false, true);
                mContext.invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter for a row's privacy toggle. A private video is moved to public with no
     * password check. A public video is moved to private only when a password already exists.
     * Either task reloads the list and sends a backup broadcast on success.
     */
    @Override
    public void onPrivateAction(VideoModel data) {
        if(data != null) {
            // Compares the stored status with the PRIVATE value of Constant.PrivateStatus; any
            // other value is treated as public and goes down the private-move path.
            if(data.getIsPrivate() == Constant.PrivateStatus.PRIVATE.getValue()) {
                // No password is asked for this direction, since it only makes a video public.
                MoveToPublicModeTask task = new MoveToPublicModeTask(mContext, data);
                task.addMoveToPublicModeTaskListener(new MoveToPublicModeTask.MoveToPublicModeTaskListener() {
                    @Override
                    public void onMoveToPublicModeSuccess() {
                        // Reloads with the current filter, so in a private-only view the video
                        // just made public drops out of the list.
                        requestData(mIsPrivate, mIsPublic);
                        Intent intentBackup =
                                new Intent(Constant.BACKUP_ACTION);
                        LocalBroadcastManager
                                .getInstance(mContext)
                                .sendBroadcast(intentBackup);
                    }
                });
                task.execute();
            } else {
                // Making a video private needs a password to exist. If none does, the create
                // prompt is shown and this video stays public until the toggle is used again.
                if(!requestCreatePassword()) {
                    MoveToPrivateModeTask task = new MoveToPrivateModeTask(mContext, data);
                    task.addMoveToPrivateModeTaskListener(new MoveToPrivateModeTask.MoveToPrivateModeTaskListener() {
                        @Override
                        public void onMoveToPrivateModeSuccess() {
                            requestData(mIsPrivate, mIsPublic);
                            Intent intentBackup =
                                    new Intent(Constant.BACKUP_ACTION);
                            LocalBroadcastManager
                                    .getInstance(mContext)
                                    .sendBroadcast(intentBackup);
                        }
                    });
                    // Runs the task; its listener reloads the list and sends the backup broadcast
                    // only on success.
                    task.execute();
                }
            }
        }
    }

    /**
     * Returns true only when no private password is stored. It then shows a prompt whose Create
     * button opens DialogCreatePassword. The caller's own action is not resumed after a password
     * is created, so the user has to repeat it.
     */
    private boolean requestCreatePassword() {
        boolean shown = false;
        // TextUtils.isEmpty treats both null and "" as having no password.
        if(TextUtils.isEmpty(SharedPreSettingHelper.getPrivatePassword(mContext))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.item_download_private_none_password_message));
            builder.setNegativeButton(getString(R.string.button_cancel), null);
            builder.setPositiveButton(getString(R.string.button_create), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    DialogCreatePassword dialogCreatePassword = new DialogCreatePassword();
                    dialogCreatePassword.show(((AppCompatActivity)mContext).getSupportFragmentManager(), null);
                }
            });
            builder.show();
            // Returns true as soon as the prompt is shown, whether or not the user later creates a
            // password.
            shown = true;
        }
        return shown;
    }


    /**
     * Cancelling leaves the filter and the list unchanged.
     */
    @Override
    public void onPasswordCancel() {

    }

    /**
     * Confirmed password: reload with private videos only, then rebuild the menu so that it offers
     * the public space item instead.
     */
    @Override
    public void onPasswordSuccess() {
        requestData(true, false);
        mContext.invalidateOptionsMenu();
    }

    /**
     * Contract for a host that wants callbacks from this fragment; mListener is declared with this
     * type but no code shown here assigns or calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
