/*
 * Drives HomeActivity under Robolectric as a user would: launch resolves the manifest's launcher
 * activity and runs it through resume, drag feeds real touch events to a seek bar, and clicks go
 * to buttons, menu items and dialog actions. Results are read from the shadows: prefs, the music
 * stream volume, the queues of started and stopped services and activities, the latest dialog and
 * the vibrator. setUp clears prefs before each test. The shadow queues hand out entries in order,
 * so tests clear them or consume each entry before checking the next.
 */
package zalvator.raisehighvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The store address has no scheme, so each assertion can add the scheme that the link under
     * test uses.
     */
    private static final String STORE_PAGE = "play.google.com/store/apps/details?id=zalvator.raisehighvolume";
    private static final String SERVICE = VolumeEnhanceService.class.getName();

    private Application app;
    private PrefUtil prefs;
    private AudioManager audio;

    /**
     * Starts the activity that the manifest names as the launcher, with the launcher's intent.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<HomeActivity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is only known at runtime, hence the unchecked cast below; a launcher that is
        // not a HomeActivity fails with ClassCastException only where get() is used as one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the window visible, so
        // onResume's work is done when this returns.
        return (ActivityController<HomeActivity>) Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * A finger put down on the slider at the given percent of its track and lifted there.
     */
    private static void drag(View slider, int percent) {
        // Maps the percent onto the track between the side paddings: with width 500 and paddings
        // of 20, 46 gives 20 + 460 * 46 / 100 = 231.6.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * percent / 100f;
        // A press, a move and a lift at the same point, so the seek bar tracks a whole touch there
        // and the listener's onStart and onStop both run.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Times and meta state are 0; y at half the height keeps the touch on the bar.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
        }
    }

    private String startedService() {
        // Takes the next entry from the shadow's queue of started services, so each call uses up
        // one start.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    /**
     * A browser that handles web links, and nothing that handles market: links.
     */
    private void onlyBrowserInstalled() {
        // From here on, startActivity throws ActivityNotFoundException for an intent that no
        // registered activity resolves, which is what makes market: links fail.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The DEFAULT category is required for an implicit startActivity to match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private String nextStartedLink() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PrefUtil.getInstance(app);
        // Clearing first makes each test start with no saved boost, volume or service flag.
        prefs.clear();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void startShowsSavedBoostAndSystemVolumeAndStartsService() throws Exception {
        // Both values are set before launch, so onCreate and onResume read them.
        prefs.putInt("boost", 30);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        HomeActivity activity = launch().get();

        assertEquals(30, ((CustomSeekBar) activity.findViewById(R.id.skBoost)).getProgress());
        CustomSeekBar volumeSlider = activity.findViewById(R.id.skVolume);
        // 7 of 15 steps is 46.7 percent, which the slider shows truncated as 46.
        assertEquals(46, volumeSlider.getProgress());
        assertEquals("46%", volumeSlider.hint);
        assertEquals(SERVICE, startedService());
        assertTrue(prefs.getBoolean("service", false));
        // onResume's sync with the system volume sends the saved boost on, not 0.
        assertEquals(30, prefs.getInt("boost", 0));
        // Resume sends 46 back to setVolume: 46 * 15 / 100 = 6.9 rounds to 7, so the round trip
        // keeps the system volume.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeSliderSetsNearestMusicStep() throws Exception {
        CustomSeekBar volumeSlider = launch().get().findViewById(R.id.skVolume);
        drag(volumeSlider, 46);

        assertEquals(46, prefs.getInt("volume", 0));
        assertEquals("46%", volumeSlider.hint);
        // 46 % of 15 steps is 6.9: the nearest step is 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void boostSliderBoostsStartsServiceAndWarnsWhenLoud() throws Exception {
        HomeActivity activity = launch().get();
        // Robolectric does not run the services that the activity starts, so the service is
        // created here by hand to give the static enhancer a value for the gain check.
        var service = Robolectric.buildService(VolumeEnhanceService.class).create();
        CustomSeekBar boostSlider = activity.findViewById(R.id.skBoost);
        Button button = activity.findViewById(R.id.btnStartService);

        drag(boostSlider, 30);
        assertEquals(30, prefs.getInt("boost", 0));
        assertEquals("30%", boostSlider.hint);
        // The vibrator shadow records the length of the last vibration.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // 30 percent times 20 millibels is 600.
        assertEquals(600, VolumeEnhanceService.enhancer.getTargetGain(), 0.01);
        // At 30 percent no warning dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        button.performClick();
        // Drops the starts queued so far, so the check below sees the one that the 50 percent drag
        // causes.
        shadowOf(app).clearStartedServices();
        drag(boostSlider, 50);
        assertEquals("Stop", button.getText().toString());
        assertEquals(SERVICE, startedService());
        assertTrue(prefs.getBoolean("service", false));
        // At 50 percent a warning shows; back or an outside tap can't dismiss it, only its ok
        // action.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(warning).isCancelable());
        warning.findViewById(R.id.ok_action).performClick();
        assertFalse(warning.isShowing());
        // The static enhancer outlives the test; destroy releases it and sets it back to null.
        service.destroy();
    }

    @Test
    public void buttonStopsAndStartsServiceAndOffersToClose() throws Exception {
        HomeActivity activity = launch().get();
        Button button = activity.findViewById(R.id.btnStartService);
        // Drops the start from launch, so the later check sees only the button's.
        shadowOf(app).clearStartedServices();
        var running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VolumeEnhanceService.class);
        var manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes the shadow ActivityManager list the service as running, so
        // Util.checkServiceRunning returns true and the click takes the stop path.
        shadowOf(manager).setServices(Collections.singletonList(running));

        button.performClick();
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Start", button.getText().toString());
        // With the service stopped, the button text takes the accent colour.
        assertEquals(activity.getResources().getColor(R.color.colorAccent), button.getCurrentTextColor());
        assertFalse(prefs.getBoolean("service", true));
        AlertDialog closeDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(closeDialog).isCancelable());
        // Cancel closes the dialog without finishing the activity.
        closeDialog.findViewById(R.id.cancel_action).performClick();
        assertFalse(closeDialog.isShowing());
        assertFalse(activity.isFinishing());

        // An empty list makes checkServiceRunning false, so the next click starts the service.
        shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        button.performClick();
        assertEquals(SERVICE, startedService());
        assertEquals("Stop", button.getText().toString());
        assertTrue(prefs.getBoolean("service", false));
    }

    @Test
    public void tapBarMenuOpensClosesAndActs() throws Exception {
        HomeActivity activity = launch().get();
        View menu = activity.findViewById(R.id.tapBarMenu);
        View music = activity.findViewById(R.id.imgMusic);
        // imgMusic sits after the menu's first child, so a closed CustomMenu hides it.
        assertEquals(View.GONE, music.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, music.getVisibility());
        menu.performClick();
        assertEquals(View.GONE, music.getVisibility());

        // performClick runs the listener even on a GONE view, so the actions are tested without
        // reopening the menu.
        music.performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(R.id.imgShare).performClick();
        // The share text is wrapped: the started intent carries it in EXTRA_INTENT, as a chooser
        // does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shareSection) + "\n\nhttps://" + STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.imgRate).performClick();
        // Without activity checks, the market: link is recorded as it is.
        assertEquals("market://details?id=zalvator.raisehighvolume", nextStartedLink());

        onlyBrowserInstalled();
        // The music player intent now has no handler, so nothing is recorded for it; the first
        // started activity is the rate link's http fallback, and after it the queue is empty.
        music.performClick();
        activity.findViewById(R.id.imgRate).performClick();
        assertEquals("http://" + STORE_PAGE, nextStartedLink());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.imgClose).performClick();
        // The close dialog's ok action finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensStorePrivacyAndCloses() throws Exception {
        HomeActivity activity = launch().get();

        // The publisher page follows the same pattern: the market: search link first, then the
        // https page once only a browser resolves links.
        shadowOf(activity).clickMenuItem(R.id.menu_moreApp);
        assertEquals("market://search?q=pub:ExamplePublisher", nextStartedLink());
        onlyBrowserInstalled();
        shadowOf(activity).clickMenuItem(R.id.menu_moreApp);
        assertEquals("https://play.google.com/store/apps/developer?id=ExamplePublisher", nextStartedLink());

        // Both buttons dismiss the privacy dialog, which is reopened for each one.
        for (int buttonId : new int[] {R.id.btnCancel, R.id.btnAgree}) {
            shadowOf(activity).clickMenuItem(R.id.menu_privacy);
            AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Privacy Policy", shadowOf(privacy).getTitle().toString());
            assertEquals(activity.getString(R.string.privacy), ((TextView) privacy.findViewById(R.id.textmsg)).getText().toString());
            privacy.findViewById(buttonId).performClick();
            assertFalse(privacy.isShowing());
        }

        shadowOf(activity).clickMenuItem(R.id.menu_closeApp);
        assertTrue(activity.isFinishing());
    }
}
