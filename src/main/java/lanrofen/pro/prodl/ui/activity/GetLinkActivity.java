/*
 * Shows GetLinkFragment full screen for a URL passed in the launching intent under
 * Constant.URL_KEY. onCreate removes the title bar, stretches the window to the whole display,
 * wraps the URL in a new VideoModel and places the fragment in its container. It then requests an
 * interstitial ad 1.5 seconds later. onStart and onStop report the activity's visibility to the
 * analytics manager.
 */
package lanrofen.pro.prodl.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;

import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.ads.StartAppHelper;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.ui.fragment.GetLinkFragment;

public class GetLinkActivity extends AppCompatActivity {
    public static final String TAG = GetLinkActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        GGAnalyticsManager.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GGAnalyticsManager.reportActivityStop(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_link);

        Window window = getWindow();
        // Sizes the window to the full screen in both directions, even if the theme would
        // otherwise size it to its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Load the fragment for the streaming url
        String streamingUrl = this.getIntent().getStringExtra(Constant.URL_KEY);
        // Only the URL is set on the model; if the extra is missing, getStringExtra returns null
        // and the fragment gets a model with a null URL.
        VideoModel video = new VideoModel();
        video.setVideoUrl(streamingUrl);
        GetLinkFragment getLinkFragment = GetLinkFragment.newInstance(video, null);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_link, getLinkFragment)
                .commit();

        // Show ad when open this activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 1500 ms after onCreate, because the Handler is bound to
                // the looper of the thread that created it; the configured interstitial rate is
                // passed to the helper.
                StartAppHelper.showInterstitial(ConfigAds.interstitialRate);
            }
        }, 1500L);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_get_link, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
