/*
 * Shows a grid of sites that joins a shared site list with bookmarks loaded from the database, and
 * passes clicks to the host activity through BookmarkFragmentListener. Bookmarks come back through
 * the onResultAlready callback, which rebuilds the adapter data. A local refresh broadcast runs
 * the same reload, so un-bookmarking here or elsewhere updates the grid. The view is inflated once
 * and kept in mView, so init runs only when onCreateView finds no cached view. mContext and
 * mListener are set in onAttach, which the framework calls before onCreate, so all later callbacks
 * can use them.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.plus.PlusOneButton;
import com.brivotra.mysdk.ads.MobileCoreNativeHelper;
import com.brivotra.mysdk.ads.StartAppNativeHelper;
import com.brivotra.mysdk.helper.ToastHelper;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.SystemUtils;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.MainSiteAdapter;
import lanrofen.pro.prodl.database.dao.BookmarkDao;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.task.GetBookmarkFromDatabase;
import lanrofen.pro.prodl.widget.URLInputFake;

import java.util.ArrayList;

public class BookmarkFragment extends Fragment implements GetBookmarkFromDatabase.GetBookmarkFromDatabaseListener, AdapterView.OnItemClickListener, URLInputFake.URLInputFakeListener {
    public static final String TAG = BookmarkFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private String mParam1;
    private String mParam2;
    private BookmarkFragmentListener mListener;
    private Activity mContext;
    private View mView;
    private GridView mGridViewSite;
    private MainSiteAdapter mGridViewSiteAdapter;
    private PlusOneButton mPlusOneButton;
    private boolean mSupportPlusOneButton;

    /**
     * Reloads bookmarks when a refresh broadcast arrives. It is registered in onCreate and
     * unregistered in onDestroy, so it lasts as long as the fragment, not just its view.
     */
    private BroadcastReceiver mRefreshBookmarkList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.REFRESH_BOOKMARK_LIST_ACTION)) {
                requestBookmarkData();
            }
        }
    };

    /**
     * Keeps both strings in the argument bundle so they survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BookmarkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // mContext is usable here because onAttach has already run.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshBookmarkList, new IntentFilter(
                Constant.REFRESH_BOOKMARK_LIST_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshBookmarkList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only this fragment's inflated menu remains.
        menu.clear();

        inflater.inflate(R.menu.menu_bookmark_fragment, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_fake);

        // The search item's action view is a URLInputFake; registering this fragment routes its
        // search clicks to onSearchClick.
        URLInputFake urlInputFake = (URLInputFake) MenuItemCompat.getActionView(searchItem);
        urlInputFake.addURLInputFakeListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // A cached mView is returned as is, so the adapter and data requests are set up only
            // once. If the layout with the +1 button fails to inflate, the layout without it is
            // used instead.
            try {
                mView = inflater.inflate(R.layout.fragment_bookmark, container, false);
                mPlusOneButton = (PlusOneButton) mView.findViewById(R.id.plus_one_button);
                mSupportPlusOneButton = true;
            } catch (InflateException ex) {
                ex.printStackTrace();
                mView = inflater.inflate(R.layout.fragment_search_no_gg_plus, container, false);
                // With this flag false, setupPlusOneButton never touches mPlusOneButton, which
                // stays null on this path.
                mSupportPlusOneButton = false;
            }

            mGridViewSite = (GridView) mView.findViewById(R.id.grid_view);

            init();
        }

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity that implements BookmarkFragmentListener, or these casts
        // throw ClassCastException.
        mContext = (Activity) context;
        mListener = (BookmarkFragmentListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-initializes the +1 button on every resume; any failure is printed and ignored.
        setupPlusOneButton();
    }

    private void init() {
        // Order matters: the adapter must exist before the bookmark and ad callbacks try to put
        // their results into it.
        setupSiteGridView();
        requestBookmarkData();
        requestNativeAdStartApp();
    }

    private void setupPlusOneButton() {
        if (mSupportPlusOneButton) {
            try {
                mPlusOneButton.initialize(SystemUtils.getAppMarketLink(mContext.getPackageName()), PLUS_ONE_REQUEST_CODE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setupSiteGridView() {
        mGridViewSiteAdapter = new MainSiteAdapter(mContext);
        mGridViewSite.setAdapter(mGridViewSiteAdapter);
        // The shared site list shows at once; bookmarks are appended later by onResultAlready.
        mGridViewSiteAdapter.setData(CustomApp.mSiteList);
        mGridViewSite.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SiteModel item = (SiteModel) mGridViewSiteAdapter.getItem(position);
        if (item != null) {
            // A bookmark item opens a dialog whose WebView loads the item's URL string as HTML
            // data. The dialog offers Proceed, which opens the item through the listener, and
            // Un-bookmark. Any other site type opens straight away.
            if (item.getType().equals(Constant.SiteType.BOOKMARK.getValue())) {
                WebView webView = new WebView(mContext);
                webView.loadData(item.getUrl(), "text/html", "utf-8");
                new AlertDialog.Builder(mContext).setTitle(null)
                        .setView(webView)
                        .setPositiveButton(R.string.bookmark_button_proceed, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mListener != null)
                                    mListener.runBookmark(item.getUrl());
                            }
                        })
                        .setNegativeButton(R.string.bookmark_button_un_bookmark, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After a successful delete, the broadcast sent by
                                // refreshBookmarkList reloads this grid.
                                unBookmark(item);
                            }
                        }).show();
            } else {
                if (mListener != null)
                    mListener.runBookmark(item.getUrl());
            }
        }
    }

    /**
     * Each call starts a new GetBookmarkFromDatabase with this fragment as its listener; the
     * results arrive in onResultAlready.
     */
    private void requestBookmarkData() {
        GetBookmarkFromDatabase getBookmarkFromDatabase = new GetBookmarkFromDatabase(mContext);
        getBookmarkFromDatabase.addGetBookmarkFromDatabaseListener(this);
        getBookmarkFromDatabase.start();
    }

    @Override
    public void onResultAlready(ArrayList<SiteModel> bookmarkList) {
        try {
            // Copies the shared site list so that CustomApp.mSiteList itself is never extended.
            // Sites come first and bookmarks after them: 5 sites and 2 bookmarks give 7 grid
            // items, with the bookmarks at positions 5 and 6. An OutOfMemoryError is logged and
            // the grid keeps its previous data.
            ArrayList<SiteModel> dataList = new ArrayList<SiteModel>(CustomApp.mSiteList);
            dataList.addAll(bookmarkList);
            mGridViewSiteAdapter.setData(dataList);
        } catch (OutOfMemoryError ex) {
            Logging.writeErrorLog(TAG, ex.toString());
        }
    }

    private void unBookmark(SiteModel data) {
        // send tracking event
        GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Bookmark] Un-Bookmark");

        BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
        // The refresh broadcast and the success toast happen only when delete returns more than
        // zero; a zero result changes nothing visible.
        if (bookmarkDao.delete(data) > 0) {
            refreshBookmarkList();
            ToastHelper.show(mContext, mContext.getString(R.string.bookmark_un_bookmark_success_message));
        }
    }

    private void requestNativeAdStartApp() {
        StartAppNativeHelper startAppHelper = new StartAppNativeHelper(mContext);
        startAppHelper.addStartAppHelperListener(new StartAppNativeHelper.StartAppNativeHelperListener() {
            @Override
            public void onNativeAdAlready(NativeAdDetails ad) {
                // Gives the loaded native ad to the grid adapter.
                mGridViewSiteAdapter.setAd(ad);
            }
        });
        startAppHelper.requestNativeAd();
    }

    private void requestNativeAdMobileCore() {
        MobileCoreNativeHelper mobileCoreHelper = new MobileCoreNativeHelper();
        mobileCoreHelper.requestNativeAd(mContext, mGridViewSite, mGridViewSiteAdapter, R.layout.grid_ad_item_mobile_core, this);
    }

    private void refreshBookmarkList() {
        // A local, in-process broadcast. It reaches this fragment's receiver and any other
        // receiver registered for the same action, so every open bookmark list reloads.
        Intent intent = new Intent(Constant.REFRESH_BOOKMARK_LIST_ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onSearchClick() {
        // Forwards a click on the fake URL input to the host, which starts the search.
        if (mListener != null)
            mListener.runSearch();
    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface BookmarkFragmentListener {
        public void runSearch();

        public void runBookmark(String url);
    }
}
