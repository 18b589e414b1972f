/*
 * Drives a car traffic light and a derived pedestrian light in one of three modes, using
 * java.util.Timer threads. setMode saves the mode and starts either the once-a-second normal cycle
 * or a flashing red or yellow blink, stopping the other modes' timers first. The normal cycle
 * counts seconds down and switches the car light when the count runs out; near the end of a phase
 * it may start half-second flashing-green timers. A timer field holds its timer from start until
 * its stop method cancels and clears it, and the pedestrian light reads the flashing fields to go
 * dark. Timer threads publish with postValue, while main-thread callers use setValue.
 */
package com.dalderen.trafficlights.main;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.dalderen.trafficlights.util.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

public final class TrafficLightViewModel extends ViewModel {

    /**
     * Non-null while the matching timer runs. The start methods and the tick skip creating a timer
     * whose field is set, and the pedestrian source reads the two flashing fields.
     */
    private Timer mainTimer;
    private Timer flashingRedTimer;
    private Timer flashingYellowTimer;
    private Timer flashingGreenCarTimer;
    private Timer flashingGreenPedestrianTimer;

    private final MutableLiveData<LightState> carLight = new MutableLiveData<>();
    private final MediatorLiveData<LightState> pedestrianLight = new MediatorLiveData<>();
    /**
     * Countdowns for the normal cycle, null whenever stopMainTimer has run; startCycle and its
     * tick show how each is set.
     */
    private final MutableLiveData<Integer> remainingSeconds = new MutableLiveData<>();
    private final MutableLiveData<Integer> nextChangeSeconds = new MutableLiveData<>();
    /**
     * Blink phases; each flips on every tick of its timer and stays null until the first tick.
     */
    private final MutableLiveData<Boolean> flashingRedState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> flashingYellowState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> flashingGreenCarState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> flashingGreenPedestrianState = new MutableLiveData<>();
    /**
     * Reset to false at each cycle start and light change; the tick sets it true near the end of a
     * red phase when red and yellow show together.
     */
    private MutableLiveData<Boolean> pedestrianRequested = new MutableLiveData<>();

    public TrafficLightViewModel() {
        // The pedestrian light mirrors the car light and is dark while a flashing mode runs.
        pedestrianLight.addSource(carLight, new Observer<LightState>() {
            @Override
            public final void onChanged(LightState light) {
                // Checks the timer fields, not the saved mode. The flashing start methods
                // therefore assign their timer before setting the car light, and setMode stops
                // both flashing timers before the normal cycle sets it.
                if (flashingYellowTimer != null || flashingRedTimer != null) {
                    pedestrianLight.setValue(null);
                    return;
                }
                if (light == LightState.RED) {
                    pedestrianLight.setValue(LightState.GREEN);
                    return;
                }
                pedestrianLight.setValue(LightState.RED);
            }
        });
    }

    // Uses the stored work mode when bit 0 of mask is set, otherwise the given mode.
    public static void setModeDefault(TrafficLightViewModel viewModel, Mode mode, int mask, Object marker) {
        viewModel.setMode((mask & 1) != 0 ? AppPreferences.INSTANCE.getWorkMode() : mode);
    }

    /**
     * Saves the mode before switching. Each flashing mode stops the normal cycle, both
     * flashing-green timers and the other flashing mode, so only one mode's timers run.
     */
    public final void setMode(Mode mode) {
        AppPreferences.INSTANCE.setWorkMode(mode);
        switch (mode) {
            case NORMAL:
                stopFlashingRedTimer();
                stopFlashingYellowTimer();
                // Resumes from the current car light, or RED when none has been set; startCycle
                // ignores the call if a cycle already runs, which keeps its countdown.
                LightState light = carLight.getValue();
                if (light == null) {
                    light = LightState.RED;
                }
                startCycle(light);
                return;
            case FLASHING_RED:
                stopMainTimer();
                stopGreenCarTimer();
                stopGreenPedestrianTimer();
                stopFlashingYellowTimer();
                startFlashingRed();
                return;
            case FLASHING_YELLOW:
                stopMainTimer();
                stopGreenCarTimer();
                stopGreenPedestrianTimer();
                stopFlashingRedTimer();
                startFlashingYellow();
                return;
            default:
                return;
        }
    }

