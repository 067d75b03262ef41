/*
 * Attaches a headless fragment to the Unity activity so Unity code can drive the backlight and
 * hear about mode changes. start() creates one static instance, adds it, and waits up to a second
 * for onStart to finish its setup. onStart builds the LeiaManagerUtility wrapper, passes on the
 * 3D-at-start flag, and registers two listeners: one forwards backlight mode changes to a Unity
 * game object, the other forwards window focus changes. onPause saves the current mode and drops
 * to 2D, and onResume brings 3D back if it was active; most other public methods hand straight off
 * to the wrapper.
 */
package android.leia;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.leia.android.lights.BacklightModeChangedReason;
import com.leia.android.lights.BacklightModeListener;
import com.leia.android.lights.DisplayConfig;
import com.leia.android.lights.LeiaDisplayManager;
import com.unity3d.player.UnityPlayer;

public class LeiaBacklight extends Fragment {
    public static final String TAG = "LeiaBacklight";

    /**
     * Set by the first start() call only; later calls, even with another game object name, leave
     * it and its name unchanged.
     */
    public static LeiaBacklight instance = null;
    /**
     * Held here until onStart, which copies it into the wrapper's static field before calling
     * startup().
     */
    private static boolean mSwitchTo3DAtStart;
    String gameObjectName;

    /**
     * Becomes true in onStart; start() polls it to know setup has run.
     */
    private boolean mInitialized;
    private LeiaManagerUtility mLeiaManagerUtility;
    /**
     * Last mode the listener accepted while not paused; MODE_2D until the first report arrives.
     */
    private LeiaDisplayManager.BacklightMode mBacklightMode = LeiaDisplayManager.BacklightMode.MODE_2D;
    /**
     * While true the listener drops mode reports, including any caused by the 2D request onPause
     * makes, so neither this field nor Unity sees them.
     */
    private boolean mIsAppPaused = false;
    /**
     * Parsed from the platform version string only when the manager was acquired; stays 0
     * otherwise.
     */
    private float mDisplayVersion = 0f;

