/*
 * Shows the videos being downloaded, loaded from the database by GetGettingFromDatabase. A
 * ViewFlipper shows child 1 while loading, child 0 for the list and child 2 when nothing is found.
 * A local broadcast with REFRESH_GETTING_LIST_ACTION, listened for from onCreate until onDestroy,
 * triggers the same reload. The root view is inflated once and kept, so init, the adapter choice
 * and the ad requests run once per fragment instance. The adapter type follows the native ad flag,
 * and small ads reach it either at once or through the StartApp helper's callback.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.NativeExpressAdView;
import com.brivotra.mysdk.adapter.BaseAdAdapter;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.ads.MobileCoreNativeHelper;
import com.brivotra.mysdk.ads.StartAppNativeHelper;
import com.startapp.android.publish.nativead.NativeAdDetails;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.GettingAdapter;
import lanrofen.pro.prodl.adapter.GettingAdapterAdmob;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.task.GetGettingFromDatabase;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass that lists the videos being downloaded.
 */
public class GettingFragment extends Fragment implements GetGettingFromDatabase.GetGettingFromDatabaseListener, View.OnClickListener {
    /**
     * Bundle keys for the two strings passed through newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Also used as the screen name sent to analytics.
     */
    public static final String TAG = GettingFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ListView mListView;
    /**
     * Typed as the base ad adapter so that either list adapter fits; init picks the concrete one.
     */
    private BaseAdAdapter mAdapter;
    private Activity mContext;
    /**
     * Kept across onCreateView calls so the inflated hierarchy and its state are reused instead of
     * rebuilt.
     */
    private View mRootView;
    private ViewFlipper mViewFlipper;
    private NativeExpressAdView mAdViewBig;
    private View mGuideBottom;
    private ImageButton mImageButtonCloseGuide;

    public GettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GettingFragment.
     */
    public static GettingFragment newInstance(String param1, String param2) {
        GettingFragment fragment = new GettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared and the title
        // set.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        IntentFilter intentFilter = new IntentFilter(Constant.REFRESH_GETTING_LIST_ACTION);
        // mContext is already set here because onAttach runs before onCreate. Registration lasts
        // until onDestroy, so refreshes arrive for the fragment's whole life, not only while its
        // view is shown.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the cached view is returned and none of the setup below runs again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_getting, container, false);
            mListView = (ListView) mRootView.findViewById(R.id.list_view);
            mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.view_flipper);
            mAdViewBig = (NativeExpressAdView) mRootView.findViewById(R.id.adView_big);
            mGuideBottom = mRootView.findViewById(R.id.guide_bottom);
            mImageButtonCloseGuide = (ImageButton) mRootView.findViewById(R.id.image_button_close_guide);
            init();
        }
        return mRootView;
    }

    private void init() {
        initBehavior();
        // Only the native flag picks the adapter; the ad request below also checks hasAd and the
        // per-network flags.
        if (ConfigAds.admobNativeOn) {
            mAdapter = new GettingAdapterAdmob(mContext);
        } else {
            mAdapter = new GettingAdapter(mContext);
        }
        mListView.setAdapter(mAdapter);
        requestNativeAd();
        requestData();
    }

    private void initBehavior() {
        mImageButtonCloseGuide.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must be an Activity, since setTitle is called on it.
        mContext = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshBroadcastReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, then shows the downloading tab's title on the
        // activity.
        menu.clear();
        mContext.setTitle(R.string.tab_downloading);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void requestNativeAd() {
        // Small native ads are requested only when the app-wide flag allows. StartApp takes
        // priority and AdMob is the fallback. The StartApp ad reaches the adapter later through
        // the listener, while the AdMob view is handed over at once.
        if (CustomApp.AD_NATIVE_SMALL) {
            if (ConfigAds.hasAd && ConfigAds.startAppOn && ConfigAds.startAppNativeOn) {
                StartAppNativeHelper startAppHelper = new StartAppNativeHelper(mContext);
                startAppHelper.addStartAppHelperListener(new StartAppNativeHelper.StartAppNativeHelperListener() {
                    @Override
                    public void onNativeAdAlready(NativeAdDetails ad) {
                        mAdapter.setAd(ad);
                    }
                });
                startAppHelper.requestNativeAd();
            } else {
                if (ConfigAds.hasAd && ConfigAds.admobOn && ConfigAds.admobNativeOn) {
                    mAdapter.setAd(new NativeExpressAdView(mContext));
                }
            }
        }
    }

    private void requestNativeAdMobileCore() {
        MobileCoreNativeHelper mobileCoreHelper = new MobileCoreNativeHelper();
        mobileCoreHelper.requestNativeAd(mContext, mListView, mAdapter, R.layout.list_ad_item_mobile_core, null);
    }

    private void requestData() {
        // Child 1 is the loading state, and onResultAlready switches to 0 or 2. Each call starts
        // its own task, so several refresh broadcasts start several loads.
        mViewFlipper.setDisplayedChild(1);
        GetGettingFromDatabase getGettingFromDatabase = new GetGettingFromDatabase(mContext);
        getGettingFromDatabase.addGetGettingFromDatabaseListener(this);
        getGettingFromDatabase.start();
    }

    public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            // The check limits the reload to the one action this receiver was registered for.
            if (intent.getAction().equals(Constant.REFRESH_GETTING_LIST_ACTION)) {
                requestData();
            }
        }
    };

    @Override
    public void onResultAlready(ArrayList<VideoModel> videoList) {
        // Null and empty results both show child 2, where the large native ad is loaded.
        if (videoList != null && videoList.size() > 0) {
            mViewFlipper.setDisplayedChild(0);
            mListView.invalidate();
            mListView.invalidateViews();
            mAdapter.setData(videoList);
        } else {
            mViewFlipper.setDisplayedChild(2);
            AdmobHelper.showNative(mAdViewBig);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button_close_guide:
                // Because the root view is cached, the guide stays hidden for as long as this
                // fragment instance lives.
                mGuideBottom.setVisibility(View.GONE);
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
