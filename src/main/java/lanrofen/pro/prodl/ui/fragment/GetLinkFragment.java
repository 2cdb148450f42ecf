/*
 * Shows the downloadable formats of one video and leads the user through confirming a format, a
 * save folder, a title and a downloader before queuing the download. The video model arrives in
 * the argument bundle; onCreateView binds the views and calls init, which starts a cache lookup
 * task that answers through onResultAlready(DownloadResponse). That callback fills the model and
 * the adapter, then inflates one row per format into a LinearLayout inside a ScrollView. Tapping a
 * row opens a confirmation dialog, then a downloader picker that builds the file name, stores the
 * model through the video DAO, hands it to DownloadService and finishes the activity. The folder
 * and rename dialogs write back into the location and title views, and those views are what the
 * model reads at pick time.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.helper.ActivityHelper;
import com.brivotra.mysdk.helper.FileHelper;

import lanrofen.pro.prodl.ConfigApp;
import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.DownloadListAdapter;
import lanrofen.pro.prodl.bussiness.DMFactory;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.model.DownloadFormatResponse;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.service.DownloadService;
import lanrofen.pro.prodl.task.GetDownloadFromCacheTask;
import lanrofen.pro.prodl.widget.FileBrowserDialog;
import lanrofen.pro.prodl.widget.RenameDialog;

import java.io.File;

/**
 * Listens for three results: the format lookup, the chosen folder and the new title. The two
 * onResultAlready overloads are told apart only by parameter type: DownloadResponse for the
 * lookup, String for the folder.
 */
