/*
 * Wraps the LeiaDisplayManager that LeiaSDK returns and turns its modes into ints, where 2 means
 * 2D and any other value 3D. Most calls check for a null manager and catch both Exception and
 * Error, so a missing SDK class or method is logged instead of crashing the app. getDisplayConfig
 * and the two disparity getters have no such guard. A delayed mode switch is coordinated through
 * isBacklightModeDirty: scheduling clears it, each successful request sets it, and the delayed
 * task runs only if it is still clear.
 */
package android.leia;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leia.android.lights.BacklightModeListener;
import com.leia.android.lights.DisplayConfig;
import com.leia.android.lights.LeiaDisplayManager;
import com.leia.android.lights.LeiaSDK;

public class LeiaManagerUtility {
    public static final String TAG = "LeiaManagerUtility";
    /**
     * Static and shared by all instances; startup() reads it to pick the first mode.
     */
    static boolean mSwitchTo3DAtStart;

    public LeiaDisplayManager leiaDisplayManager;
    /**
     * Any mode request made during a pending delay sets this, and the pending delayed switch then
     * skips.
     */
    private boolean isBacklightModeDirty = false;
    private boolean isConnected = false;

    /**
     * Last requested mode as 2 or 3, written by startup() and setBacklightMode(int);
     * setBacklight2D and setBacklight3D leave it alone.
     */
    public int mBacklightMode;
    public LeiaManagerUtility(Context context) {

        // Null when the SDK yields no manager; isConnected follows that result.
        leiaDisplayManager = LeiaSDK.getDisplayManager(context);

        if (leiaDisplayManager==null) {
            Log.v(TAG, "failed to aquire LeiaManager from service");
        } else {
            Log.v(TAG, "successfully acquired LeiaManager from system service");
            isConnected = true;
        }

    }

