/*
 * A browser screen that watches pages in a WebView for video links, sends a found link to
 * GetDownloadFromServerTask, and offers the result in a dialog to play or download. Control comes
 * in from the toolbar's URLInput, from the WebViewClient callbacks (page start, page finish and
 * each loaded resource), and from page scripts calling the "android" JavaScript interface, whose
 * calls are posted back to the main thread. requestDownload sets the detection state held in
 * mDetectUrl, mInDetecting and mData, and the task callbacks onResultAlready and onErrorAlready
 * settle it. As a result, a repeat request for the same URL is ignored while one is running, or
 * answered from the stored result once it has finished. Most detection is gated by
 * CustomApp.mFullFeatures. Bookmarks and history are written through DAOs, and bookmark changes
 * are broadcast locally.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.helper.ActivityHelper;
import com.brivotra.mysdk.helper.ToastHelper;
import com.brivotra.mysdk.restful.ConnectionDefinition;
import com.brivotra.mysdk.restful.model.ConnectionResponse;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.UrlUtils;
import com.brivotra.mysdk.util.VideoUtils;
import com.brivotra.mysdk.widget.IconPopupMenu;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.DailymotionUrlExtractor;
import lanrofen.pro.prodl.bussiness.VimeoUrlExtractor;
import lanrofen.pro.prodl.database.dao.BookmarkDao;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.HistoryDao;
import lanrofen.pro.prodl.database.model.HistoryModel;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.model.DownloadRequest;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.provider.SearchSuggestionProvider;
import lanrofen.pro.prodl.task.GetDownloadFromServerTask;
import lanrofen.pro.prodl.ui.activity.GetLinkActivity;
import lanrofen.pro.prodl.widget.BookmarkNameDialog;
import lanrofen.pro.prodl.widget.URLInput;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchFragment extends Fragment implements GetDownloadFromServerTask.GetDownloadFromServerTaskListener, SearchView.OnQueryTextListener, IconPopupMenu.OnMenuItemClickListener, URLInput.URLInputListener, View.OnClickListener {

	/**
	 * Bundle keys under which newInstance stores its two string arguments; onCreate reads them
	 * back into mParam1 and mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Values of the type argument that page scripts pass to notifyVideoEnd; only DETECT_MANUAL is
	 * compared there, and with it an empty link list shows the cannot-detect dialog instead of
	 * doing nothing.
	 */
	private static final int DETECT_AUTO = 0;
	private static final int DETECT_MANUAL = 1;

	private String mParam1;
	private String mParam2;

	public static final String TAG = SearchFragment.class.getSimpleName();
	/**
	 * Fixed mobile user agent that setupWebView installs, so every request from the WebView
	 * reports it instead of the device default.
	 */
	private static final String AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";

	private SearchFragmentListener mListener;

	/**
	 * Set in onAttach by casting the attaching context, so the host must be an Activity that also
	 * implements SearchFragmentListener, or the cast throws ClassCastException.
	 */
	private Activity mContext;
	private URLInput mURLInput;
	/**
	 * Last submitted query or started page URL; onCreateOptionsMenu writes it back into the
	 * URLInput when the menu is rebuilt.
	 */
	private String mSearchText;
	private WebView mWebView;
	private ImageButton mBtnDownload;
	private ImageButton mBtnStreaming;
	/**
	 * Root view kept across onCreateView calls, so the layout, the WebView and its page are built
	 * and initialised only once and reused afterwards.
	 */
	private View mView;

	private View mTouchableReport;

	private ImageView mImageViewBookmark;
	private View mGuideBottom;
	private ImageButton mImageButtonCloseGuide;
	private NativeExpressAdView mAdViewBig;
	private View mTouchableRequestDetect;
	private View mControlBottom;
	private AlphaAnimation mAnimation;

	/**
	 * URL of the latest detection request; requestDownload compares it with mInDetecting and mData
	 * to drop a duplicate request or to reshow a finished result.
	 */
	private String mDetectUrl;
	private DownloadResponse mData;
	private boolean mInDetecting;
	private TextView mTextViewDetect;
	/**
	 * One-shot flag set by focusSearch and cleared by requestSearch when it moves focus into the
	 * search view.
	 */
	private boolean mRequestSearch;

	public SearchFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SearchFragment.
	 */
	public static SearchFragment newInstance(String param1, String param2) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts use the same context, so one host object serves as the dialog context and as
		// the query-submit listener.
		mContext = (Activity) context;
		mListener = (SearchFragmentListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to run, and that is where mURLInput is obtained; until
		// then mURLInput is null, which is why its uses are null-checked.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only on the first call; later calls return the kept view, so returning to the
		// fragment does not reload the page.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_search, container, false);
			mBtnDownload = (ImageButton) mView.findViewById(R.id.btn_download);
			mBtnStreaming = (ImageButton) mView.findViewById(R.id.btn_streaming);
			mWebView = (WebView) mView.findViewById(R.id.web_view);
			mTouchableReport = mView.findViewById(R.id.touchable_report);
			mImageViewBookmark = (ImageView) mView.findViewById(R.id.image_view_bookmark);
			mGuideBottom = mView.findViewById(R.id.guide_bottom);
			mImageButtonCloseGuide = (ImageButton) mView.findViewById(R.id.image_button_close_guide);
			mAdViewBig = (NativeExpressAdView) mView.findViewById(R.id.adView_big);
			mTouchableRequestDetect = mView.findViewById(R.id.touchable_request_detect_video);
			mControlBottom = mView.findViewById(R.id.bottom_control);
			mTextViewDetect = (TextView) mView.findViewById(R.id.text_view_detect);
			// Runs after all the lookups above, because init and the methods it calls use those
			// fields.
			init();
		}
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			// Writes the WebView's back/forward list into the same bundle; onViewStateRestored
			// reads it back.
			mWebView.saveState(outState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) mWebView.restoreState(savedInstanceState);
	}

	private void setupAnimation() {
		// Pulses opacity from 40% to full over one second, then reverses, repeating without end;
		// setDownloadableStuff starts it on buttons as they appear.
		mAnimation = new AlphaAnimation(0.4f, 1.0f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setFillAfter(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings webSettings = mWebView.getSettings();

		// JavaScript is required both for the scripts injected through loadUrl and for the
		// "android" interface they call.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUserAgentString(AGENT);
		webSettings.setSaveFormData(true);

		Logging.writeLog(TAG + " user agent", webSettings.getUserAgentString());
		// Page scripts reach onUrlChange, processDownload and notifyVideoEnd under the name
		// "android"; these calls arrive off the main thread, which is why the interface posts its
		// work to the main looper.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "android");
		mWebView.setWebViewClient(new MyScriptWebViewClient());
		// Forwards page load progress (0 to 100) to the URL input's progress display; it is
		// skipped while the options menu, and so mURLInput, does not exist yet.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				Logging.writeLog(TAG, "" + progress);
				if (mURLInput != null) {
					mURLInput.setProgress(progress);
				}
			}
		});
	}

	private void init() {
		// initUI runs last and sets the starting screen: the detect button shown, the guide and
		// the bottom controls hidden.
		AdmobHelper.showNative(mAdViewBig);
		initBehavior();
		setupAnimation();
		setupWebView();
		initUI();
	}

	private void initUI() {
		mTouchableRequestDetect.setVisibility(View.VISIBLE);
		mGuideBottom.setVisibility(View.GONE);
		mControlBottom.setVisibility(View.GONE);
	}

	private void initBehavior() {
		mTouchableReport.setOnClickListener(this);
		mImageViewBookmark.setOnClickListener(this);
		mImageButtonCloseGuide.setOnClickListener(this);
		mTouchableRequestDetect.setOnClickListener(this);
	}

	public class DownloadTypeDetail {
		public String type;
		public String link;
	}

	/**
	 * A null or empty urlStr does nothing. For the same URL as the last request without force, the
	 * call returns while that request is running, reshows the stored result if one exists, or
	 * sends a new request if the last one failed (mData null). force always sends a new request,
	 * and checkServer is passed straight to the task.
	 */
	private void requestDownload(String urlStr, boolean force, boolean checkServer) {
		if (!TextUtils.isEmpty(urlStr)) {
			if (mDetectUrl != null && mDetectUrl.equals(urlStr) && !force) {
				if (mInDetecting) {
					return;
				} else if (mData != null) {
					showDialogDetectDownload(mData);
					return;
				}
			}

			Logging.writeLog("requestDownload", urlStr + " " + mDetectUrl);

			if (urlStr != null) {
				// Blocked hosts stop here with a short notice unless full features are enabled.
				if (isForbiddenChannel(urlStr)) {
					if (!CustomApp.mFullFeatures) {
						ToastHelper.show(mContext, mContext.getString(R.string.youtube_alert_short));
						return;
					} else if (CustomApp.mFullFeatures) {
					}
				}
				// State is set before the task starts, so a second call for this URL during the
				// request returns early; clearing mData keeps an older result from being shown for
				// the new URL.
				mInDetecting = true;
				mDetectUrl = urlStr;
				mData = null;
				mTextViewDetect.setText(R.string.detecting_video);
				DownloadRequest downloadRequest = new DownloadRequest();
				downloadRequest.setUrl(urlStr);
				downloadRequest.setTitle(mWebView.getTitle());
				GetDownloadFromServerTask getDownloadFromServerTask = new GetDownloadFromServerTask(mContext, downloadRequest, checkServer);
				getDownloadFromServerTask.addGetDownloadFromServerTaskListener(this);
				getDownloadFromServerTask.start();
			}
		}
	}

	/**
	 * Each button's visibility is checked first, so the pulse starts only when a button changes to
	 * visible and is not restarted on every call; hidden buttons also drop their animation.
	 */
	private void setDownloadableStuff(boolean downloadable) {
		if (downloadable) {
			if (mBtnDownload.getVisibility() != View.VISIBLE) {
				mBtnDownload.startAnimation(mAnimation);
				mBtnDownload.setVisibility(View.VISIBLE);
			}
			if (mBtnStreaming.getVisibility() != View.VISIBLE) {
				mBtnStreaming.startAnimation(mAnimation);
				mBtnStreaming.setVisibility(View.VISIBLE);
			}
		} else {
			if (mBtnDownload.getVisibility() != View.GONE) {
				mBtnDownload.clearAnimation();
				mBtnDownload.setVisibility(View.GONE);
			}
			if (mBtnStreaming.getVisibility() != View.GONE) {
				mBtnStreaming.clearAnimation();
				mBtnStreaming.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true when back was used to step back in WebView history, so the host should act on
	 * back itself only on false; the buttons are hidden because detection for the page being left
	 * no longer applies.
	 */
	public boolean onBackPress() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			setDownloadableStuff(false);
			return true;
		} else {
			return false;
		}
	}

	public void searchOnGoogle(String keyword) {
		// The keyword is URL-encoded as UTF-8 and appended to the base search URL, so "a b"
		// becomes part of a single query parameter.
		String urlStr = Constant.BASE_SEARCH + UrlUtils.urlEncodeUTF8(keyword);
		loadUrl(urlStr);
	}

	public void loadUrl(String urlStr) {
		// The large native ad is hidden once any page loads, and each load is tracked with the URL
		// as the event label.
		mAdViewBig.setVisibility(View.GONE);
		mWebView.loadUrl(urlStr);
		GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.LOAD.getValue(), urlStr);
	}

	private boolean isYTChannel(String urlStr) {
		// Plain substring test anywhere in the URL; it is used only by onUrlChange to pick which
		// script-reported URLs to detect.
		return urlStr.contains("youtube.com/watch?v=");
	}

	/**
	 * Matches on a substring of the host, so subdomains of the listed hosts count too; a null or
	 * malformed URL makes new URL throw, and the method then returns false.
	 */
	private boolean isForbiddenChannel(String urlStr) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url != null && (url.getHost().contains("youtube.com") || url.getHost().contains("vevo.com"));
	}

	/**
	 * Checks the stored mDetectUrl rather than an argument; a null mDetectUrl fails to parse and
	 * gives false.
	 */
	private boolean isFeaturedChannel() {
		try {
			URL url = new URL(mDetectUrl);
			if (url != null) {
				return url.getHost().contains(Constant.FeaturedChannel.DAILYMOTION.getValue()) || url.getHost().contains(Constant.FeaturedChannel.VIMEO.getValue());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used by onPageFinished to skip the auto-detect script on these hosts, whose video URLs are
	 * instead picked out of loaded resources.
	 */
	private boolean isDailymotionChannel(String urlStr) {
		try {
			URL url = new URL(urlStr);
			if (url != null) {
				return url.getHost().contains(Constant.FeaturedChannel.DAILYMOTION.getValue());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Prefix match with an exact http scheme and www host, so an https form of the same page does
	 * not match.
	 */
	private boolean isSupportChannel(String urlStr) {
		return urlStr.startsWith("http://www.xnxx.com/video-") || urlStr.startsWith("http://www.xvideos.com/video");
	}

	private boolean isZingChannel(String urlStr) {
		return urlStr.startsWith("http://mv1.mp3.zdn.vn/");
	}

	private boolean isFacebookChannel(String urlStr) {
		return urlStr.contains("facebook.com");
	}

	/**
	 * Stores the response under its web page URL in CustomApp.mDownloadMap, marks detection
	 * finished and shows the play/download dialog; an OutOfMemoryError raised in these steps is
	 * logged and not rethrown.
	 */
	@Override
	public void onResultAlready(DownloadResponse data) {
		try {
			CustomApp.mDownloadMap.put(data.getInfo().getWebpage_url(), data);
			mData = data;
			mInDetecting = false;
			mTextViewDetect.setText(R.string.request_detect_video);
			showDialogDetectDownload(data);
		} catch (OutOfMemoryError ex) {
			Logging.writeErrorLog(TAG, ex.toString());
		}
	}

	/**
	 * Clears the stored result so the same URL can be requested again, and words the error by
	 * status code: connection failure versus a failed parse. Retry calls requestDetect, which
	 * starts again from the current page rather than from the failed URL.
	 */
	@Override
	public void onErrorAlready(ConnectionResponse data) {
		mData = null;
		mInDetecting = false;
		mTextViewDetect.setText(R.string.request_detect_video);
		String message;
		if (data.getStatusCode() == ConnectionDefinition.ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue()) {
			message = mContext.getString(R.string.cant_connect_to_server);
		} else {
			message = mContext.getString(R.string.parse_link_failed);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.error).setMessage(message).setNegativeButton(R.string.close, null).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				requestDetect();
			}
		}).setCancelable(true);
		ActivityHelper.showDialog(mContext, builder.create());
	}

	/**
	 * The search item's action view is the URLInput; the fragment registers for its queries, popup
	 * items and URL events, then refills it with the last text, because the menu can be rebuilt
	 * after the page has changed.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_search_fragment, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		mURLInput = (URLInput) MenuItemCompat.getActionView(searchItem);
		mURLInput.setSearchQueryListener(this);
		mURLInput.setPopupMenuListener(this);
		mURLInput.addURLInputListener(this);
		mURLInput.setSearchManager(mContext);
		if (!TextUtils.isEmpty(mSearchText) && mURLInput != null) {
			mURLInput.setUrl(mSearchText);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Runs each time the menu is prepared, giving a pending focusSearch request its first chance
	 * after the URLInput exists.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		requestSearch();
	}

	@Override
	public void onMenuPopupShow() {
	}

	@Override
	public void onMenuPopupDismiss() {
	}

	/**
	 * Handles only refresh, back and forward; any other id returns false so it can be handled
	 * elsewhere.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		switch (id) {
			case R.id.action_refresh:
				mWebView.reload();
				break;
			case R.id.action_backward:
				mWebView.goBack();
				break;
			case R.id.action_forward:
				mWebView.goForward();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Records the page URL as an analytics event and shows an information dialog; nothing else is
	 * sent from here.
	 */
	private void actionReport(String url) {
		GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.REPORT_UNSUPPORT_SITE.getValue(), url);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.dialog_report_title).setMessage(R.string.dialog_report_message).setCancelable(true).setPositiveButton(R.string.close, null);
		builder.show();
	}

	/**
	 * Toggles the bookmark for the exact URL: an existing bookmark is deleted at once, otherwise a
	 * name dialog opens and the bookmark is saved only when a name comes back. A null or empty URL
	 * does nothing.
	 */
	private void actionBookmark(final String url) {
		if (!TextUtils.isEmpty(url)) {
			GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Bookmark] Bookmark");
			BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
			SiteModel data = bookmarkDao.getBookmarkViaURL(url);
			if (data == null) {
				BookmarkNameDialog bookmarkNameDialog = BookmarkNameDialog.newInstance(null, null);
				bookmarkNameDialog.addBookmarkNameDialogListener(new BookmarkNameDialog.BookmarkNameDialogListener() {
					@Override
					public void onBookmarkNameAlready(String name) {
						bookmark(url, name);
					}
				});
				bookmarkNameDialog.show(getFragmentManager(), BookmarkNameDialog.TAG);
			} else {
				unBookmark(data);
			}
		}
	}

	private void unBookmark(SiteModel data) {
		GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Bookmark] Un-Bookmark");
		BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
		// Only a positive delete count updates the list, the notice and the icon; a failed delete
		// changes nothing.
		if (bookmarkDao.delete(data) > 0) {
			refreshBookmarkList();
			ToastHelper.show(mContext, mContext.getString(R.string.bookmark_un_bookmark_success_message));
			mImageViewBookmark.setSelected(false);
		}
	}

	private void bookmark(String url, String name) {
		// The background color is picked at random from six entries; nextInt(6) returning 2 picks
		// the third entry.
		String bgColors[] = {"#1eb2e8", "#3b579d", "#e62117", "#c089b0", "#37b275", "#99000000"};
		Random random = new Random();
		int index = random.nextInt(bgColors.length);
		SiteModel siteModel = new SiteModel();
		siteModel.setUrl(url);
		siteModel.setName(name);
		siteModel.setType(Constant.SiteType.BOOKMARK.getValue());
		siteModel.setText_color("#cacbcd");
		siteModel.setBg_color(bgColors[index]);
		// The icon is stored as a drawable resource id written as a string, and an insert result
		// of 0 or more counts as success.
		siteModel.setIcon(String.valueOf(R.drawable.ic_grade_white_48dp));
		BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
		if (bookmarkDao.insert(siteModel) >= 0) {
			refreshBookmarkList();
			ToastHelper.show(mContext, mContext.getString(R.string.bookmark_bookmark_success_message));
			mImageViewBookmark.setSelected(true);
		}
	}

	private void refreshBookmarkList() {
		// A local broadcast reaches only receivers in the same app process, which refresh their
		// bookmark lists.
		Intent intent = new Intent(Constant.REFRESH_BOOKMARK_LIST_ACTION);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Also reached from handleIntent. A query that matches WEB_URL is loaded with a scheme added,
	 * except when it names one of the three hosts listed, in which case nothing loads; any other
	 * text goes to the web search. For example, "example.com" loads directly and "cat videos" is
	 * searched. The query is saved to recent suggestions either way, and true marks the submit as
	 * handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (mListener != null) {
			mListener.onQuerySubmit();
		}
		GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.QUERY.getValue(), query);
		mSearchText = query;
		mURLInput.getSearchView().setQuery(query, false);
		mURLInput.getSearchView().clearFocus();
		if (Patterns.WEB_URL.matcher(query).matches()) {
			if (!query.contains("youtube.com") && !query.contains("googlevideo.com") && !query.contains("vevo.com")) {
				loadUrl(UrlUtils.addScheme(query));
			}
		} else {
			searchOnGoogle(query);
		}
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
		suggestions.saveRecentQuery(query, null);
		return true;
	}

	/**
	 * Returning true consumes every text change without acting on it.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	/**
	 * Called by the host activity; only ACTION_SEARCH intents are acted on, and their query goes
	 * through the same path as a typed submit.
	 */
	public void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			onQueryTextSubmit(query);
		}
	}

	/**
	 * The WebView is destroyed and the field nulled; the null checks on mWebView elsewhere test
	 * for this state.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Implemented by the host activity, which onAttach casts to it; called before each submitted
	 * query is processed.
	 */
	public interface SearchFragmentListener {
		void onQuerySubmit();
	}

	/**
	 * For the detect button, an interstitial is tried first. If it shows, detection runs when it
	 * closes; otherwise detection runs at once, so it runs once either way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_button_close_guide: {
				mGuideBottom.setVisibility(View.GONE);
			}
			break;
			case R.id.touchable_request_detect_video:
				GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Search] Request detect");
				boolean adShow = AdmobHelper.showInterstitial(mContext, 7, CustomApp.mAd1, new AdListener() {
					@Override
					public void onAdClosed() {
						requestDetect();
					}
				});
				if (!adShow) {
					requestDetect();
				}
				break;
			case R.id.image_view_bookmark:
				actionBookmark(mWebView.getUrl());
				break;
			case R.id.touchable_report:
				actionReport(mWebView.getUrl());
				break;
		}
	}

	/**
	 * Page scripts call these methods off the main thread; each hands its work to the main looper,
	 * because dialogs and the WebView must be used there.
	 */
	class MyJavaScriptInterface {
		class CanNotDetectRunnable implements Runnable {
			@Override
			public void run() {
				showDialogCanNotDetectVideo();
			}
		}

		/**
		 * With several links, only the first is requested (see downloadDialogInList).
		 */
		class DetectMulti implements Runnable {
			final List list;

			DetectMulti(List list) {this.list = list;}

			@Override
			public void run() {
				downloadDialogInList(list);
			}
		}

		class DetectOne implements Runnable {
			final List list;

			DetectOne(List list) {this.list = list;}

			@Override
			public void run() {
				downloadDialog(((DownloadTypeDetail) list.get(0)).link);
			}
		}

		/**
		 * Only video-watch URLs are forwarded, as a normal request that the server check applies
		 * to.
		 */
		@JavascriptInterface
		public void onUrlChange(final String url) {
			Logging.writeLog("hydrated", "onUrlChange: " + url);
			if (isYTChannel(url)) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						requestDownload(url, false, true);
					}
				});
			}
		}

		/**
		 * Any URL is forwarded, without force and without the server check.
		 */
		@JavascriptInterface
		public void processDownload(final String url) {
			Logging.writeLog("processDownload", "url streaming: " + url);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					requestDownload(url, false, false);
				}
			});
		}

		@JavascriptInterface
		public void notifyVideoEnd(String[] listurl, int type) {
			if (mContext.isFinishing()) {
				return;
			}

			List<DownloadTypeDetail> list = new ArrayList<DownloadTypeDetail>();
			for (int i = 0; i < listurl.length; i++) {
				try {
					if (listurl[i].startsWith("http")) {
						DownloadTypeDetail detail = new DownloadTypeDetail();
						detail.type = String.valueOf(i + 1);
						detail.link = listurl[i];
						list.add(detail);
					}
				} catch (Exception e) {
				}
			}
			if (type == DETECT_MANUAL && list.isEmpty()) {
				new Handler(Looper.getMainLooper()).post(new CanNotDetectRunnable());
			}
			if (list.size() == 1) {
				new Handler(Looper.getMainLooper()).post(new DetectOne(list));
			} else if (list.size() > 1) {
				new Handler(Looper.getMainLooper()).post(new DetectMulti(list));
			}
		}
	}

	/**
	 * runScript is cleared when a page starts and set after the first injection, so if
	 * onPageFinished fires more than once for a page, the auto-detect script is injected only
	 * once.
	 */
	private class MyScriptWebViewClient extends MyHostWebViewClient {
		public boolean runScript;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			runScript = false;
		}

		/**
		 * Injects only with full features enabled and on hosts that are neither handled through
		 * DailymotionUrlExtractor nor blocked.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (CustomApp.mFullFeatures && !isDailymotionChannel(url) && !isForbiddenChannel(url)) {
				if (!runScript) {
					if (mWebView != null) {
						mWebView.loadUrl(Constant.SCRIPT_AUTO_DETECT_VIDEO);
					}
					runScript = true;
				}
			}
		}

		/**
		 * Does not call super, so while this client is installed the host client's resource check
		 * does not run; here only Dailymotion video URLs are detected, normalised by the extractor
		 * first.
		 */
		@Override
		public void onLoadResource(WebView view, String urlStr) {
			if (CustomApp.mFullFeatures) {
				if (DailymotionUrlExtractor.isVideoUrl(urlStr)) {
					String videoUrlStr = DailymotionUrlExtractor.getStandardUrl(urlStr);
					if (!TextUtils.isEmpty(videoUrlStr)) {
						Logging.writeLog(TAG + " onLoadResource: valid daily url", videoUrlStr);
						requestDownload(videoUrlStr, false, true);
					}
				}
			}
		}
	}

	private class MyHostWebViewClient extends WebViewClient {
		/**
		 * This overload is delivered on API 23 and later, and also for failed subresources. It
		 * shows an indefinite snackbar whose retry reloads the current URL, and an exception while
		 * building it is only printed.
		 */
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			try {
				Snackbar snackbar = Snackbar
						.make(mWebView, mContext.getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
						.setAction(mContext.getString(R.string.retry), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadUrl(mWebView.getUrl());
							}
						});
				snackbar.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * On a blocked host without full features, loading stops before any UI update. Otherwise
		 * the bookmark icon, the URL bar and mSearchText follow the new URL, and the download
		 * buttons are hidden for the new page.
		 */
		@Override
		public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
			super.onPageStarted(view, urlStr, favicon);
			if (isForbiddenChannel(urlStr)) {
				if (!CustomApp.mFullFeatures) {
					ToastHelper.show(mContext, mContext.getString(R.string.youtube_alert_short));
					mWebView.stopLoading();
					return;
				} else if (CustomApp.mFullFeatures) {
				}
			}
			setupBookmark(urlStr);
			if (mURLInput != null) {
				mURLInput.setUrl(urlStr);
				mSearchText = urlStr;
			}
			setDownloadableStuff(false);
		}

		/**
		 * Every finished page is written to history with its title; with full features on a
		 * blocked host, the host-specific script is injected instead of the auto-detect one.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isForbiddenChannel(url)) {
			}
			recordHistory(view.getTitle(), url);
			if (CustomApp.mFullFeatures && isForbiddenChannel(url)) {
				view.loadUrl(Constant.SCRIPT_LOAD_VIDEO_YT);
			}
		}

		/**
		 * Every resource URL is logged, then checked for a downloadable video when full features
		 * are on.
		 */
		@Override
		public void onLoadResource(WebView view, String urlStr) {
			Logging.writeLog(TAG + " onLoadResource", urlStr);
			if (CustomApp.mFullFeatures) {
				checkValidURL(urlStr);
			}
			super.onLoadResource(view, urlStr);
		}

	}

	/**
	 * Inserts a row on each call with no lookup first, so repeat visits add repeat rows.
	 */
	private void recordHistory(String name, String url) {
		HistoryModel historyModel = new HistoryModel();
		historyModel.setName(name);
		historyModel.setUrl(url);
		HistoryDao historyDao = (HistoryDao) DaoFactory.getDao(DaoFactory.TYPE_HISTORY);
		historyDao.insert(historyModel);
	}

	/**
	 * Rechecked on every page start, so the icon reflects whether the exact new URL is stored as a
	 * bookmark.
	 */
	private void setupBookmark(String url) {
		if (isBookmarked(url)) {
			mImageViewBookmark.setSelected(true);
		} else {
			mImageViewBookmark.setSelected(false);
		}
	}

	private boolean isBookmarked(String url) {
		if (!TextUtils.isEmpty(url)) {
			BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
			SiteModel data = bookmarkDao.getBookmarkViaURL(url);
			if (data != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Consumes the flag before posting, so focus is requested once per focusSearch; the focus call
	 * is queued on the UI thread instead of running during menu preparation.
	 */
	public void requestSearch() {
		if (mURLInput != null && mRequestSearch) {
			mRequestSearch = false;
			final SearchView searchView = mURLInput.getSearchView();
			if (searchView != null) {
				searchView.post(new Runnable() {
					@Override
					public void run() {
						searchView.requestFocus();
					}
				});
			}
		}
	}

	/**
	 * Only records the request; focus moves the next time onPrepareOptionsMenu runs with a
	 * URLInput present.
	 */
	public void focusSearch() {
		mRequestSearch = true;
	}

	/**
	 * A malformed URL leaves url null, which skips only the .mp4 test; the other tests work on the
	 * raw string.
	 */
	private void checkValidURL(String urlStr) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Vimeo video URLs take the else branch except on SDK 19 and 20 (above 18 and below 21),
		// where they fall through to the checks below. The checks are tried in order and the first
		// match wins.
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || !VimeoUrlExtractor.isVideoUrl(urlStr)) {
			if (DailymotionUrlExtractor.isVideoUrl(urlStr)) {
				String videoUrlStr = DailymotionUrlExtractor.getStandardUrl(urlStr);
				if (!TextUtils.isEmpty(videoUrlStr)) {
					Logging.writeLog(TAG + " onLoadResource: valid daily url", videoUrlStr);
					requestDownload(videoUrlStr, false, true);
				}
			} else if (url != null && (url.getPath().endsWith(".mp4") || url.getPath().endsWith(".mp4/"))) {
				Logging.writeLog(TAG + " onLoadResource: url able to download", urlStr);
				requestDownload(urlStr, false, false);
			} else if (isFacebookChannel(urlStr)) {
				if (mWebView != null) {
					// Make inline videos call back into the JS interface when tapped
					mWebView.loadUrl(Constant.SCRIPT_FB_1);

					// Both scripts are injected again on each matching resource load.
					mWebView.loadUrl(Constant.SCRIPT_FB_2);
				}
			} else if (isSupportChannel(urlStr)) {
				requestDownload(urlStr, false, true);
			} else if (isZingChannel(urlStr)) {
				Logging.writeLog(TAG + " onLoadResource: valid zing url", urlStr);
				requestDownload(urlStr, false, false);
			}
		} else {
			Logging.writeLog(TAG + " onLoadResource: valid vimeo url", urlStr);
			urlStr = VimeoUrlExtractor.getStandardUrl(urlStr);
			requestDownload(urlStr, false, true);
		}
	}

	/**
	 * Forced so that a video reported again by the page is detected again, instead of reshowing a
	 * stored result; the server check is off.
	 */
	public void downloadDialog(final String url) {
		requestDownload(url, true, false);
	}

	/**
	 * Only the first link is requested; a null or empty list does nothing.
	 */
	public void downloadDialogInList(final List<DownloadTypeDetail> listLinks) {
		if (listLinks != null && !listLinks.isEmpty()) {
			String urlStr = listLinks.get(0).link;
			requestDownload(urlStr, true, false);
		}
	}

	/**
	 * The report button passes the WebView's current URL to actionReport.
	 */
	private void showDialogCanNotDetectVideo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.download_alert_not_detect_title);
		builder.setMessage(R.string.download_alert_not_detect_message);
		builder.setNegativeButton(R.string.download_alert_not_detect_button_report,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						actionReport(mWebView.getUrl());
					}
				});
		builder.setPositiveButton(R.string.close, null);
		builder.show();
	}

	/**
	 * Shows the title in a three-line, ellipsized, padded TextView. Play tries an interstitial
	 * while CustomApp.mAdCounter is below AD_MAX; a shown ad raises the counter and plays after
	 * closing, then reloads that ad. Otherwise playback starts at once. Playback uses the first
	 * format's URL, and a missing format throws and is logged. Download opens GetLinkActivity with
	 * the web page URL.
	 */
	private void showDialogDetectDownload(final DownloadResponse data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(R.string.dialog_detect_download_title);

		TextView textView = new TextView(mContext);
		textView.setLines(3);
		textView.setPadding((int) mContext.getResources().getDimension(R.dimen.item_default_padding),
				(int) mContext.getResources().getDimension(R.dimen.item_default_padding),
				(int) mContext.getResources().getDimension(R.dimen.item_default_padding),
				(int) mContext.getResources().getDimension(R.dimen.item_default_padding));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(data.getInfo().getTitle());
		builder.setView(textView);

		builder.setNegativeButton(R.string.dialog_detect_download_button_play,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Search] streaming");
						if (CustomApp.mAdCounter < CustomApp.AD_MAX) {
							boolean adShow = AdmobHelper.showInterstitial(mContext, 7, CustomApp.mAd2, new AdListener() {
								@Override
								public void onAdClosed() {
									try {
										VideoUtils.launchVideoPlayingApp(mContext, data.getInfo().getFormats().get(0).getUrl(), null);
									} catch (Exception ex) {
										Logging.writeErrorLog(TAG, ex.getMessage());
									}
									CustomApp.loadAdInterstitial2();
								}
							});
							if (adShow) {
								CustomApp.mAdCounter++;
							} else {
								try {
									VideoUtils.launchVideoPlayingApp(mContext, data.getInfo().getFormats().get(0).getUrl(), null);
								} catch (Exception ex) {
									Logging.writeErrorLog(TAG, ex.getMessage());
								}
							}
						} else {
							try {
								VideoUtils.launchVideoPlayingApp(mContext, data.getInfo().getFormats().get(0).getUrl(), null);
							} catch (Exception ex) {
								Logging.writeErrorLog(TAG, ex.getMessage());
							}
						}
					}
				});
		builder.setPositiveButton(R.string.dialog_detect_download_button_download,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GGAnalyticsManager.getInstance(mContext).trackEvent(GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(), "[Search] download");
						Intent intent = new Intent(mContext, GetLinkActivity.class);
						intent.putExtra(Constant.URL_KEY, data.getInfo().getWebpage_url());
						startActivity(intent);
					}
				});
		AlertDialog dialog = builder.create();
		ActivityHelper.showDialog(mContext, dialog);
	}

	/**
	 * Does nothing without full features. Blocked hosts get their host-specific script. A previous
	 * Dailymotion detection URL is requested again without force, so a running request is ignored
	 * and a finished one reshows its dialog. Anything else runs the manual-detect script.
	 */
	private void requestDetect() {
		if (CustomApp.mFullFeatures) {
			if (isForbiddenChannel(mWebView.getUrl())) {
				mWebView.loadUrl(Constant.SCRIPT_LOAD_VIDEO_YT);
			} else if (mDetectUrl != null && DailymotionUrlExtractor.isVideoUrl(mDetectUrl)) {
				requestDownload(mDetectUrl, false, true);
			} else if (mWebView != null) {
				// Collect the page's video sources and report them as a manual detection
				mWebView.loadUrl(Constant.SCRIPT_MANUAL_DETECT_VIDEO);
			}
		}
	}

	public interface ResultFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
