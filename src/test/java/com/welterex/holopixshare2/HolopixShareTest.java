/*
 * Robolectric tests of HolopixShareFragment inside an activity that records URI read grants.
 * Before each test, @Before launches that activity and starts the fragment. Each test writes empty
 * files into the app's external files folder and fakes the photo app's presence through the shadow
 * package manager. The tests check three outcomes: a JPEG goes out through a chooser as a provider
 * URI with one read grant, a video throws, and a missing or old app gets a store link.
 */
package com.welterex.holopixshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HolopixShareTest {
    /** Unity's activity, keeping the read grants it is asked for. */
    public static class GameActivity extends Activity {
        /**
         * Each entry is "package uri", which the first test compares against the shared stream.
         */
        final List<String> readGrants = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            // Only grants that include the read flag are recorded.
            if ((modeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                readGrants.add(toPackage + " " + uri);
            }
        }
    }

    private GameActivity game;

    /**
     * Idling runs any main-thread work start queued, so HolopixShareFragment.instance is ready
     * when a test uses it.
     */
    @Before
    public void startShareFragment() {
        game = UnityGame.launch(GameActivity.class).get();
        HolopixShareFragment.start(game.getPackageName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates an empty file and returns its absolute path, which is what attemptToShareToHolopix
     * takes.
     */
    private String write(String name) throws IOException {
        File file = new File(game.getExternalFilesDir(null), name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    private void installPhotoApp(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void imageGoesOutThroughChooserAsProviderUriWithReadGrant() throws IOException {
        // Version 144 plus a resolver for the HOLOPIX_SHARE action with type image/jpeg make the
        // share path run.
        installPhotoApp("com.leia.holopix", 144);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.leia.holopix";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.HOLOPIX_SHARE").setType("image/jpeg"), receiver);

        HolopixShareFragment.instance.attemptToShareToHolopix(write("photo.jpg"));

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(game.getPackageName() + ".provider", stream.getAuthority());
        // UnityGame.deviceStorage puts the app's external files under the external storage root,
        // so the provider path is "external_files" followed by the file's place relative to that
        // root.
        assertEquals("/external_files/Android/data/" + game.getPackageName() + "/photo.jpg", stream.getPath());
        // Exactly one read grant, to the photo app, for the same URI that was shared.
        assertEquals(1, game.readGrants.size());
        assertEquals("com.leia.holopix " + stream, game.readGrants.get(0));
    }

    @Test
    public void videoIsRefused() throws IOException {
        installPhotoApp("com.leia.holopix", 144);
        String video = write("clip.mp4");

        // The MP4 is refused even though the photo app is installed.
        assertThrows(IllegalStateException.class,
                () -> HolopixShareFragment.instance.attemptToShareToHolopix(video));
    }

    @Test
    public void missingOrOldPhotoAppOpensStoreDeepLink() throws IOException {
        String photo = write("photo.jpg");
        // With no photo app installed, sharing opens this deep link instead.
        HolopixShareFragment.instance.attemptToShareToHolopix(photo);
        assertEquals(Uri.parse("leialoft://app/3731"), shadowOf(game).getNextStartedActivity().getData());

        // A different package at a lower version still counts as missing, so the store is opened
        // again.
        installPhotoApp("com.leia.holopix.nightly", 143);
        HolopixShareFragment.instance.attemptToShareToHolopix(photo);
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
    }
}
