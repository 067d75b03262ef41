// Stand-in for the Leia display service's manager (a device service, not rebuilt here): it keeps
// the mode, listeners, config and brightness it is given, and logs the rest under its tag.
package com.leia.android.lights;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LeiaDisplayManager {
    public enum BacklightMode { MODE_2D, MODE_3D }

    private static final String TAG = "LeiaDisplayManager";
    private final Context context;
    private final DisplayConfig displayConfig = new DisplayConfig();
    private final List<BacklightModeListener> listeners = new ArrayList<>();
    private BacklightMode mode = BacklightMode.MODE_2D;

    LeiaDisplayManager(Context context) {
        this.context = context;
    }

    public String getPlatformVersion() {
        return "1.0";
    }

    public BacklightMode getBacklightMode() {
        return mode;
    }

    public void requestBacklightMode(BacklightMode aMode) {
        if (aMode == mode) {
            return;
        }
        mode = aMode;
        for (BacklightModeListener listener : listeners) {
            listener.onBacklightModeChanged(aMode, BacklightModeChangedReason.REQUESTED);
        }
    }

    public void registerBacklightModeListener(BacklightModeListener listener) {
        listeners.add(listener);
    }

    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    public void setBrightnessLevel(int level) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public void setBacklightTransition(float duration, float seconds) {
        Log.i(TAG, "setBacklightTransition(" + duration + ", " + seconds + ")");
    }

    public void onWindowFocusedChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusedChanged(" + hasFocus + ")");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }
}
