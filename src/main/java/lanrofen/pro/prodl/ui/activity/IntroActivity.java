/*
 * Runs an onboarding slideshow built on the AppIntro base class: a welcome fragment followed by
 * eight slides, each with a title, a description, a screenshot and the same primary-alpha
 * background colour. The base class calls init to build the slides. Skip and Done both just finish
 * the activity, which returns to whatever screen launched it. onStart and onStop report visibility
 * to the analytics manager. Two private helpers are also defined: showIntro reads and clears a
 * first-launch flag in the app's private preferences, and startMain opens MainActivity and closes
 * this screen.
 */
package lanrofen.pro.prodl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.brivotra.mysdk.ConstantSDK;
import com.brivotra.mysdk.util.SystemUtils;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.ui.fragment.WelcomeFragment;

public class IntroActivity extends AppIntro{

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
    public void init(Bundle savedInstanceState) {
        // Slides appear in the order of the addSlide calls, so the welcome page always comes first
        // and step eight last.
        addSlide(WelcomeFragment.newInstance(null, null));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_one_title), getString(R.string.step_one_des), R.drawable.screen_1a, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_two_title), getString(R.string.step_two_des), R.drawable.screen_4a, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_three_title), getString(R.string.step_three_des), R.drawable.screen_5a, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_four_title), getString(R.string.step_four_des), R.drawable.screen_5b, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_five_title), getString(R.string.step_five_des), R.drawable.screen_6a, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_six_title), getString(R.string.step_six_des), R.drawable.screen_3, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_seven_title), getString(R.string.step_seven_des), R.drawable.screen_11_guide, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.step_eight_title), getString(R.string.step_eight_des), R.drawable.screen_12_guide, SystemUtils.getColor(this, R.color.colorPrimary_alpha)));
        showDoneButton(true);
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed() {
        // Skipping does not open MainActivity; finishing simply returns to the previous activity
        // on the back stack.
        finish();
    }

    @Override
    public void onDonePressed() {
        finish();
    }

    private void startMain(){
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        // Finishing after startActivity keeps the intro off the back stack, so pressing Back in
        // MainActivity does not return here.
        finish();
    }

    /**
     * Returns true only on the first call for a given preferences file: the flag is missing and
     * defaults to true, false is written and true is returned; every later call reads false and
     * returns false.
     */
    private boolean showIntro(){

        boolean showIntro = true;
        boolean isFirstLaunch;
        SharedPreferences settings = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        isFirstLaunch = settings.getBoolean(ConstantSDK.IS_FIRST_LAUNCH, true);

        if (isFirstLaunch){
            isFirstLaunch = false;
            // commit writes synchronously, so the cleared flag is stored before the method
            // returns; it is cleared as soon as it is read, whether or not the intro is then
            // shown.
            settings.edit().putBoolean(ConstantSDK.IS_FIRST_LAUNCH, isFirstLaunch).commit();
        } else {
            showIntro = false;
        }

        return showIntro;
    }


}
