/*
 * Screen that shows HistoryFragment below an action bar with an Up button. onCreate sets the
 * layout, looks up the two banner views and then builds the fragment and the action bar through
 * initComponent. Pressing Up finishes this screen and returns to its declared parent activity;
 * every other menu item goes to the default handling.
 */
package lanrofen.pro.prodl.ui.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.StartAppHelper;
import com.startapp.android.publish.banner.Banner;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.ui.fragment.HistoryFragment;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Banner views taken from the layout in onCreate; initBanner loads ads into them, so it only
     * works after those lookups.
     */
    private AdView mAdmobBanner;
    private Banner mStartAppBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Set up banner ad
        mAdmobBanner = (AdView) findViewById(R.id.admob_banner);
        mStartAppBanner = (Banner) findViewById(R.id.adView);
        setupAds(savedInstanceState);

        // Init component
        initComponent();

    }

    private void setupAds(Bundle savedInstanceState){
    }

    private void initBanner(){
        AdmobHelper.showBanner(mAdmobBanner);
        StartAppHelper.showBanner(mStartAppBanner);
    }

    ///
    /// ALL ABOUT INIT COMPONENT
    ///

    private void initComponent(){
        // Init fragment
        initFragment();

        // Init action bar
        initActionBar();
    }

    private void initFragment(){
        // Runs on every onCreate, including after recreation, and replace swaps out any fragment
        // already in the container, so a restored fragment is replaced by a new one.
        HistoryFragment fragment = HistoryFragment.newInstance(null, null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * getSupportActionBar returns null when the theme has no action bar, so both calls below
     * depend on the activity's theme providing one.
     */
    private void initActionBar(){
        // Init action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishes this activity and goes back to the parent activity declared for it in
                // the manifest.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