    /**
     * NoSuchMethodError and NoClassDefFoundError are Errors, not Exceptions, so they need their
     * own catch clauses to be logged rather than thrown.
     */
    public void startup() {
        try {
            // LeiaBacklight hands its start flag on here before it calls startup().
            if(mSwitchTo3DAtStart) {
                Log.d(TAG, "auto switch");
                setBacklight3D();
                mBacklightMode = 3;
            } else {
                Log.d(TAG, "disable auto switch");
                mBacklightMode = 2;
                setBacklight2D();
            }
        } catch(Exception e) {
            Log.e(TAG, "Can't find Leia Backlight Service: " + e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "Can't find Leia Backlight Service: " + e);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "Can't find LeiaBacklight Service " + e);
        }
    }

    /**
     * MODE_2D maps to 2 and every other mode to 3; with no manager, or when the call throws, it
     * falls back to 2.
     */
    public int getBacklightMode() {

        if(leiaDisplayManager != null) {
            try {
                LeiaDisplayManager.BacklightMode type = leiaDisplayManager.getBacklightMode();
                if(type == LeiaDisplayManager.BacklightMode.MODE_2D) return 2;
                else return 3;
            }catch(Error|Exception e) {
                Log.e(TAG,"getDisplayType error");
            }
        }
        return 2;

    }

    public void setBacklightMode(int aMode) {
        // Stored even when there is no manager to send the request to.
        mBacklightMode = aMode;
        if(leiaDisplayManager != null) {
            try {
                if (aMode == 2) {
                    leiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
                    Log.e(TAG,"requestBacklightMode 2d");
                } else {
                    leiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
                    Log.e(TAG,"requestBacklightMode 3d");
                }
                // Reached only if the request returned normally; a throwing request leaves the
                // flag as it was.
                isBacklightModeDirty = true;
            }catch(Error|Exception e) {
                Log.e(TAG,"requestBacklightMode error"+e.toString());
            }
        }
    }

    public void setBacklightTransition(float aDuration, float aSeconds) {
        if(leiaDisplayManager != null) {
            // There is no catch here, so failures reach the caller; setBacklightSettings catches
            // them.
            leiaDisplayManager.setBacklightTransition(aDuration, aSeconds);
        }
    }

    public DisplayConfig getDisplayConfig() {
        // No null guard: callers should check isConnected() first.
        return leiaDisplayManager.getDisplayConfig();
    }

    public float getSystemDisparityPixels() {
        return leiaDisplayManager.getDisplayConfig().getSystemDisparity();
    }

    /**
     * Disparity divided by view height, with the height cut to an int. Example: disparity 8 and
     * height 800 give 0.01; a height of 0 gives Infinity or NaN from float division.
     */
    public float getSystemDisparityPercent() {
        DisplayConfig dc = leiaDisplayManager.getDisplayConfig();
        int viewResolution = (int) dc.getViewResolution().y;
        return (float) getDisplayConfig().getSystemDisparity() / viewResolution;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on such a thread.
     * Example: (3, 500) followed by setBacklight2D at 200 ms sets the flag, so at 500 ms the task
     * skips and 2D stays.
     */
    public void setBacklightMode(int aMode, int aDelay) {
        Log.e(TAG,"setBacklightMode delay: "+aDelay);
        isBacklightModeDirty = false;
        // apply the mode later unless another request came in meanwhile
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isBacklightModeDirty) {
                    Log.e(TAG, "execute setBacklightMode mode: " + aMode);
                    // This call sets the dirty flag itself, so any other delayed switch still
                    // waiting will skip.
                    setBacklightMode(aMode);
                }
            }
        }, aDelay);
    }

    public void onResume() {
        // Lifecycle calls are passed on only when a manager exists.
        if(leiaDisplayManager != null) {
            leiaDisplayManager.onResume();
        }
    }

    public void onPause() {
        if(leiaDisplayManager != null) {
            leiaDisplayManager.onPause();
        }
    }

    public void setBacklight2D() {
        if(leiaDisplayManager != null) {
            try {
                leiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
                // Marks a request made, which cancels a pending delayed switch.
                isBacklightModeDirty = true;
            }catch(Error|Exception e) {
                Log.e(TAG,"requestBacklightMode error"+e.toString());
            }
        }
    }

    public void setBacklight3D() {
        if(leiaDisplayManager != null) {
            try {
                leiaDisplayManager.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
                isBacklightModeDirty = true;
            }catch(Error|Exception e) {
                Log.e(TAG,"requestBacklightMode error");
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "setBacklight3D, Missing LeiaManager");
        }
    }

    /**
     * A fixed pair, ratio 1 and bend 0; the manager is not queried.
     */
    public float[] getRatio() {

        float backlightRatio = 1f;
        float backlightBend = 0f;
        float[] resultAry = new float[2];
        resultAry[0] = backlightRatio;
        resultAry[1] = backlightBend;
        return resultAry;
    }

    public void setBrightnessLevel(int aLevel){
        if(leiaDisplayManager != null) {
            try {
                leiaDisplayManager.setBrightnessLevel(aLevel);
            } catch (Exception|Error e) {
                Log.e(TAG, "setBacklightSettings error " + e.toString());
            }
        }
    }

    public void registerBacklightModeListener(BacklightModeListener aListener) {
        if(leiaDisplayManager != null) {
            leiaDisplayManager.registerBacklightModeListener(aListener);
        }

    }

    public int[] getXYCalibration() {
        // Index 0 is never written and stays 0; everything is 0 when there is no manager or the
        // read fails.
        int[] calibration = new int[3];

        if (leiaDisplayManager != null) {
            try {
                DisplayConfig.XyPair<Float> alignmentOffset = leiaDisplayManager.getDisplayConfig().getAlignmentOffset();
                // The cast truncates toward zero, e.g. 3.7 becomes 3 and -2.5 becomes -2.
                calibration[1] = (int) (float) alignmentOffset.x;
                calibration[2] = (int) (float) alignmentOffset.y;
            } catch (Exception|Error e) {
                Log.e(TAG, "getXYCalibration error " + e.toString());
            }
        }

        return calibration;
    }

    public void setXYCalibration(int aShiftX, int aShiftY, int aShiftS) {
        if (leiaDisplayManager != null) {
            try {
                // The shifts are written into the x and y fields of the pair the display config
                // returns.
                DisplayConfig.XyPair<Float> alignmentOffset = leiaDisplayManager.getDisplayConfig().getAlignmentOffset();
                alignmentOffset.x = (float) aShiftX;
                alignmentOffset.y = (float) aShiftY;
            } catch (Exception|Error e) {
                Log.e(TAG, "setXYCalibration error " + e.toString());
            }
        }
    }

    public void setBacklightSettings(int aMode, float aSwitch, float aBlend) {
        try {
            // The transition is set before the mode; this catch also covers
            // setBacklightTransition, which has no handler of its own.
            setBacklightTransition(aSwitch, aBlend);
            setBacklightMode(aMode);
        } catch (Exception|Error e) {
            Log.e(TAG, "setBacklightSettings error " + e.toString());
        }
    }



}
