/*
 * Gives Unity-side code a headless fragment that passes a local media path to HolopixHelper's
 * share flow. start must come first: it stores the application id, keeps the new fragment in the
 * static instance field and adds it, with no view, to the current Unity activity, so that
 * attemptToShareToHolopix has a Context and the id for the provider authority.
 */
package com.welterex.holopixshare2;

import android.app.Fragment;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class HolopixShareFragment extends Fragment
{

    public static HolopixShareFragment instance;
    public static final String TAG = "EPPZ_Alert";
    String appPackageName;
    public HolopixShareFragment ()
    {
    }

    public static void start(String applicationId)
    {
        instance = new HolopixShareFragment();
        instance.appPackageName = applicationId;
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
    }

    public void attemptToShareToHolopix (String mediaPath)
    {
        Log.i("holopix", "attemptToShareToHolopix path: "+mediaPath);
        Uri mediaUri = Uri.fromFile( new File( mediaPath ) );
        Log.i("holopix", "attemptToShareToHolopix URI: "+mediaUri);
        if ((this.getContext() != null) && (mediaPath != null)) {
            HolopixHelper.attemptToShareToHolopix(this.getContext(), mediaUri, appPackageName);
        } else {
            throw new NullPointerException();
        }
    }
}
