/*
 * Shows the download formats for one video and queues the chosen one for download. The VideoModel
 * passed to newInstance is read in onCreate, and onCreateView wires the title and location views
 * before init starts a GetDownloadFromCacheTask for the model's video URL. Its result arrives in
 * onResultAlready(DownloadResponse), which copies the title, duration and thumbnail into the model
 * and adds one clickable row per format. Picking a row opens a confirm dialog whose positive
 * button finishes filling the same model, stores it through VideoDao, hands it to DownloadService
 * and finishes the activity. The rename and folder dialogs report back through onRenameAlready and
 * onResultAlready(String), and the title and location text views hold the values read when a
 * download is confirmed.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.helper.ActivityHelper;
import com.brivotra.mysdk.helper.FileHelper;

import lanrofen.pro.prodl.ConfigApp;
import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.DownloadListAdapter;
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
 * Listens to three sources: the cache lookup task, the folder browser and the rename dialog. The
 * two onResultAlready overloads are told apart only by their parameter type.
 */
public class GetLinkFragment2 extends Fragment implements
        GetDownloadFromCacheTask.GetDownloadFromCacheTaskListener, FileBrowserDialog.FileBrowserDialogListener, RenameDialog.RenameDialogListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate: param1 holds the parcelable
     * VideoModel, param2 a string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = GetLinkFragment2.class.getSimpleName();

    /**
     * The video being prepared. It is filled in step by step (cache result, rename, confirm), and
     * this same object is parcelled to the download service. init dereferences it, so the fragment
     * needs a non-null model.
     */
    private VideoModel mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;
    /**
     * Container that onResultAlready fills with one row view per format; mScrollViewContainer is
     * made visible only after those rows are added.
     */
    private LinearLayout mLinearListViewLink;
    /**
     * Host activity, cast in onAttach. It serves as the Context throughout and is finished once a
     * download is queued or no video is found.
     */
    private Activity mContext;
    private GetDownloadFromCacheTask mGetDownloadFromCacheTask;
    private DownloadListAdapter mDownloadListAdapter;
    private ListView mListViewDownload;
    private TextView mTextViewTitle;
    private LinearLayout mLocationContainer;
    private TextView mTextViewLocation;
    private TextView mTextViewNotify;
    private ScrollView mScrollViewContainer;
    private FrameLayout mViewAd;
    /**
     * Page ad, created before the layout is inflated. It stays null when the ad flags are off, in
     * which case init adds nothing to mViewAd.
     */
    private AdView mAdmobNativeGetLink;
    /**
     * Ad view for the confirm dialog. createDialogDownloadConfirm replaces it for each dialog
     * while the ad flags are on, requestNativeAdmobAsk loads it, and the dialog's button and
     * dismiss handlers detach it from its parent.
     */
    private NativeExpressAdView mAdmobNativeAskDownload;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GetLinkFragment2.
     */
    public static GetLinkFragment2 newInstance(VideoModel param1, String param2) {
        GetLinkFragment2 fragment = new GetLinkFragment2();
        // Arguments go in a bundle so the system can hand them back when it recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GetLinkFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity, and the title click later casts it to
        // AppCompatActivity. This runs before onCreate, which already uses mContext.
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and init later dereferences it.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so that the ad view already exists when init adds it to mViewAd.
        requestNativeAdmobGetLink();
        View view = inflater.inflate(R.layout.fragment_get_link_2, container, false);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        mLinearListViewLink = (LinearLayout) view.findViewById(R.id.linear_list_view_link);
        mLocationContainer = (LinearLayout) view.findViewById(R.id.location_container);
        mTextViewLocation = (TextView) view.findViewById(R.id.text_view_location);
        mScrollViewContainer = (ScrollView) view.findViewById(R.id.scroll_view_container);
        mTextViewNotify = (TextView) view.findViewById(R.id.text_view_notify);
        mViewAd = (FrameLayout) view.findViewById(R.id.view_ad);
        // The location text view is the only store for the chosen folder: it starts from the saved
        // setting, the folder browser overwrites it, and the confirm handler reads it back.
        mTextViewLocation.setText(SharedPreSettingHelper.getSavedLocation(mContext));
        mTextViewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[GetLink] re-locate");
                // The browser opens at the folder currently shown, and its choice comes back
                // through onResultAlready(String).
                FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(mContext, mTextViewLocation.getText().toString());
                fileBrowserDialog.addFileBrowserDialogListener(GetLinkFragment2.this);
                fileBrowserDialog.show();
            }
        });
        mTextViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[GetLink] rename");
                // The dialog fragment is shown from a posted runnable, so its transaction begins
                // and commits on a later pass of this thread's looper rather than inside the click
                // callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                        // The rename dialog starts from the displayed title, and the new name
                        // returns through onRenameAlready.
                        RenameDialog editFragment = RenameDialog.newInstance(mTextViewTitle.getText().toString(), null);
                        editFragment.addRenameDialogListener(GetLinkFragment2.this);
                        try {
                            // show commits a fragment transaction, which throws
                            // IllegalStateException once the activity's state has been saved. In
                            // that case the rename dialog is simply not shown.
                            editFragment.show(ft, RenameDialog.TAG);
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
        mTextViewTitle.setPaintFlags(mTextViewTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // init needs the views found above and the ad view created at the top of this method.
        init();
        return view;
    }

    private void requestNativeAdmobGetLink() {
        // All three flags must be on; otherwise mAdmobNativeGetLink stays null.
        if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
            mAdmobNativeGetLink = new AdView(mContext);
            // AdSize takes width and height in dp, so this is a 344 by 100 dp ad.
            mAdmobNativeGetLink.setAdSize(new AdSize(344, 100));
            mAdmobNativeGetLink.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdmobHelper.showNative(mAdmobNativeGetLink);
        }
    }

    /**
     * Call this only after the dialog is shown, because AlertDialog.getButton returns null until
     * then. While the ad flags are on, the positive button stays disabled until the ad loads or
     * fails to load, so until then only Cancel closes the dialog.
     */
    private void requestNativeAdmobAsk(final AlertDialog dialog) {
        if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
            // Keep the download button disabled until the ad has loaded
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_ask_download_loading);
            if (mAdmobNativeAskDownload == null) {
                mAdmobNativeAskDownload = new NativeExpressAdView(mContext);
            }
            mAdmobNativeAskDownload.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdmobNativeAskDownload.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            // Both outcomes re-enable the positive button and restore its label, so the wait ends
            // as soon as the ad request finishes either way.
            mAdmobNativeAskDownload.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.request_download_video_positive);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // With no ad to wait for, the download is offered as after a load.
                    onAdLoaded();
                }
            });
            // Loading starts only after the listener is attached, so even a fast load still
            // reaches onAdLoaded.
            AdmobHelper.showNative(mAdmobNativeAskDownload);
        }
    }

    @Override
    public void onResultAlready(DownloadResponse download) {
        // A null result means no video was found. The dialog's only button finishes the activity,
        // because this page has nothing else to offer.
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
            // The cache result replaces whatever title, duration and thumbnail the model arrived
            // with; the duration is stored as a string.
            mParam1.setTitle(download.getInfo().getTitle());
            mParam1.setDuration(String.valueOf(download.getInfo().getDuration()));
            mParam1.setThumbnailURL(download.getInfo().getThumbnail());
            // setTextViewTitle writes the title again, as read back from the text view, so the
            // model and the display agree.
            setTextViewTitle(download.getInfo().getTitle());
            mDownloadListAdapter.setData(download.getInfo().getFormats());
            // Each row comes from the adapter's getView with no recycled view and no parent, and
            // is added straight to the linear container. The index is copied into a final local so
            // each click handler keeps its own position; for example, the third row always asks
            // about item 2.
            for (int i = 0; i < mDownloadListAdapter.getCount(); i++) {
                final int position = i;
                View view = mDownloadListAdapter.getView(position, null, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showAd();
                        DownloadFormatResponse downloadItem = (DownloadFormatResponse) mDownloadListAdapter.getItem(position);
                        final StringBuilder stringBuilder = new StringBuilder();
                        // The confirm message is the title, a line break, then the extension and
                        // the resolution separated by a space.
                        stringBuilder.append(mParam1.getTitle()).append("\n").append(downloadItem.getExt()).append(" ").append(downloadItem.getResolution());
                        AlertDialog dialogAsk = createDialogDownloadConfirm(stringBuilder.toString(), position);
                        try {
                            ActivityHelper.showDialog(mContext, dialogAsk);
                            requestNativeAdmobAsk(dialogAsk);
                        } catch (Exception ex) {
                            // If showing the dialog or starting its ad request throws, a new
                            // dialog is built and shown once more. This second attempt has no
                            // catch of its own.
                            ex.printStackTrace();
                            dialogAsk = createDialogDownloadConfirm(stringBuilder.toString(), position);
                            ActivityHelper.showDialog(mContext, dialogAsk);
                            requestNativeAdmobAsk(dialogAsk);
                        }
                    }
                });
                mLinearListViewLink.addView(view);
            }
            // The content is revealed only once every format row is in place.
            mScrollViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the confirm dialog for the format at index selected but does not show it. The caller
     * shows it and then calls requestNativeAdmobAsk.
     */
    private AlertDialog createDialogDownloadConfirm(String msg, final int selected) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // While the flags are on, every dialog gets a new ad view. Otherwise the field keeps its
        // earlier value and is set as content only if it is non-null.
        if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
            mAdmobNativeAskDownload = new NativeExpressAdView(mContext);
        }
        if (mAdmobNativeAskDownload != null) {
            dialogBuilder.setView(mAdmobNativeAskDownload);
        }
        dialogBuilder.setTitle(R.string.request_download_video_title)
                .setMessage(msg)
                .setPositiveButton(R.string.request_download_video_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Detaching can run twice for one close: here and again in the dismiss
                        // listener. Once the view has no parent, getParent() returns null and the
                        // resulting exception is caught.
                        if (mAdmobNativeAskDownload != null) {
                            try {
                                ((ViewGroup) mAdmobNativeAskDownload.getParent()).removeView(mAdmobNativeAskDownload);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Location comes from the text view, which holds the folder picked last.
                        mParam1.setLocation(mTextViewLocation.getText().toString());
                        DownloadFormatResponse downloadItem = (DownloadFormatResponse) mDownloadListAdapter.getItem(selected);
                        mParam1.setDownloadCode(String.valueOf(downloadItem.getFormat_id()));
                        mParam1.setFormatName(downloadItem.getExt());
                        mParam1.setFormatResolution(downloadItem.getResolution());
                        // A queued item starts out as downloading, new and public.
                        mParam1.setStatus(Constant.DownloadStatus.DOWNLOADING.getValue());
                        mParam1.setFileSize(downloadItem.getFilesize());
                        mParam1.setUrlStreaming(downloadItem.getUrl());
                        mParam1.setNewStatus(Constant.DownloadNewStatus.NEW.getValue());
                        mParam1.setIsPrivate(Constant.PrivateStatus.PUBLIC.getValue());
                        // Every character that is not an ASCII letter, digit or underscore becomes
                        // a hyphen. For example, "My Video: Part 1" becomes "My-Video--Part-1".
                        // The name is then cut to ConfigApp.FILE_NAME_LENGTH characters and the
                        // format extension is appended, giving "My-Video--Part-1.mp4" for an mp4
                        // format whose base name fits.
                        String fileName = mParam1.getTitle().replaceAll("[\\W]", "-");
                        if (fileName.length() > ConfigApp.FILE_NAME_LENGTH) {
                            fileName = fileName.substring(0, ConfigApp.FILE_NAME_LENGTH);
                        }
                        fileName = String.format("%s.%s", fileName, mParam1.getFormatName());
                        mParam1.setFileName(fileName);
                        // If a file already exists at location plus separator plus name, nothing
                        // is stored and no download starts. The confirm dialog closes and a
                        // warning is shown, while the activity stays open so the title or folder
                        // can be changed.
                        if (FileHelper.checkFileExist(mParam1.getLocation() + File.separator + mParam1.getFileName())) {
                            dialog.dismiss();
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.existed_name_msg)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            // The row is inserted first and the returned id is stored in the
                            // model, so the parcel sent to DownloadService carries the database
                            // id.
                            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
                            mParam1.setId(videoDao.insert(mParam1));
                            Intent intent = new Intent(mContext, DownloadService.class);
                            intent.setAction(Constant.ADD_TO_DOWNLOAD_ACTION);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Constant.VIDEO_OBJECT_KEY, mParam1);
                            intent.putExtras(bundle);
                            // The service receives the model under VIDEO_OBJECT_KEY with
                            // ADD_TO_DOWNLOAD_ACTION, and finishing the activity then ends this
                            // page.
                            mContext.startService(intent);
                            dialog.dismiss();
                            mContext.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the model as it was and only detaches the ad view.
                        if (mAdmobNativeAskDownload != null) {
                            try {
                                ((ViewGroup) mAdmobNativeAskDownload.getParent()).removeView(mAdmobNativeAskDownload);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                })
                .setCancelable(false);
        AlertDialog dialogAsk = dialogBuilder.create();
        // The dismiss listener runs however the dialog closes, including after the explicit
        // dismiss calls in the positive handler.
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
     * The model's title is read back from the text view, so it matches what is displayed. Later,
     * at confirm time, it becomes the file name.
     */
    private void setTextViewTitle(String title) {
        mTextViewTitle.setText(title);
        mParam1.setTitle(mTextViewTitle.getText().toString());
    }

    @Override
    public void onRenameAlready(String fileName) {
        // A rename changes the title that becomes the file name, which lets the user get past an
        // existing-file warning.
        setTextViewTitle(fileName);
    }

    @Override
    public void onResultAlready(String uri) {
        // Only the displayed location changes here; the model picks it up when a download is
        // confirmed.
        mTextViewLocation.setText(uri);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called from onCreateView. The adapter is created before the task starts because
     * onResultAlready uses it, both to build the rows and to map clicks back to formats.
     */
    private void init() {
        if (mAdmobNativeGetLink != null) {
            mViewAd.addView(mAdmobNativeGetLink);
        }
        mDownloadListAdapter = new DownloadListAdapter(mContext);
        mGetDownloadFromCacheTask = new GetDownloadFromCacheTask(mContext, mParam1.getVideoUrl());
        mGetDownloadFromCacheTask.addGetDownloadFromCacheTaskListener(this);
        mGetDownloadFromCacheTask.start();
    }

    private void showAd() {
    }


}
