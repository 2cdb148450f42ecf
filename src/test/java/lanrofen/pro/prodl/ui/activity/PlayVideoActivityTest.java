/*
 * Launches PlayVideoActivity with a file URI intent through Robolectric's ActivityController and
 * reads the VideoView's state from its shadow. The steps run in a set order: the position is set,
 * the activity pauses, the position is changed while paused, and resume must bring back the
 * earlier value. The rotate button then requests landscape, and a landscape configuration change
 * must keep the same activity instance with the position unchanged.
 */
package lanrofen.pro.prodl.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import lanrofen.pro.prodl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intent's video plays, its position survives a pause, and the rotate button flips the
 * orientation without recreating the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Test
    public void playsKeepsPositionAndRotates() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Movies/clip.mp4"))
                .setClassName("lanrofen.pro.prodl", PlayVideoActivity.class.getName());
        // setup() runs create, start and resume, so the shadow already reports START before the
        // test touches the player.
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.video_player_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("file:///sdcard/Movies/clip.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Played to 42 s, paused; the player is reset meanwhile; resuming goes back to 42 s.
        video.seekTo(42_000);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        // Seeking to 0 while paused clears the player's position, so the 42000 ms read after
        // resume can only come from what the activity kept at pause.
        video.seekTo(0);
        controller.resume();
        assertEquals(42_000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        activity.findViewById(R.id.image_button_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric reuses the instance only when the activity declares that it handles this
        // configuration change; otherwise the controller recreates it and assertSame fails.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertEquals(42_000, video.getCurrentPosition());
        // The button toggles, so a second tap on the same instance asks for portrait again.
        activity.findViewById(R.id.image_button_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
