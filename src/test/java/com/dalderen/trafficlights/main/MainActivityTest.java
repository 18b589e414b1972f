/*
 * Drives MainActivity under Robolectric while its timers run in real time. start stores the given
 * settings, launches the activity and fetches the view model and both fragments' bindings; each
 * test then checks the model's LiveData against button colours, backgrounds and texts. The helpers
 * alternate short real sleeps with idling the main looper until a condition holds or a deadline
 * passes. stopTimers ends the model's timers after each test so that they cannot run on into the
 * next one.
 */
package com.dalderen.trafficlights.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.binding.CarControlsBinding;
import com.dalderen.trafficlights.binding.CarControlsBindingImpl;
import com.dalderen.trafficlights.binding.PedestrianControlsBinding;
import com.dalderen.trafficlights.binding.PedestrianControlsBindingImpl;
import com.dalderen.trafficlights.settings.SettingsActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as the launcher starts it. The view model's timers tick in real time, so the
 * tests wait for them and run the main looper meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private TrafficLightViewModel viewModel;
    private CarControlsBinding car;
    private PedestrianControlsBinding pedestrian;

    /** Stores settings as the settings screen does, then starts the launcher activity. */
    private void start(Object... settings) {
        // Written and committed before the activity is built, so its first onResume already reads
        // these values.
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // settings alternates keys and values: ("show_duration", true) stores a boolean and
        // ("work_mode", "FLASHING_YELLOW") a string; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putString((String) settings[i], (String) settings[i + 1]);
            }
        }
        // commit rather than apply, so the values are written synchronously before setup runs.
        editor.commit();
        // setup runs create, start, post-create, resume and visible, so the fragments are added
        // and their views exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        viewModel = ViewModelProviders.of(controller.get()).get(TrafficLightViewModel.class);
        car = DataBindingUtil.getBinding(fragment(R.id.car_container).requireView());
        pedestrian = DataBindingUtil.getBinding(fragment(R.id.pedestrian_container).requireView());
        // Gives the timers' first posts and the bindings' pending rebinds time to reach the views.
        waitMillis(50);
    }

    private Fragment fragment(int containerId) {
        return controller.get().getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Lets the timers run for a while, handing their posts and the rebinds on as they come. */
    private static void waitMillis(long millis) {
        // Measured on the wall clock because the timers tick in real time; advancing only the
        // looper's clock would not make them fire.
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                // Each round sleeps 20 ms and then advances the main looper by the same 20 ms,
                // running whatever was posted; the loop always runs once, so waitMillis(0) still
                // sleeps and idles once.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the condition holds, or fails after the given time. */
    private static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each wait, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitMillis(50);
        }
        // Checked again after the deadline, so a condition that became true during the last wait
        // still passes.
        assertTrue(condition.getAsBoolean());
    }

    private void waitForLight(LightState light, long millis) {
        waitUntil(() -> viewModel.getLightCar().getValue() == light, millis);
    }

    private static int color(Button button) {
        // A background that is no ColorDrawable, null included, counts as 0, so comparing it with
        // a colour fails instead of throwing.
        return button.getBackground() instanceof ColorDrawable ? ((ColorDrawable) button.getBackground()).getColor() : 0;
    }

    @After
    public void stopTimers() {
        if (viewModel != null) {
            viewModel.stopAllTimers();
        }
    }

    @Test
    public void startShowsBothLightsAndAppliesTheStoredWorkMode() {
        // FLASHING_YELLOW is stored before launch, so the mode comes from onResume and not from a
        // setMode call in the test.
        start("work_mode", "FLASHING_YELLOW");

        assertTrue(car instanceof CarControlsBindingImpl);
        assertTrue(pedestrian instanceof PedestrianControlsBindingImpl);
        // In this mode the car light holds YELLOW_TO_RED, the pedestrian light is off, and red and
        // green stay dark.
        assertEquals(LightState.YELLOW_TO_RED, viewModel.getLightCar().getValue());
        assertNull(viewModel.getPedestrianLight().getValue());
        assertEquals(Color.DKGRAY, color(car.redButton));
        assertEquals(Color.DKGRAY, color(car.greenButton));
    }

    @Test
    public void normalCycleMovesToTheNextPhaseAndThePedestrianLightFollows() {
        start();
        // With default settings the cycle begins with car RED and pedestrian GREEN, and the
        // pedestrian light has a background only on its lit button.
        assertEquals(LightState.RED, viewModel.getLightCar().getValue());
        assertEquals(LightState.GREEN, viewModel.getPedestrianLight().getValue());
        assertEquals(Color.RED, color(car.redButton));
        assertNotNull(pedestrian.greenButton.getBackground());
        assertNull(pedestrian.redButton.getBackground());

        // The yellow button stops the cycle at YELLOW_TO_RED; coming back to the front runs it on.
        car.yellowButton.performClick();
        controller.pause().resume();
        assertEquals(LightState.RED, viewModel.getPedestrianLight().getValue());
        assertNotNull(pedestrian.redButton.getBackground());
        assertNull(pedestrian.greenButton.getBackground());
        // Read before waiting; a little over a second later the value must have dropped, which
        // shows the countdown runs.
        int remaining = viewModel.getRemainingSeconds().getValue();
        waitMillis(1100);
        assertTrue(viewModel.getRemainingSeconds().getValue() < remaining);

        // From YELLOW_TO_RED the next phase is RED, and a yellow phase lasts 3 s, so 4000 ms
        // leaves room for it.
        waitForLight(LightState.RED, 4000);
        waitMillis(50);
        assertEquals(LightState.GREEN, viewModel.getPedestrianLight().getValue());
        assertEquals(Color.RED, color(car.redButton));
        assertEquals(Color.DKGRAY, color(car.yellowButton));

        // Closing the screen clears the view model, which stops the cycle.
        controller.pause().stop().destroy();
        assertNull(viewModel.getRemainingSeconds().getValue());
    }

    @Test
    public void carCountdownShowsOnTheYellowButtonOnlyWithShowDuration() {
        start("show_duration", true);
        // The yellow button shows the remaining seconds as formatSeconds writes them.
        assertEquals(String.valueOf(viewModel.getRemainingSeconds().getValue()), car.yellowButton.getText().toString());
        assertNotEquals("", car.yellowButton.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("show_duration", false).commit();
        // Only the resume rebinds the layouts, so the change shows after it and the short wait.
        controller.pause().resume();
        waitMillis(50);
        assertEquals("", car.yellowButton.getText().toString());
    }

    @Test
    public void pedestrianCountdownShowsOnTheButtonThatIsNotLit() {
        start("pedestrian_show_duration", true);

        assertEquals(LightState.GREEN, viewModel.getPedestrianLight().getValue());
        // While the pedestrian light is green, its countdown sits on the red button, the one that
        // is not lit.
        assertEquals(String.valueOf(viewModel.getNextChangeSeconds().getValue()), pedestrian.redButton.getText().toString());
        assertNotEquals("", pedestrian.redButton.getText().toString());
        assertEquals("", pedestrian.greenButton.getText().toString());
    }

    @Test
    public void flashingModesBlinkOneCarLightAndDarkenThePedestrianLight() {
        start();
        viewModel.setMode(Mode.FLASHING_RED);
        waitMillis(100);
        int first = color(car.redButton);
        // Within 1.5 s the red button must change colour, and one of the two colours seen must be
        // red.
        waitUntil(() -> color(car.redButton) != first, 1500);
        assertTrue(first == Color.RED || color(car.redButton) == Color.RED);
        assertNull(viewModel.getPedestrianLight().getValue());
        assertNull(pedestrian.redButton.getBackground());
        assertNull(pedestrian.greenButton.getBackground());

        viewModel.setMode(Mode.FLASHING_YELLOW);
        waitMillis(100);
        int yellow = color(car.yellowButton);
        waitUntil(() -> color(car.yellowButton) != yellow, 1500);
        assertEquals(Color.DKGRAY, color(car.redButton));

        viewModel.setMode(Mode.NORMAL);
        // Returning to NORMAL restarts the countdown and brings the pedestrian light back at once,
        // without a wait.
        assertNotNull(viewModel.getRemainingSeconds().getValue());
        assertEquals(LightState.RED, viewModel.getPedestrianLight().getValue());
    }

    @Test
    public void greenLightsFlashInTheLastSecondsOfTheirPhase() {
        start("pedestrian_flashing_green", true, "flashing_green", true);
        // The pedestrian light is green while the car light is red: it flashes near the end.
        waitUntil(() -> viewModel.getFlashingGreenPedestrianState().getValue() != null, 8000);
        // walk records whether the green button is lit now; the next wait needs it to flip within
        // a second, which shows it flashes.
        boolean walk = pedestrian.greenButton.getBackground() != null;
        waitUntil(() -> walk != (pedestrian.greenButton.getBackground() != null), 1000);

        // The green button fixes the car light at GREEN; the resume that follows runs the cycle on
        // from there.
        car.greenButton.performClick();
        controller.pause().resume();
        waitUntil(() -> viewModel.getFlashingGreenCarState().getValue() != null, 8000);
        int green = color(car.greenButton);
        waitUntil(() -> color(car.greenButton) != green, 1000);
    }

    @Test
    public void pedestrianRequestHidesTheCarCountdownAndRedGoesStraightToGreen() {
        // show_duration is on, so the car countdown shows until a pedestrian request hides it.
        start("red_yellow_together", true, "show_duration", true);
        assertNotEquals("", car.yellowButton.getText().toString());

        // The request may take up to 10 s to come; once it has, GREEN must follow within 4 s.
        waitUntil(() -> Boolean.TRUE.equals(viewModel.getPedestrianRequested().getValue()), 10000);
        assertEquals(LightState.RED, viewModel.getLightCar().getValue());
        assertEquals("", car.yellowButton.getText().toString());

        waitForLight(LightState.GREEN, 4000);
        assertEquals(Boolean.FALSE, viewModel.getPedestrianRequested().getValue());
    }

    @Test
    public void carButtonSetsItsLightAndStopsTheCycle() throws InterruptedException {
        start();
        // A tick posts its count meanwhile; the click comes before the main looper hands it on.
        Thread.sleep(1500);
        car.greenButton.performClick();
        waitMillis(1100);

        assertEquals(LightState.GREEN, viewModel.getLightCar().getValue());
        // The late count from the tick must not bring back the countdown that the click stopped.
        assertNull(viewModel.getRemainingSeconds().getValue());
        assertEquals(Color.GREEN, color(car.greenButton));
        assertEquals(Color.DKGRAY, color(car.redButton));
        assertEquals(LightState.RED, viewModel.getPedestrianLight().getValue());
    }

    @Test
    public void pedestrianButtonsToggleTheLightAndStopTheCycle() {
        start();
        // Clicking pedestrian red sets car GREEN, and clicking pedestrian green later sets car
        // RED, each stopping the cycle.
        pedestrian.redButton.performClick();
        waitMillis(1100);
        assertEquals(LightState.RED, viewModel.getPedestrianLight().getValue());
        assertEquals(LightState.GREEN, viewModel.getLightCar().getValue());
        assertNull(viewModel.getRemainingSeconds().getValue());

        pedestrian.greenButton.performClick();
        waitMillis(50);
        assertEquals(LightState.GREEN, viewModel.getPedestrianLight().getValue());
        assertEquals(LightState.RED, viewModel.getLightCar().getValue());
    }

    @Test
    public void settingsOpenedFromTheMenuApplyOnReturn() {
        start("work_mode", "FLASHING_YELLOW");
        // Robolectric records the started intent instead of launching it, so the settings activity
        // is built from that intent by hand.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertEquals(settings.get().getString(R.string.settings), settings.get().getSupportActionBar().getTitle());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        ((ListPreference) fragment.findPreference("work_mode")).setValue("NORMAL");
        // The click toggles the pedestrian_show_duration preference, which turns on the pedestrian
        // countdown that the last assertion reads.
        fragment.findPreference("pedestrian_show_duration").performClick();
        settings.pause().stop().destroy();

        // restart and resume run onResume, which applies NORMAL and rebinds the layouts with the
        // new setting.
        controller.restart().resume();
        waitMillis(50);
        assertNotNull(viewModel.getRemainingSeconds().getValue());
        assertEquals(LightState.RED, viewModel.getPedestrianLight().getValue());
        // After the mode change the pedestrian light is red, so its countdown sits on the green
        // button.
        assertEquals(String.valueOf(viewModel.getNextChangeSeconds().getValue()), pedestrian.greenButton.getText().toString());
    }
}