public class GetLinkFragment extends Fragment implements GetDownloadFromCacheTask.GetDownloadFromCacheTaskListener,
        FileBrowserDialog.FileBrowserDialogListener, RenameDialog.RenameDialogListener {
    private static final String TAG = GetLinkFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The one video being prepared, shared by every step: filled from the lookup, retitled by the
     * rename dialog, then completed, inserted and queued when a downloader is picked.
     */
    private VideoModel mParam1;
    private String mParam2;

    /**
     * Kept as an Activity so the dialogs can finish it; the rename click also casts it to
     * AppCompatActivity to reach the support fragment manager.
     */
    private Activity mContext;

    private AdView mAdmobNativeGetLink;
    /**
     * When non-null it is placed inside the confirm dialog, and every way out of that dialog
     * detaches it again, since a View can have only one parent and must be free before it is added
     * to the next dialog.
     */
    private AdView mAdmobNativeAskDownload;

    /**
     * Rows are added to this layout one by one in onResultAlready rather than through a list view.
     */
    private LinearLayout mLinearListViewLink;
    private LinearLayout mLocationContainer;
    private ScrollView mScrollViewContainer;
    private FrameLayout mViewAd;

    private TextView mTextViewTitle;
    private TextView mTextViewLocation;
    private TextView mTextViewNotify;

    /**
     * Used here only to create row views and to look up the format at a row position.
     */
    private DownloadListAdapter mDownloadListAdapter;
    private GetDownloadFromCacheTask mGetDownloadFromCacheTask;

    private OnFragmentInteractionListener mListener;

    public GetLinkFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle keeps both values across fragment recreation; init reads the video URL from
     * param1, so param1 must not be null.
     */
    public static GetLinkFragment newInstance(VideoModel param1, String param2) {
        GetLinkFragment fragment = new GetLinkFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and init then dereferences mParam1, so the
        // fragment expects to be built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad views must exist before init runs, because init adds the small ad view to the
        // layout when it is non-null.
        requestNativeAdmobAsk();
        requestNativeAdmobGetLink();

        View view = inflater.inflate(R.layout.fragment_get_link_2, container, false);
        mTextViewTitle = view.findViewById(R.id.text_view_title);
        mLinearListViewLink = view.findViewById(R.id.linear_list_view_link);
        mLocationContainer = view.findViewById(R.id.location_container);
        mTextViewLocation = view.findViewById(R.id.text_view_location);
        mScrollViewContainer = view.findViewById(R.id.scroll_view_container);
        mTextViewNotify = view.findViewById(R.id.text_view_notify);
        mViewAd = view.findViewById(R.id.view_ad);

        // The location text is the only record of the chosen folder; the picker copies it into the
        // model when a downloader is chosen.
        mTextViewLocation.setText(SharedPreSettingHelper.getSavedLocation(mContext));
        mTextViewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[GetLink] re-locate");
                // The browser opens at the folder now shown, and its choice returns through
                // onResultAlready(String).
                FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(mContext, mTextViewLocation.getText().toString());
                fileBrowserDialog.addFileBrowserDialogListener(GetLinkFragment.this);
                fileBrowserDialog.show();
            }
        });
        mTextViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[GetLink] rename");
                // Posting defers showing the dialog until after the click handler returns; if show
                // throws IllegalStateException, for example once the fragment manager has saved
                // its state, the trace is printed and no dialog appears.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                        // The dialog is prefilled with the current title, and its result returns
                        // through onRenameAlready.
                        RenameDialog editFragment = RenameDialog.newInstance(mTextViewTitle.getText().toString(), null);
                        editFragment.addRenameDialogListener(GetLinkFragment.this);
                        try {
                            editFragment.show(ft, RenameDialog.TAG);
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
        // OR-ing keeps the existing paint flags and adds the underline.
        mTextViewTitle.setPaintFlags(mTextViewTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Runs last because init uses mViewAd and the ad view created above.
        init();
        return view;
    }

    private void requestNativeAdmobGetLink() {
        // All four flags must be true; otherwise the field stays null and init adds no ad. The
        // size is given in dp.
        if (CustomApp.AD_NATIVE_SMALL)
            if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
                mAdmobNativeGetLink = new AdView(mContext);
                mAdmobNativeGetLink.setAdSize(new AdSize(344, 100));
                mAdmobNativeGetLink.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdmobHelper.showNative(mAdmobNativeGetLink);
            }
    }

    private void requestNativeAdmobAsk() {
        if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
        }
    }

    @Override
    public void onResultAlready(DownloadResponse download) {
        // A null result means nothing was found; the dialog's only button finishes the activity.
        if (download == null) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.no_video_found_title)
                    .setMessage(R.string.no_video_found_msg)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.finish();
                        }
                    })
                    .show();
        } else {
            mParam1.setTitle(download.getInfo().getTitle());
            // Duration is stored as text, so a value of 95 becomes "95".
            mParam1.setDuration(String.valueOf(download.getInfo().getDuration()));
            mParam1.setThumbnailURL(download.getInfo().getThumbnail());
            // Goes through setTextViewTitle so the model title matches the displayed text.
            setTextViewTitle(download.getInfo().getTitle());
            mDownloadListAdapter.setData(download.getInfo().getFormats());

            // Each row comes from getView with no recycled view and no parent; three formats give
            // rows at positions 0, 1 and 2. Every listener captures its position, not the item,
            // and reads the adapter when tapped.
            for (int i = 0; i < mDownloadListAdapter.getCount(); i++) {
                final int position = i;
                View view = mDownloadListAdapter.getView(position, null, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAd();
                        final DownloadFormatResponse downloadItem = (DownloadFormatResponse) mDownloadListAdapter.getItem(position);
                        StringBuilder stringBuilder = new StringBuilder();
                        // The message is the title, a newline, then extension and resolution, for
                        // example "My clip" then "mp4 1280x720".
                        stringBuilder.append(mParam1.getTitle()).append("\n");
                        stringBuilder.append(downloadItem.getExt()).append(" ").append(downloadItem.getResolution());
                        final AlertDialog dialogAsk = createDialogDownloadConfirm(stringBuilder.toString(), position);
                        // If showing throws, the trace is printed and a fresh dialog with the same
                        // text and position is built and shown once more; an exception on that
                        // second attempt is not caught here.
                        try {
                            ActivityHelper.showDialog(mContext, dialogAsk);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            requestNativeAdmobAsk();
                            AlertDialog dialogAsk1 = createDialogDownloadConfirm(stringBuilder.toString(), position);
                            ActivityHelper.showDialog(mContext, dialogAsk1);
                        }
                    }
                });
                mLinearListViewLink.addView(view);
            }
            // The list appears only after every row has been added.
            mScrollViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds but does not show the confirmation dialog; selected is the adapter position read
     * again when a downloader is picked. The dialog is not cancelable, so only its buttons can
     * close it.
     */
    private AlertDialog createDialogDownloadConfirm(final String msg, final int selected) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        if (mAdmobNativeAskDownload != null) {
            dialogBuilder.setView(mAdmobNativeAskDownload);
        }
        dialogBuilder.setTitle(R.string.request_download_video_title)
                .setMessage(msg)
                .setPositiveButton(R.string.request_download_video_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mAdmobNativeAskDownload != null) {
                            try {
                                ((ViewGroup) mAdmobNativeAskDownload.getParent()).removeView(mAdmobNativeAskDownload);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The downloader picker is not cancelable either; entry 0 starts checked,
                        // but nothing is queued until an entry is actually clicked.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.dialog_select_downloader_type_title);

                        // add a list
                        builder.setSingleChoiceItems(R.array.downloader_type_name, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Folder, format and state are copied onto the model only
                                        // now, so a folder or title changed until this moment is
                                        // the one used.
                                        mParam1.setLocation(mTextViewLocation.getText().toString());
                                        DownloadFormatResponse downloadItem = (DownloadFormatResponse) mDownloadListAdapter.getItem(selected);
                                        mParam1.setDownloadCode(String.valueOf(downloadItem.getFormat_id()));
                                        mParam1.setFormatName(downloadItem.getExt());
                                        mParam1.setFormatResolution(downloadItem.getResolution());
                                        mParam1.setStatus(Constant.DownloadStatus.DOWNLOADING.getValue());
                                        mParam1.setFileSize(downloadItem.getFilesize());
                                        mParam1.setUrlStreaming(downloadItem.getUrl());
                                        mParam1.setNewStatus(Constant.DownloadNewStatus.NEW.getValue());
                                        mParam1.setIsPrivate(Constant.PrivateStatus.PUBLIC.getValue());
                                        // Each non-word character becomes a dash, so "My clip:
                                        // part 1" gives "My-clip--part-1"; non-ASCII letters also
                                        // count as non-word. Truncation happens before the
                                        // extension is added, so the extension is never cut.
                                        String fileName = mParam1.getTitle().replaceAll("[\\W]", "-");
                                        if (fileName.length() > ConfigApp.FILE_NAME_LENGTH)
                                            fileName = fileName.substring(0, ConfigApp.FILE_NAME_LENGTH);
                                        fileName = String.format("%s.%s", fileName, mParam1.getFormatName());
                                        mParam1.setFileName(fileName);
                                        // If the path exists, the picker closes and a warning
                                        // shows; nothing is stored and the activity stays open, so
                                        // the user can rename or relocate and tap a row again.
                                        if (FileHelper.checkFileExist(mParam1.getLocation() + File.separator + mParam1.getFileName())) {
                                            dialog.dismiss();
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle(R.string.warning)
                                                    .setMessage(R.string.existed_name_msg)
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .show();
                                        } else {
                                            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
                                            // The id returned by the insert is set on the model
                                            // before the model is handed to the service.
                                            mParam1.setId(videoDao.insert(mParam1));
                                            // List positions follow downloader_type_name: file,
                                            // thin, then the system downloader. Any other position
                                            // queues nothing but still closes the activity.
                                            if (which == 0) {
                                                DownloadService.addToDownload(mContext, mParam1, DMFactory.DM_TYPE_FILE_DOWNLOADER);
                                            } else if (which == 1) {
                                                DownloadService.addToDownload(mContext, mParam1, DMFactory.DM_TYPE_THIN);
                                            } else if (which == 2) {
                                                DownloadService.addToDownload(mContext, mParam1, DMFactory.DM_TYPE_DEFAULT);
                                            }
                                            // The picker is dismissed before the activity is
                                            // finished.
                                            dialog.dismiss();
                                            mContext.finish();
                                        }
                                    }

                                }
                        );
                        // Close leaves without storing or queuing anything.
                        builder.setNegativeButton(R.string.close, null);

                        // An interstitial is tried only while the app-wide counter is below
                        // AD_MAX, and the counter rises only when the helper reports the ad shown.
                        // When it shows, the picker waits until onAdClosed, which also loads the
                        // next interstitial; otherwise the picker opens at once.
                        if (CustomApp.mAdCounter < CustomApp.AD_MAX) {
                            boolean adShow = AdmobHelper.showInterstitial(mContext, 7, CustomApp.mAd2,
                                    new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            ActivityHelper.showDialog(mContext, builder.create());
                                            CustomApp.loadAdInterstitial2();
                                        }
                                    });
                            if (adShow) {
                                CustomApp.mAdCounter++;
                            } else {
                                ActivityHelper.showDialog(mContext, builder.create());
                            }
                        } else {
                            ActivityHelper.showDialog(mContext, builder.create());
                        }
                    }
                });
        // Cancel only detaches the ad view; the button itself closes the dialog.
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mAdmobNativeAskDownload != null) {
                    try {
                        ((ViewGroup) mAdmobNativeAskDownload.getParent()).removeView(mAdmobNativeAskDownload);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).setCancelable(false);
        AlertDialog dialogAsk = dialogBuilder.create();
        // Any dismissal detaches the ad view as well. After a first removal getParent returns
        // null, so a later removeView call throws NullPointerException, which the catch absorbs.
        dialogAsk.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAdmobNativeAskDownload != null) {
                    try {
                        ((ViewGroup) mAdmobNativeAskDownload.getParent()).removeView(mAdmobNativeAskDownload);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        return dialogAsk;
    }

    /**
     * Reading the text back keeps the model equal to what is shown; a null title is displayed as
     * empty text, so the model gets "" and the file name becomes only a dot and the extension.
     */
    private void setTextViewTitle(String title) {
        mTextViewTitle.setText(title);
        mParam1.setTitle(mTextViewTitle.getText().toString());
    }

    @Override
    public void onRenameAlready(String fileName) {
        // Updates both view and model; the file name is rebuilt from this title when a downloader
        // is picked.
        setTextViewTitle(fileName);
    }

    @Override
    public void onResultAlready(String uri) {
        // Only the view changes here; the model's location is taken from this view at pick time.
        mTextViewLocation.setText(uri);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The adapter is created before the task starts so the callback can fill it, and the listener
     * is registered before start so the result is not missed. The lookup is keyed by the video
     * URL.
     */
    private void init() {
        if (mAdmobNativeGetLink != null) {
            mViewAd.addView(mAdmobNativeGetLink);
        }
        mDownloadListAdapter = new DownloadListAdapter(mContext);
        mGetDownloadFromCacheTask = new GetDownloadFromCacheTask(mContext, mParam1.getVideoUrl());
        mGetDownloadFromCacheTask.addGetDownloadFromCacheTaskListener(GetLinkFragment.this);
        mGetDownloadFromCacheTask.start();
    }

    private void showAd() {
    }
}
