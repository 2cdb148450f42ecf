/*
 * Handles Parse push messages. It logs the payload and ignores it unless it is valid JSON.
 * Otherwise it picks a model by searching the raw text for a key name, saves the raw JSON to an
 * internal file named after that model's class, and may post a notification. The builder and
 * notification manager sit in fields so the SendNotification task can post the notification after
 * it downloads the large icon. super.onReceive is not called, so only this handling runs.
 */
package lanrofen.pro.prodl.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.brivotra.mysdk.helper.FileHelper;
import com.brivotra.mysdk.helper.JsonHelper;
import com.brivotra.mysdk.model.AdConfigItem;
import com.brivotra.mysdk.model.AppNotiItem;
import com.brivotra.mysdk.model.UpgradeAppItem;
import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.DateTimeUtils;
import com.brivotra.mysdk.util.JSONUtils;
import com.brivotra.mysdk.util.SystemUtils;
import com.parse.ParsePushBroadcastReceiver;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.ui.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {

    public static final String TAG = ParseReceiver.class.getSimpleName();
    private JsonHelper mJsonHelper;
    private NotificationManager mNotificationManager;
    /**
     * Read by SendNotification when it finishes, not when it is started.
     */
    private NotificationCompat.Builder mBuilder;

    public ParseReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.writeLog(TAG, intent.getStringExtra(KEY_PUSH_DATA));
        try {
            String pushJson = intent.getStringExtra(KEY_PUSH_DATA);

            mJsonHelper = new JsonHelper(context);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Anything that is not valid JSON is logged above and otherwise dropped.
            if (JSONUtils.isJSONValid(pushJson)) {
                AppNotiItem appNotiItem = null;
                UpgradeAppItem upgradeAppItem = null;
                AdConfigItem adConfigItem = null;

                try {
                    // This is a plain substring test on the whole text, and the order decides: a
                    // payload containing both "forceUpgrade" and "msgType" is read as an upgrade.
                    if (pushJson.contains("forceUpgrade")) {
                        upgradeAppItem = mJsonHelper.mapJsonToObject(pushJson, UpgradeAppItem.class);
                    } else if (pushJson.contains("msgType")) {
                        appNotiItem = mJsonHelper.mapJsonToObject(pushJson, AppNotiItem.class);
                    } else if (pushJson.contains("startAppBanner")) {
                        adConfigItem = mJsonHelper.mapJsonToObject(pushJson, AdConfigItem.class);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (appNotiItem != null) {
                    // Saved before the show-type check, so it is stored even when no notification
                    // is shown.
                    FileHelper.writeInternalFile(context, AppNotiItem.class.getSimpleName(), pushJson);
                    // Only show types 1 and 3 notify; other values are only stored.
                    if (appNotiItem.getShowType() == 1 || appNotiItem.getShowType() == 3) {
                        mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_system_notification)
                                .setContentTitle(appNotiItem.getTitle())
                                .setContentText(Html.fromHtml(appNotiItem.getMsgShort()))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setAutoCancel(true);

                        // Only msgType 1 gets a tap action opening the store page; other types are
                        // simply dismissed on tap.
                        if (appNotiItem.getMsgType() == 1) {
                            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                            resultIntent.setData(Uri.parse(SystemUtils.getAppMarket(appNotiItem.getAppId())));
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, DateTimeUtils.getNotifyId(), resultIntent, 0);
                            mBuilder.setContentIntent(resultPendingIntent);
                        }

                        // With an icon URL, posting waits for the icon download; without one, it
                        // is posted now.
                        if (!TextUtils.isEmpty(appNotiItem.getBitmapSmall())) {
                            new SendNotification(context).execute(appNotiItem.getBitmapSmall());
                        } else {
                            mNotificationManager.notify(DateTimeUtils.getNotifyId(), mBuilder.build());
                        }
                    }
                } else if (upgradeAppItem != null) {
                    FileHelper.writeInternalFile(context, UpgradeAppItem.class.getSimpleName(), pushJson);
                    // For this app's id the version must exceed 105, so 105 itself is stored but
                    // not shown; any other app id passes.
                    if ((upgradeAppItem.getAppId().equals("lanrofen.pro.prodl")
                            && upgradeAppItem.getVersion() > 105)
                            || !upgradeAppItem.getAppId().equals("lanrofen.pro.prodl")) {
                        if (upgradeAppItem.getShowType() == 1 || upgradeAppItem.getShowType() == 3) {
                            mBuilder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_app_notification)
                                    .setContentTitle(upgradeAppItem.getTitle())
                                    .setContentText(Html.fromHtml(upgradeAppItem.getMsgShort()))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setAutoCancel(true);

                            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                            resultIntent.setData(Uri.parse(SystemUtils.getAppMarket(upgradeAppItem.getAppId())));
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, DateTimeUtils.getNotifyId(), resultIntent, 0);
                            mBuilder.setContentIntent(resultPendingIntent);

                            // Other apps' upgrades fetch an icon first; this app's upgrade is
                            // posted at once.
                            if (!upgradeAppItem.getAppId().equals("lanrofen.pro.prodl")) {
                                new SendNotification(context).execute(upgradeAppItem.getBitmapSmall());
                            } else {
                                mNotificationManager.notify(DateTimeUtils.getNotifyId(), mBuilder.build());
                            }
                        }
                    }
                } else if (adConfigItem != null) {
                    FileHelper.writeInternalFile(context, AdConfigItem.class.getSimpleName(), pushJson);
                } else { //push default
                    // The default payload must have a string "alert"; a missing or non-string
                    // value throws and is caught at the end.
                    String alert = (String) new JSONObject(pushJson).get("alert");
                    mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_app_notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(Html.fromHtml(alert))
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setAutoCancel(true);

                    Intent newIntent = new Intent(context, MainActivity.class);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, newIntent, 0);
                    mBuilder.setContentIntent(resultPendingIntent);

                    mNotificationManager.notify(DateTimeUtils.getNotifyId(), mBuilder.build());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * doInBackground runs off the main thread, and onPostExecute then posts on the main thread.
     */
    private class SendNotification extends AsyncTask<String, Void, Bitmap> {
        Context mContext;

        public SendNotification(Context context) {
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Only the first argument is used.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream in = connection.getInputStream();

                    // decodeStream returns null for data it cannot decode; decoding finishes
                    // before the finally block runs.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closes the stream and lets the socket go, on success or error.
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                Logging.writeErrorLog(ParseReceiver.TAG, e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Logging.writeErrorLog(ParseReceiver.TAG, e.getMessage());
                e.printStackTrace();
            }

            // The null result still reaches onPostExecute, which posts the notification without a
            // large icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                Logging.writeLog(TAG, "onPostExecute");
                mBuilder.setLargeIcon(result);
                Notification notification = mBuilder.build();
                mNotificationManager.notify(DateTimeUtils.getNotifyId(), notification);
            } catch (Exception e) {
                Logging.writeErrorLog(TAG, e.getMessage());
                e.printStackTrace();
            }

        }
    }
}
