/*
 * Plays the video whose URI comes in the launching intent's data, with a media controller and a
 * rotate button that switches between portrait and landscape. getInit, called from onCreate, wires
 * up the views, starts playback and hides the buffering spinner once the player is prepared; any
 * exception raised there is logged and shown as a toast. onPause saves the playback position and
 * onResume seeks back to it and restarts, so playback continues when the screen returns.
 * mOrientation is refreshed on resume and on configuration changes, and onClick uses it to decide
 * which way the rotate button turns the screen.
 */
package lanrofen.pro.prodl.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brivotra.mysdk.helper.ToastHelper;
import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;

public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String TAG = PlayVideoActivity.class.getSimpleName();

    private String mVideoPath;
    private VideoView mVideoView;
    private MediaController mMediaController;
    private ImageButton mImageButtonRotate;
    /**
     * Playback position in milliseconds saved in onPause; it starts at 0, so the first onResume
     * plays from the beginning.
     */
    private int mStopPosition;
    private DisplayMetrics mDisplayMetrics;
    private ProgressBar mProgressBarBuffering;
    /**
     * Last Configuration orientation read by setOrientation; onClick uses it to choose the
     * opposite orientation.
     */
    private int mOrientation;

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

        // Set up basic info
        getInit();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_play_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Get basic init data
     */
    public void getInit(){
        setContentView(R.layout.activity_play_video);

        try {
            // Get data on intent
            Intent intent = getIntent();
            Uri videoUri = intent.getData();
            Logging.writeLog(TAG, "" + videoUri);

            // Init data
            mVideoView = (VideoView) findViewById(R.id.video_player_view);
            mProgressBarBuffering = (ProgressBar) findViewById(R.id.progress_bar_buffering);
            mImageButtonRotate = (ImageButton) findViewById(R.id.image_button_rotate);
            mImageButtonRotate.setOnClickListener(this);

            // Init media controller; the rotate button follows its visibility
            mMediaController = new MediaController(this){
                @Override
                public void show(){
                    // An IllegalStateException from the base show or hide is caught and printed,
                    // so the rotate button still follows the controller's visibility.
                    try {
                        super.show();
                    } catch (IllegalStateException ex){
                        ex.printStackTrace();
                    }
                    mImageButtonRotate.setVisibility(View.VISIBLE);
                }

                @Override
                public void hide(){
                    try {
                        super.hide();
                    } catch (IllegalStateException ex){
                        ex.printStackTrace();
                    }
                    mImageButtonRotate.setVisibility(View.GONE);
                }
            };

            // This function will scale the video to fit device
            mDisplayMetrics = new DisplayMetrics();
            // The display size in pixels becomes the view's minimum width and height, so the
            // player is not laid out smaller than the screen measured here.
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            int height = mDisplayMetrics.heightPixels;
            int width = mDisplayMetrics.widthPixels;
            mVideoView.setMinimumWidth(width);
            mVideoView.setMinimumHeight(height);

            // Play video
            mVideoView.setMediaController(mMediaController); //setting the media controller
            mVideoView.setVideoURI(videoUri);
            // Called before the player is prepared; VideoView records the request and begins
            // playing once preparation finishes.
            mVideoView.start();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The spinner stays visible from launch until the first prepare; the check
                    // skips a change when it is already gone.
                    if (mProgressBarBuffering.getVisibility() != View.GONE){
                        mProgressBarBuffering.setVisibility(View.GONE);
                    }
                }
            });
            // Shows the controls at launch, and through the override above, the rotate button too.
            mMediaController.show();
        } catch (Exception ex){
            Logging.writeErrorLog(TAG, ex.getMessage());
            // Any failure during setup ends here, and the activity stays open showing the error
            // toast.
            ToastHelper.show(this, getString(R.string.playing_video_error));
        }

    }

    @Override
    public void onResume(){
        // Orientation is read on every resume, including the first, so the rotate button starts
        // with the right direction.
        super.onResume();

        // Set up orientation
        setOrientation();

        // Replay video after player stop
        mVideoView.seekTo(mStopPosition);
        Logging.writeLog(TAG, "" + mStopPosition);
        // On first launch mStopPosition is 0, so this seeks to the start and calls start again on
        // the freshly loaded video.
        mVideoView.start();

    }

    @Override
    public void onPause(){
        // The position must be read before pausing; for example, leaving at 42 seconds stores
        // 42000, which onResume seeks back to.
        super.onPause();
        // Stop video at position
        mStopPosition = mVideoView.getCurrentPosition();
        Logging.writeLog(TAG, "" + mStopPosition);
        mVideoView.pause();

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_button_rotate:
                // For example, in landscape a tap requests portrait; mOrientation itself changes
                // later, in onConfigurationChanged or onResume. Any other value, such as
                // ORIENTATION_UNDEFINED, matches no case, so the tap does nothing.
                switch (mOrientation){
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // Analytics tracking
                        GGAnalyticsManager.getInstance(this).trackEvent(
                                GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(),
                                "[Playing] rotate to portrait");

                        // Set orientation to portrait
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        // Analytics tracking
                        GGAnalyticsManager.getInstance(this).trackEvent(
                                GGAnalyticsManager.AnalyticsCategory.ACTION.getValue(),
                                "[Playing] rotate to landscape");

                        // Set orientation to landscape
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Keep track of the current orientation
        super.onConfigurationChanged(newConfig);
        // This callback only arrives when the activity handles the change itself; otherwise
        // rotation recreates the activity and onResume refreshes mOrientation.
        setOrientation();

    }

    private void setOrientation(){
        // Reads the orientation the resources are currently using, not the one last requested with
        // setRequestedOrientation.
        mOrientation = this.getResources().getConfiguration().orientation;
    }
}