    /**
     * commit() only schedules the transaction, so the loop below spins on mInitialized; it returns
     * after the timeout even if onStart has not run yet.
     */
    public static void start(String gameObjectName, boolean aSwitchTo3DAtStart) {
        Log.i(TAG, "start, " + gameObjectName);
        if(instance == null) {
            instance = new LeiaBacklight();
            instance.gameObjectName = gameObjectName;
            mSwitchTo3DAtStart = aSwitchTo3DAtStart;
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
            // define timeout
            long now = System.currentTimeMillis();
            // For example, if now is T the loop stops at T + 1000 ms at the latest.
            long loopUntil = now + 1000;
            while (!instance.mInitialized && now < loopUntil) {
                now = System.currentTimeMillis();
            } // busy-wait while the fragment initializes, up to the timeout
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view gives the fragment no UI of its own.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set up once: a later start of the same fragment keeps its manager and listeners.
        if (mLeiaManagerUtility != null) {
            return;
        }

        mLeiaManagerUtility = new LeiaManagerUtility(this.getContext());

        // Setting this first lets start()'s wait end as soon as the wrapper exists; retaining the
        // instance keeps the wrapper across activity recreation, where the early return above then
        // applies.
        mInitialized = true;
        //retain this fragment
        setRetainInstance(true);

        if (mLeiaManagerUtility.isConnected()) {
            // A version string that is not a plain number makes parseFloat throw here.
            mDisplayVersion = Float.parseFloat(mLeiaManagerUtility.leiaDisplayManager.getPlatformVersion());
        }

        mLeiaManagerUtility.registerBacklightModeListener(new BacklightModeListener() {
            @Override
            public void onBacklightModeChanged(final LeiaDisplayManager.BacklightMode mode, BacklightModeChangedReason reason) {
                if (!mIsAppPaused) {
                    mBacklightMode = mode;
                    if (mode == LeiaDisplayManager.BacklightMode.MODE_2D) {
                        // Unity gets "2D" only for MODE_2D and "3D" for any other mode, sent to the
                        // game object that start() was given.
                        sendUnityMessage(gameObjectName, "BacklightModeChanged", "2D");
                    } else {
                        sendUnityMessage(gameObjectName, "BacklightModeChanged", "3D");
                    }
                }
            }
        });
        // The target is a static field shared by every LeiaManagerUtility, and startup() reads it
        // right below.
        LeiaManagerUtility.mSwitchTo3DAtStart = mSwitchTo3DAtStart;
        mLeiaManagerUtility.startup();

        // Needs a view that currently has focus in the Unity activity; its ViewTreeObserver is
        // used only to hear focus changes.
        View view = UnityPlayer.currentActivity.getCurrentFocus();
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // Focus changes are passed on only when the display manager was acquired.
                if (mLeiaManagerUtility.isConnected()) {
                    mLeiaManagerUtility.leiaDisplayManager.onWindowFocusedChanged(hasFocus);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the 3D request below, so reports it triggers are stored and sent to Unity
        // again.
        mIsAppPaused = false;

        mLeiaManagerUtility.onResume();
        // lastBacklightMode stays null until the first onPause, so the first resume requests
        // nothing.
        if (lastBacklightMode == LeiaDisplayManager.BacklightMode.MODE_3D) {
            setBacklight3D();
        }
    }

    /**
     * Mode saved by onPause; null before the first pause.
     */
    private LeiaDisplayManager.BacklightMode lastBacklightMode;
    @Override
    public void onPause() {
        // Saved before the pause flag and the 2D request, so it holds the mode shown just before
        // pausing.
        lastBacklightMode = mBacklightMode;
        mIsAppPaused = true;

        super.onPause();
        // The display goes to 2D while in the background; mBacklightMode keeps its earlier value
        // because the listener now ignores reports.
        setBacklight2D();
        mLeiaManagerUtility.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isConnected(){
        return mLeiaManagerUtility.isConnected();
    }

    /**
     * Gives 2 or 3 as mapped by the wrapper.
     */
    public int getBacklightMode() {

        return mLeiaManagerUtility.getBacklightMode();
    }

    public float getSystemDisparityPercent() {
        return mLeiaManagerUtility.getSystemDisparityPercent();
    }

    public float getSystemDisparityPixels() {
        return mLeiaManagerUtility.getSystemDisparityPixels();
    }


    /**
     * Only 2 means 2D; any other value, such as 0 or 3, requests 3D.
     */
    public void setBacklightMode(int aMode) {

        if (aMode == 2){
            mLeiaManagerUtility.setBacklight2D();
        }
        else {
            mLeiaManagerUtility.setBacklight3D();
        }
    }

    /**
     * aDelay is in milliseconds; the wrapper drops the request if another mode request arrives
     * first.
     */
    public void setBacklightMode(int aMode, int aDelay) {

        mLeiaManagerUtility.setBacklightMode(aMode, aDelay);
    }

    private void setBacklight2D() {
        mLeiaManagerUtility.setBacklight2D();
    }
    private void setBacklight3D() {
        mLeiaManagerUtility.setBacklight3D();
    }

    public float[] getRatio() {

        return mLeiaManagerUtility.getRatio();
    }
    public void setBacklightSettings(int aMode, float aSwitch, float aBlend) {
        mLeiaManagerUtility.setBacklightSettings(aMode, aSwitch, aBlend);
    }
    public DisplayConfig getDisplayConfig(){
        return mLeiaManagerUtility.getDisplayConfig();
    }

    public void setBacklightTransition(float aDuration, float aSeconds) {

        mLeiaManagerUtility.setBacklightTransition(aDuration, aSeconds);
    }

    /**
     * Reads the system brightness setting straight from Settings; any failure, such as no attached
     * activity, is logged and 0 is returned.
     */
    public int getBrightnessLevel() {
        int level = 0;
            try{
                level = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                Log.e(TAG, "getBrightnessLevel Failed");
            }
        return level;
    }

    public void setBrightnessLevel(int aLevel) {

        mLeiaManagerUtility.setBrightnessLevel(aLevel);
    }

    public void setXYCalibration(int aShiftX, int aShiftY, int aShiftS) {
        mLeiaManagerUtility.setXYCalibration(aShiftX, aShiftY, aShiftS);
    }

    /**
     * Three values from the wrapper: index 0 and the x and y offsets.
     */
    public int[] getXYCalibration() {
        int[] calibration = mLeiaManagerUtility.getXYCalibration();
        Log.d("Test", "Calibration from JAR: " + calibration);
        return calibration;
    }

    /**
     * Unity delivers the message string to the named method on the named game object.
     */
    public void sendUnityMessage(String gameObjectName, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