    private void startFlashingRed() {
        // A second call while blinking leaves the running timer alone.
        if (flashingRedTimer != null) {
            return;
        }
        // Ticks at once and then every second; a null state counts as false, so the first post is
        // true and later ones alternate.
        Timer timer = new Timer("flashingRedTimer", false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Boolean current = flashingRedState.getValue();
                if (current == null) {
                    current = false;
                }
                flashingRedState.postValue(!current);
            }
        }, 0, 1000);
        flashingRedTimer = timer;
        carLight.setValue(LightState.RED);
    }

    private void startFlashingYellow() {
        if (flashingYellowTimer != null) {
            return;
        }
        Timer timer = new Timer("flashingYellowTimer", false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Boolean current = flashingYellowState.getValue();
                if (current == null) {
                    current = false;
                }
                flashingYellowState.postValue(!current);
            }
        }, 0, 1000);
        flashingYellowTimer = timer;
        // The car light shows YELLOW_TO_RED while yellow blinks, and the pedestrian source goes
        // dark because the timer is already set.
        carLight.setValue(LightState.YELLOW_TO_RED);
    }

    /**
     * Each stop method tolerates a timer that is already stopped, so this can run in any mode.
     */
    public final void stopAllTimers() {
        stopMainTimer();
        stopFlashingRedTimer();
        stopFlashingYellowTimer();
        stopGreenCarTimer();
        stopGreenPedestrianTimer();
    }

    @Override
    protected void onCleared() {
        stopAllTimers();
    }

    /**
     * Manual override: shows the given light and stops every timer, which also clears both
     * countdowns.
     */
    public final void setLight(LightState light) {
        carLight.setValue(light);
        stopAllTimers();
    }

    public final MutableLiveData<LightState> getLightCar() {
        return carLight;
    }

    public final MediatorLiveData<LightState> getPedestrianLight() {
        return pedestrianLight;
    }

    public final MutableLiveData<Boolean> getPedestrianRequested() {
        return pedestrianRequested;
    }

    public final MutableLiveData<Boolean> getFlashingGreenCarState() {
        return flashingGreenCarState;
    }

    public final MutableLiveData<Boolean> getFlashingGreenPedestrianState() {
        return flashingGreenPedestrianState;
    }

    public final MutableLiveData<Boolean> getFlashingRedState() {
        return flashingRedState;
    }

    public final MutableLiveData<Boolean> getFlashingYellowState() {
        return flashingYellowState;
    }

    public final MutableLiveData<Integer> getRemainingSeconds() {
        return remainingSeconds;
    }

    public final MutableLiveData<Integer> getNextChangeSeconds() {
        return nextChangeSeconds;
    }

    // Runs the normal light cycle, counting down once per second.
    private synchronized void startCycle(LightState startLight) {
        // Returns when a cycle already runs, so repeated NORMAL requests do not reset the
        // countdown.
        if (mainTimer != null) {
            return;
        }
        pedestrianRequested.setValue(false);
        carLight.setValue(startLight);
        remainingSeconds.setValue(startLight.getDuration());
        // Starting on GREEN counts through the following yellow: with GREEN lasting 10 seconds and
        // YELLOW_TO_RED 3, remainingSeconds starts at 10 and nextChangeSeconds at 13.
        nextChangeSeconds.setValue(startLight == LightState.GREEN ? startLight.getDuration() + LightState.YELLOW_TO_RED.getDuration() : startLight.getDuration());
        Timer timer = new Timer("mainTimer", false);
        // Runs on the timer thread, so every update goes through postValue, which the main thread
        // applies later.
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                remainingSeconds.postValue(remainingSeconds.getValue() - 1);
                nextChangeSeconds.postValue(nextChangeSeconds.getValue() - 1);
                // Near zero the light moves on: both flashing-green timers stop, the request
                // resets, and the count restarts at the new light's duration.
                if (remainingSeconds.getValue() < 2) {
                    stopGreenCarTimer();
                    stopGreenPedestrianTimer();
                    pedestrianRequested.postValue(false);
                    LightState nextLight = carLight.getValue().next();
                    // With red and yellow together, the YELLOW_TO_GREEN phase is skipped. Using 10
                    // and 3 as above, nextChangeSeconds becomes 13 in that case and 16 otherwise,
                    // because the else branch adds YELLOW_TO_RED's duration twice.
                    if (nextLight == LightState.YELLOW_TO_GREEN) {
                        if (AppPreferences.INSTANCE.getRedYellowTogether()) {
                            nextLight = LightState.GREEN;
                            nextChangeSeconds.postValue(nextLight.getDuration() + LightState.YELLOW_TO_RED.getDuration());
                        } else {
                            nextChangeSeconds.postValue(LightState.GREEN.getDuration() + LightState.YELLOW_TO_RED.getDuration() * 2);
                        }
                    } else if (nextLight == LightState.RED) {
                        // Entering RED restarts the next-change count at RED's duration; for any
                        // other next light it keeps falling from its current value.
                        nextChangeSeconds.postValue(LightState.RED.getDuration());
                    }
                    remainingSeconds.postValue(nextLight.getDuration());
                    carLight.postValue(nextLight);
                } else {
                    // In the last seconds of RED, with red and yellow together, the first tick to
                    // see no request raises one and ends, skipping the flashing checks for that
                    // second.
                    if (remainingSeconds.getValue() < 4) {
                        if (!pedestrianRequested.getValue()) {
                            if (AppPreferences.INSTANCE.getRedYellowTogether()) {
                                if (carLight.getValue() == LightState.RED) {
                                    pedestrianRequested.postValue(true);
                                    return;
                                }
                            }
                        }
                    }
                    // Below 5 seconds a flashing-green timer may start: the car one on GREEN and
                    // the pedestrian one on RED. Each starts only once per phase, since its field
                    // stays set until the light changes.
                    if (remainingSeconds.getValue() < 5) {
                        if (flashingGreenCarTimer == null) {
                            if (AppPreferences.INSTANCE.getFlashingGreen()) {
                                if (carLight.getValue() == LightState.GREEN) {
                                    Timer greenCarTimer = new Timer("flashingGreenCarTimer", false);
                                    greenCarTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Boolean current = flashingGreenCarState.getValue();
                                            if (current == null) {
                                                // Null counts as true, so the first post is false;
                                                // at 500 ms this blinks twice a second.
                                                current = true;
                                            }
                                            flashingGreenCarState.postValue(!current);
                                        }
                                    }, 0, 500);
                                    flashingGreenCarTimer = greenCarTimer;
                                    // Ends the tick; the pedestrian check below needs RED, which
                                    // the car light is not here.
                                    return;
                                }
                            }
                        }
                        if (flashingGreenPedestrianTimer == null) {
                            if (AppPreferences.INSTANCE.getPedestrianFlashingGreen()) {
                                if (carLight.getValue() == LightState.RED) {
                                    Timer greenPedestrianTimer = new Timer("flashingGreenPedestrianTimer", false);
                                    greenPedestrianTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Boolean current = flashingGreenPedestrianState.getValue();
                                            if (current == null) {
                                                current = true;
                                            }
                                            flashingGreenPedestrianState.postValue(!current);
                                        }
                                    }, 0, 500);
                                    flashingGreenPedestrianTimer = greenPedestrianTimer;
                                }
                            }
                        }
                    }
                }
            }
        };
        // A tick runs whole, and only while its timer is the running one: stopMainTimer takes the
        // same lock, so it neither clears the counters under a tick nor lets one run after it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TrafficLightViewModel.this) {
                    if (mainTimer == timer) {
                        tick.run();
                    }
                }
            }
        }, 0, 1000);
        // startCycle holds the lock until this assignment, so the first tick, due at once, waits
        // and then finds its timer current.
        mainTimer = timer;
    }

    public final void toggleLight(LightState light) {
        // Anything but RED, null included, becomes RED; the automatic cycle then stops as in
        // setLight.
        carLight.setValue(light == LightState.RED ? LightState.GREEN : LightState.RED);
        stopAllTimers();
    }

    /**
     * Reads the preference on each call rather than caching it.
     */
    public final boolean isCarDurationShown() {
        return AppPreferences.INSTANCE.getShowDuration();
    }

    public final boolean isPedestrianDurationShown() {
        return AppPreferences.INSTANCE.getPedestrianShowDuration();
    }

    private synchronized void stopMainTimer() {
        // LiveData.setValue below requires the main thread, so stopMainTimer, stopAllTimers and
        // setMode must be called from it.
        if (mainTimer != null) {
            mainTimer.cancel();
        }
        mainTimer = null;
        // Clearing the counters lets observers tell that no countdown is running. The posts replace
        // a count that a tick posted and the main thread has not handed on yet.
        remainingSeconds.setValue(null);
        nextChangeSeconds.setValue(null);
        remainingSeconds.postValue(null);
        nextChangeSeconds.postValue(null);
    }

    /**
     * Cancel ends future runs. Clearing the field lets startFlashingRed create a new timer and
     * lets the pedestrian source stop treating the light as flashing.
     */
    private void stopFlashingRedTimer() {
        if (flashingRedTimer != null) {
            flashingRedTimer.cancel();
        }
        flashingRedTimer = null;
    }

    private void stopFlashingYellowTimer() {
        if (flashingYellowTimer != null) {
            flashingYellowTimer.cancel();
        }
        flashingYellowTimer = null;
    }

    private void stopGreenCarTimer() {
        if (flashingGreenCarTimer != null) {
            flashingGreenCarTimer.cancel();
        }
        flashingGreenCarTimer = null;
    }

    private void stopGreenPedestrianTimer() {
        if (flashingGreenPedestrianTimer != null) {
            flashingGreenPedestrianTimer.cancel();
        }
        flashingGreenPedestrianTimer = null;
    }
}
