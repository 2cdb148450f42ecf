/*
 * Application subclass that, on creation, sets up crash reporting, ads, push, the database,
 * bundled data, an app id, the file downloader and the service base URLs. It keeps the results in
 * public static fields that the rest of the app reads. Those fields are valid only after onCreate
 * has run, and the order there matters: mContext and mFullFeatures are set before initParse and
 * initData read them. The database helper declared here creates four tables on a new database and
 * walks older schema versions forward one step at a time on upgrade.
 */
package lanrofen.pro.prodl;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.brivotra.mysdk.ConfigAppSDK;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.database.ConfigDatabase;
import com.brivotra.mysdk.database.DatabaseConnection;
import com.brivotra.mysdk.database.DatabaseHelper;
import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.helper.JsonHelper;
import com.brivotra.mysdk.helper.SettingHelper;
import com.brivotra.mysdk.model.AppItem;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.ParsePushUtils;
import com.brivotra.mysdk.util.SystemUtils;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.interceptors.ParseLogInterceptor;

import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.PurchaseItem;
import lanrofen.pro.prodl.helper.SharedPreHelper;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.restful.data.DownloadData;
import lanrofen.pro.prodl.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomApp extends MultiDexApplication {
    public static final String TAG = CustomApp.class.getSimpleName();
    public static DownloadManager mDownloadManager;
    /**
     * Created empty in init and set to null in onTerminate, so any use after termination meets
     * null.
     */
    public static HashMap<String, DownloadResponse> mDownloadMap;
    /**
     * Filled in init, mapping each DownloadStatus integer code to its display name.
     */
    public static HashMap<Integer, String> mStatusMap;
    public static ArrayList<AppItem> mAppList;
    public static DatabaseConnection mDatabaseConnection;
    public static boolean mDatabaseExists;
    /**
     * Set first thing in onCreate; the static interstitial loaders and the Initialization task use
     * it as their Context.
     */
    public static CustomApp mContext;
    public static boolean AD_NATIVE_SMALL = false;
    public static ArrayList<SiteModel> mSiteList;
    /**
     * The most interstitials shown, counted by mAdCounter.
     */
    public static final int AD_MAX = 3;
    /**
     * Filled by loadAdInterstitial1 to 3, each call replacing its own slot.
     */
    public static InterstitialAd mAd1;
    public static InterstitialAd mAd2;
    public static InterstitialAd mAd3;
    public static int mAdCounter;
    /**
     * Set to true at the start of onCreate only for store installs; it decides whether initParse
     * runs and whether initData loads the sample site list.
     */
    public static boolean mFullFeatures = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the store check and the init steps below read mContext.
        mContext = this;
        ConfigAppSDK.isDebug = false;
        // isDebug was just set to false, so this condition reduces to the store-install check.
        if (ConfigAppSDK.isDebug || (!ConfigAppSDK.isDebug && SystemUtils.isInstalledViaStore(mContext))) {
            mFullFeatures = true;
        }
        initFabric();
        initAds();

        init();
        initParse();
        initDatabase();
        initData();
        initAppId();
        initFileDownloader();
        // Rewrites static URL fields in place, so it runs once per process, from here.
        initAPI();
    }

    private void initAds() {
        SettingHelper.initAds(mContext);

        // Ads are turned off when the stored full-course plan value equals t, the value of
        // PrePlaPreVal.TR.
        if ("lanrofen.pro.prodl".endsWith("full") ||
                SharedPreHelper.getFullCoursePlan(this).equals(Constant.PrePlaPreVal.TR.getValue())) {
            ConfigAds.hasAd = false;
        }
        // Installs not made through a store also get no ads, whatever the plan value.
        if (!SystemUtils.isInstalledViaStore(this)) {
            ConfigAds.hasAd = false;
        }
        // These two flags are set on every launch, after the hasAd checks and independent of them.
        ConfigAds.admobInterstitialOn = true;
        ConfigAds.admobNativeOn = false;
    }

    private void initBase64AppKey() {
        PurchaseItem.base64EncodedPublicKey = PurchaseItem.base64EncodedPublicKey
                .substring(0, PurchaseItem.base64EncodedPublicKey.length() - 3);
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    private void init() {
        // Pairs each status code with its name, for example 3 with Waiting, so a stored integer
        // status can be shown as text.
        mStatusMap = new HashMap<>();
        mStatusMap.put(Constant.DownloadStatus.COMPLETED.getValue(),
                Constant.DownloadStatusName.COMPLETED.getValue());
        mStatusMap.put(Constant.DownloadStatus.INTERRUPTED.getValue(),
                Constant.DownloadStatusName.INTERRUPTED.getValue());
        mStatusMap.put(Constant.DownloadStatus.DOWNLOADING.getValue(),
                Constant.DownloadStatusName.DOWNLOADING.getValue());
        mStatusMap.put(Constant.DownloadStatus.WAITING.getValue(),
                Constant.DownloadStatusName.WAITING.getValue());
        mStatusMap.put(Constant.DownloadStatus.PAUSED.getValue(),
                Constant.DownloadStatusName.PAUSED.getValue());
        // The system download service, kept in a static field for the life of the process.
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        mDownloadMap = new HashMap<>();
    }

    /**
     * Fills two preferences, each only when it is empty: the default album directory, built from
     * the app name, and the saved location, which copies that directory. Stored values are kept as
     * they are. The album directory is written first, so the saved location copies the value just
     * stored.
     */
    public void initAlbumDir() {
        String albumDir = SharedPreHelper.getDefaultAlbumDir(this);
        if (TextUtils.isEmpty(albumDir)) {
            File fileDir = FileHelper.
                    getAlbumStorageDir(getResources().getString(R.string.app_name));
            SharedPreHelper.setDefaultAlbumDir(this, fileDir.getAbsolutePath());
        }

        String savedLocation = SharedPreSettingHelper.getSavedLocation(this);
        if (TextUtils.isEmpty(savedLocation)) {
            SharedPreSettingHelper.setSavedLocation(this, SharedPreHelper.getDefaultAlbumDir(this));
        }
    }

    private void initAppId() {
        // The id is generated only when none is stored; later launches find it and keep it.
        if (TextUtils.isEmpty(SharedPreHelper.getAppId(this))) {
            SharedPreHelper.setAppId(this, AppUtils.generateAppId());
        }
    }

    class Initialization extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;

        public Initialization() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            init();
            initParse();
            initDatabase();
            initData();
            initFabric();
            initAppId();
            return null;
        }
    }

    private void initDatabase() {
        // The database file is named after the package, and version 11 is the schema that
        // onUpgrade walks older databases toward.
        mDatabaseConnection = new DatabaseConnection(getApplicationContext(),
                new DatabaseHelper(this, new ConfigDatabase(this.getPackageName() + ".db", 11)) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // create tables
                        DaoFactory.getDao(DaoFactory.TYPE_VIDEO).createTable(db);
                        DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK).createTable(db);
                        DaoFactory.getDao(DaoFactory.TYPE_HISTORY).createTable(db);
                        DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING).createTable(db);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // Each block handles one starting version and advances oldVersion, so one
                        // call falls through every later block. For example, from version 5 it
                        // creates the downloading table, jumps to 7, then adds is_private,
                        // file_name_origin and downloader_type in turn.
                        if (oldVersion == 1) {
                            String upgradeQuery = "ALTER TABLE " + VideoModel.class.getSimpleName()
                                    + " ADD COLUMN new_status TEXT";
                            db.execSQL(upgradeQuery);
                            DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK).createTable(db);

                            oldVersion++;
                        }
                        if (oldVersion == 2) {
                            DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK).createTable(db);

                            oldVersion++;
                        }
                        if (oldVersion == 3) {
                            DaoFactory.getDao(DaoFactory.TYPE_HISTORY).createTable(db);

                            oldVersion++;
                        }
                        // Versions 4 to 6 share one step and then jump straight to 7.
                        if (oldVersion == 4 || oldVersion == 5 || oldVersion == 6) {
                            DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING).createTable(db);

                            oldVersion = 7;
                        }
                        if (oldVersion == 7) {
                            // A failing ALTER, such as one adding a column that already exists, is
                            // only printed, so the remaining steps still run.
                            try {
                                String upgradeQuery = "ALTER TABLE "
                                        + VideoModel.class.getSimpleName()
                                        + " ADD COLUMN is_private INTEGER DEFAULT 0";
                                db.execSQL(upgradeQuery);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            oldVersion++;
                        }
                        // Versions 8 and 9 get the same column and both move to 10.
                        if (oldVersion == 8 || oldVersion == 9) {
                            try {
                                String upgradeQuery = "ALTER TABLE "
                                        + VideoModel.class.getSimpleName()
                                        + " ADD COLUMN file_name_origin TEXT";
                                db.execSQL(upgradeQuery);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            oldVersion = 10;
                        }
                        // This is the last step, so oldVersion is not advanced; existing
                        // downloading rows get downloader_type 3 from the column default.
                        if (oldVersion == 10) {
                            try {
                                String upgradeQuery = "ALTER TABLE "
                                        + DownloadingModel.class.getSimpleName()
                                        + " ADD COLUMN downloader_type TEXT DEFAULT '3'";
                                db.execSQL(upgradeQuery);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

        // Checked before open, since opening may create the file, so mDatabaseExists tells whether
        // a database was already present at launch.
        mDatabaseExists = mDatabaseConnection.checkDatabaseExisted(mContext);
        mDatabaseConnection.open();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the connection opened in initDatabase and drops the download map created in
        // init.
        mDatabaseConnection.close();
        mDownloadMap.clear();
        mDownloadMap = null;
    }

    private void initParse() {
        // Push setup runs only when mFullFeatures is false. Any exception is logged and startup
        // continues without push.
        if (!mFullFeatures) {
            try {
                Parse.initialize(new Parse.Configuration.Builder(mContext)
                        .applicationId(getString(R.string.parse_app_id))
                        .clientKey("")
                        .addNetworkInterceptor(new ParseLogInterceptor())
                        .server("https://push-backend.example/parse/")
                        .build()
                );

                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.put("deviceId", SystemUtils.getDeviceId(this));
                installation.saveInBackground();

                // Subscribes first with a null channel, then to a channel named after the store
                // that installed the app.
                ParsePushUtils.subscribeChannel(null);

                String appStoreName = SystemUtils.getAppStoreName(this,
                        SystemUtils.getPackageInstallerName(this));
                ParsePushUtils.subscribeChannel(appStoreName);

                Logging.writeLog("installerName", appStoreName);

            } catch (Exception ex) {
                Logging.writeErrorLog(TAG, ex.toString());
            }
        }
    }

    private void initData() {
        try {
            JsonHelper jsonHelper = new JsonHelper(mContext);
            String fileName = "more_apps_source/more_apps.json";
            // The app list always loads from its asset. The site list loads from an asset only
            // with full features and is an empty list otherwise. If either load throws, the
            // exception is only printed and the field stays unset.
            mAppList = jsonHelper.mapFileFromAssetToList(fileName, AppItem.class);

            if (mFullFeatures) {
                fileName = "site_source/site_sample.json";
                mSiteList = jsonHelper.mapFileFromAssetToList(fileName, SiteModel.class);
            } else {
                mSiteList = new ArrayList<>();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initFileDownloader() {
        // Downloads connect directly, with no proxy, and stop waiting for a connection after
        // 15,000 ms, that is 15 seconds.
        FileDownloader.init(getApplicationContext(), new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection.Creator(
                        new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000)
                                .proxy(Proxy.NO_PROXY))));
    }

    private void initAPI() {
        // Each base URL field has a token replaced in place: the first three look for khl and the
        // rest for klh. A field that lacks its token stays unchanged.
        DownloadData.API_BASE_URL = DownloadData.API_BASE_URL.replace("khl", "d");
        DownloadData.API_BASE_2_URL = DownloadData.API_BASE_2_URL.replace("khl", "dl-ser-");
        DownloadData.API_BASE_3_URL = DownloadData.API_BASE_3_URL.replace("khl", "dl-ser-3");
        DownloadData.API_BASE_4_URL = DownloadData.API_BASE_4_URL.replace("klh", "dl-ser-4.herokuapp");
        DownloadData.API_BASE_5_URL = DownloadData.API_BASE_5_URL.replace("klh", "dl-ser-5.herokuapp");
        DownloadData.API_BASE_6_URL = DownloadData.API_BASE_6_URL.replace("klh", "dl-ser-6.herokuapp");
        DownloadData.API_BASE_7_URL = DownloadData.API_BASE_7_URL.replace("klh", "dl-ser-7.herokuapp");
        DownloadData.API_BASE_8_URL = DownloadData.API_BASE_8_URL.replace("klh", "dl-ser-8.herokuapp");
        DownloadData.API_BASE_9_URL = DownloadData.API_BASE_9_URL.replace("klh", "dl-ser-9.herokuapp");
        DownloadData.API_BASE_10_URL = DownloadData.API_BASE_10_URL.replace("klh", "dl-ser-10.herokuapp");
        DownloadData.API_BASE_11_URL = DownloadData.API_BASE_11_URL.replace("klh", "dl-ser-11.herokuapp");
        DownloadData.API_BASE_12_URL = DownloadData.API_BASE_12_URL.replace("klh", "dl-ser-12.herokuapp");
        DownloadData.API_BASE_13_URL = DownloadData.API_BASE_13_URL.replace("klh", "dl-ser-13.herokuapp");
        DownloadData.API_BASE_14_URL = DownloadData.API_BASE_14_URL.replace("klh", "dl-ser-14.herokuapp");
        DownloadData.API_BASE_15_URL = DownloadData.API_BASE_15_URL.replace("klh", "dl-ser-15.herokuapp");
        DownloadData.API_BASE_16_URL = DownloadData.API_BASE_16_URL.replace("klh", "dl-ser-16.herokuapp");
        DownloadData.API_BASE_17_URL = DownloadData.API_BASE_17_URL.replace("klh", "dl-ser-17.herokuapp");
        DownloadData.API_BASE_18_URL = DownloadData.API_BASE_18_URL.replace("klh", "dl-ser-18.herokuapp");
        DownloadData.API_BASE_19_URL = DownloadData.API_BASE_19_URL.replace("klh", "dl-ser-19.herokuapp");
        DownloadData.API_BASE_20_URL = DownloadData.API_BASE_20_URL.replace("klh", "dl-ser-20.herokuapp");
    }

    /**
     * Loads a new interstitial for this ad id into mAd1, dropping any earlier one; mContext must
     * already have been set by onCreate.
     */
    public static void loadAdInterstitial1() {
        String adId = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";

        int timeDelay = 10;

        mAd1 = AdmobHelper.loadInterstitial(mContext, adId, timeDelay, null);
    }

    /**
     * Same as loadAdInterstitial1, but for the second ad id and mAd2.
     */
    public static void loadAdInterstitial2() {
        String adId = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";

        int timeDelay = 10;

        mAd2 = AdmobHelper.loadInterstitial(mContext, adId, timeDelay, null);
    }

    /**
     * Same again, for the third ad id and mAd3.
     */
    public static void loadAdInterstitial3() {
        String adId = "YOUR_INTERSTITIAL_AD_UNIT_ID_3";

        int timeDelay = 10;

        mAd3 = AdmobHelper.loadInterstitial(mContext, adId, timeDelay, null);
    }
}
