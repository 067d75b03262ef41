package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Plays Unity's part in tests: its activity with a focused player view, and its own thread. */
public class UnityGame {
    /** One external storage for the run, as on a device (URIHelper keeps the first it sees). */
    private static final File STORAGE = new File("target/storage").getAbsoluteFile();

    /** Puts external storage and the app's external files under one root, as on a device. */
    public static void deviceStorage() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        ShadowLog.clear();
        deviceStorage();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        View playerView = new View(controller.get());
        controller.get().setContentView(playerView);
        shadowOf(controller.get()).setCurrentFocus(playerView);
        UnityPlayer.currentActivity = controller.get();
        return controller;
    }

    /** Runs a plug-in call from a thread of its own while the main looper idles, as Unity does. */
    public static void callFromGameThread(Runnable call) throws InterruptedException {
        Thread game = new Thread(call);
        game.setDaemon(true);
        game.start();
        for (int i = 0; i < 2000 && game.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            game.join(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> messages() {
        return log("Unity");
    }

    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
