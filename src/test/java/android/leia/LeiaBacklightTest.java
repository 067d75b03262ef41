/*
 * Robolectric tests that drive LeiaBacklight through UnityGame's simulated activity and the stub
 * display manager, then check three outputs: the getters, the game messages logged under the
 * "Unity" tag, and the manager's own log. Each test calls start first, which clears the static
 * instance and runs LeiaBacklight.start on a separate thread as Unity would. Lifecycle and focus
 * events go through the kept ActivityController. The last test builds LeiaManagerUtility with no
 * display manager behind it.
 */
package android.leia;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.leia.android.lights.DisplayConfig;
import com.unity3d.player.UnityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeiaBacklightTest {
    /**
     * Kept so tests can pause, resume, stop and change window focus on the activity the backlight
     * is attached to.
     */
    private ActivityController<Activity> unity;

    private LeiaBacklight start(String gameObjectName, boolean switchTo3DAtStart) throws InterruptedException {
        // A second start call leaves an existing instance in place, as the first test shows, so
        // the static is cleared to give each test its own.
        LeiaBacklight.instance = null;
        unity = UnityGame.launch(Activity.class);
        // Runs off the main thread while the main looper idles, so main-thread work that start
        // queues has finished when the instance is read back.
        UnityGame.callFromGameThread(() -> LeiaBacklight.start(gameObjectName, switchTo3DAtStart));
        return LeiaBacklight.instance;
    }

    /**
     * Entries the stub manager logs under its tag for calls it only records, such as onPause or
     * setBacklightTransition.
     */
    private static List<String> displayLog() {
        return UnityGame.log("LeiaDisplayManager");
    }

    @Test
    public void startInThreeDConnectsOnceAndTellsTheGame() throws Exception {
        LeiaBacklight backlight = start("Player", true);
        // This second start, with another name and 2D, must change nothing: the mode stays 3,
        // "Player" gets only one message, and the activity holds only one fragment.
        LeiaBacklight.start("Other", false);

        assertTrue(backlight.isConnected());
        assertEquals(3, backlight.getBacklightMode());
        assertEquals(singletonList("Player.BacklightModeChanged(3D)"), UnityGame.messages());
        assertEquals(1, unity.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void startInTwoDStaysInTwoD() throws Exception {
        LeiaBacklight backlight = start("Player", false);

        assertEquals(2, backlight.getBacklightMode());
        // No message is sent because the stub's mode starts at MODE_2D, and requestBacklightMode
        // returns early without calling listeners when the mode is unchanged.
        assertTrue(UnityGame.messages().isEmpty());
    }

    @Test
    public void modeChangesReachTheGameAndAnyModeButTwoAsksForThreeD() throws Exception {
        LeiaBacklight backlight = start("Player", false);

        // 0 is not 2, so it counts as a 3D request. The mode reads 3 and the game hears "3D".
        backlight.setBacklightMode(0);
        assertEquals(3, backlight.getBacklightMode());
        backlight.setBacklightMode(2);
        assertEquals(2, backlight.getBacklightMode());

        assertEquals(asList("Player.BacklightModeChanged(3D)", "Player.BacklightModeChanged(2D)"),
                UnityGame.messages());
    }

    @Test
    public void pauseForcesTwoDUnheardAndResumeBringsThreeDBack() throws Exception {
        LeiaBacklight backlight = start("Player", true);

        // Pausing drops the mode to 2 but sends the game no 2D message. Resuming restores 3 and
        // repeats the 3D message, so "3D" is logged twice.
        unity.pause();
        assertEquals(2, backlight.getBacklightMode());
        assertEquals(singletonList("Player.BacklightModeChanged(3D)"), UnityGame.messages());
        assertTrue(displayLog().contains("onPause"));

        unity.resume();
        assertEquals(3, backlight.getBacklightMode());
        assertEquals(asList("Player.BacklightModeChanged(3D)", "Player.BacklightModeChanged(3D)"),
                UnityGame.messages());
        assertTrue(displayLog().contains("onResume"));
    }

    @Test
    public void stopAndStartKeepTheModeTheGameWasToldOnce() throws Exception {
        LeiaBacklight backlight = start("Player", true);
        backlight.setBacklightMode(2);

        // A full stop and restart cycle. The game asked for 2D before it, so the mode stays 2 and
        // no message beyond the two earlier ones is sent.
        unity.pause().stop().restart().start().resume();

        assertEquals(2, backlight.getBacklightMode());
        assertEquals(asList("Player.BacklightModeChanged(3D)", "Player.BacklightModeChanged(2D)"),
                UnityGame.messages());
    }

    @Test
    public void windowFocusChangesReachTheManager() throws Exception {
        start("Player", false);

        unity.windowFocusChanged(false);

        assertTrue(displayLog().contains("onWindowFocusedChanged(false)"));
    }

    @Test
    public void delayedSwitchRunsAfterItsDelayUnlessAnotherRequestComesFirst() throws Exception {
        LeiaBacklight backlight = start("Player", false);

        // With a 500 ms delay the mode is still 2 until the main looper clock moves forward 500
        // ms.
        backlight.setBacklightMode(3, 500);
        assertEquals(2, backlight.getBacklightMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, backlight.getBacklightMode());

        backlight.setBacklightMode(2, 500);
        // An immediate request made while a delayed 2D switch is pending cancels it, so after 500
        // ms the mode is still 3.
        backlight.setBacklightMode(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, backlight.getBacklightMode());
    }

    @Test
    public void displayFactsComeFromTheDisplayConfig() throws Exception {
        LeiaBacklight backlight = start("Player", false);
        DisplayConfig config = backlight.getDisplayConfig();

        assertEquals(config.getSystemDisparity(), backlight.getSystemDisparityPixels(), 0f);
        // With the stub's disparity of 8 and view height of 1600, the percent is 8 / 1600 = 0.005,
        // and the pixel value is 8.
        assertEquals((float) config.getSystemDisparity() / config.getViewResolution().y,
                backlight.getSystemDisparityPercent(), 1e-6f);
        assertArrayEquals(new float[] {1f, 0f}, backlight.getRatio(), 0f);
    }

    @Test
    public void xyCalibrationIsReadBackTruncatedTowardZero() throws Exception {
        LeiaBacklight backlight = start("Player", false);

        backlight.setXYCalibration(4, -3, 1);
        // The result is {0, x, y}. The third argument to setXYCalibration does not appear in it.
        assertArrayEquals(new int[] {0, 4, -3}, backlight.getXYCalibration());

        DisplayConfig.XyPair<Float> offset = backlight.getDisplayConfig().getAlignmentOffset();
        // The stub returns the same XyPair object each call, so changing its fields changes what
        // getXYCalibration reads. 2.7 becomes 2 and -2.7 becomes -2, which is an int cast and not
        // floor (floor would give -3).
        offset.x = 2.7f;
        offset.y = -2.7f;
        assertArrayEquals(new int[] {0, 2, -2}, backlight.getXYCalibration());
    }

    @Test
    public void transitionAndSettingsReachTheManager() throws Exception {
        LeiaBacklight backlight = start("Player", false);

        backlight.setBacklightTransition(0.5f, 1f);
        // A settings call with mode 3 switches to 3D and passes its two floats on as a transition.
        backlight.setBacklightSettings(3, 0.25f, 0.75f);

        assertEquals(3, backlight.getBacklightMode());
        assertTrue(displayLog().containsAll(asList(
                "setBacklightTransition(0.5, 1.0)", "setBacklightTransition(0.25, 0.75)")));
    }

    @Test
    public void brightnessIsWrittenAndReadBackAndZeroWhenUnreadable() throws Exception {
        LeiaBacklight backlight = start("Player", false);
        // A non-numeric brightness value must read back as 0 rather than throw.
        Settings.System.putString(unity.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, "bright");
        assertEquals(0, backlight.getBrightnessLevel());

        // The stub manager writes this value to Settings.System as an int, which is why it reads
        // back as 120.
        backlight.setBrightnessLevel(120);

        assertEquals(120, backlight.getBrightnessLevel());
    }

    @Test
    public void withoutDisplayManagerItIsNotConnectedReportsTwoDAndSurvivesItsLifecycle() {
        // Built with null, so there is no display manager. Every call below must return without
        // throwing, and the object reports not connected and mode 2.
        LeiaManagerUtility utility = new LeiaManagerUtility(null);

        assertFalse(utility.isConnected());
        assertEquals(2, utility.getBacklightMode());
        utility.registerBacklightModeListener((mode, reason) -> { });
        utility.onResume();
        utility.onPause();
        utility.setBacklightTransition(0.5f, 1f);
    }
}
