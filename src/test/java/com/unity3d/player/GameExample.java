/*
 * A walk-through run that prints instead of asserting. It starts the backlight in 2D and then asks
 * for 3D, installs a photo app at version 144, and starts the share fragment. It then shares an
 * empty JPEG and prints the game messages and the chooser intent that was started.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.leia.LeiaBacklight;
import android.os.Looper;

import com.welterex.holopixshare2.HolopixShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The game's part, under Robolectric (the plain test run leaves it out):
 * mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        Activity activity = UnityGame.launch(Activity.class).get();

        UnityGame.callFromGameThread(() -> LeiaBacklight.start("LeiaDisplay", false));
        LeiaBacklight backlight = LeiaBacklight.instance;
        backlight.setBacklightMode(3);
        System.out.println("connected: " + backlight.isConnected() + ", backlight mode: " + backlight.getBacklightMode());

        PackageInfo photoApp = new PackageInfo();
        photoApp.packageName = "com.leia.holopix";
        // Version 144 under this package counts as installed. HolopixShareTest shows that a
        // missing app, or a nightly build at 143, sends the user to the store link instead.
        photoApp.versionCode = 144;
        shadowOf(activity.getPackageManager()).installPackage(photoApp);
        HolopixShareFragment.start(activity.getPackageName());
        // Runs any main-thread work queued by start before HolopixShareFragment.instance is used.
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(activity.getExternalFilesDir(null), "photo.jpg");
        new FileOutputStream(photo).close();
        HolopixShareFragment.instance.attemptToShareToHolopix(photo.getPath());

        System.out.println("the game received: " + UnityGame.messages());
        // The started intent is a chooser that wraps the actual share intent, which carries the
        // file URI as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started: " + chooser.getAction() + " of " + share.getAction() + " "
                + share.getType() + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
