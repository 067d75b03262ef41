package com.welterex.holopixshare2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Static class that holds the functionality around using the Holopix App
 * to share 2D images to.
 */
class HolopixHelper
{

    private static final String LEIALOFT_PACKAGE = "com.leia.leialoft";
    /** Holopix package name that has share feature enabled. */
    private static final String HOLOPIX_PACKAGE = "com.leia.holopix";
    /** Holopix Nightly package name that has share feature enabled. */
    private static final String HOLOPIX_NIGHTLY_PACKAGE = "com.leia.holopix.nightly";
    /** Minimum version code needed in Holopix app. */
    private static final int MIN_HOLOPIX_VERSION_CODE = 144;

    /** Leialoft uri to open Holopix app. */
    private static final String LEIALOFT_HOLOPIX_DEEPLINK_URI = "leialoft://app/3731";

    //"Custom" action that Holopix app listens for in the share sheet picker.
    private static final String ACTION_HOLOPIX_SHARE = "android.intent.action.HOLOPIX_SHARE";

    private HolopixHelper()
    {
    }

    /**
     * Utility method for initiating a share intent to get the given media into the Holopix app
     *
     * @param context context to start the intent
     * @param mediaUri the media to share to the Holopix app
     * @param applicationId the application id whose ".provider" authority serves the file
     */
    static void attemptToShareToHolopix(@NonNull final Context context, @NonNull final Uri mediaUri, String applicationId)
    {
        // The custom action limits the chooser to apps that register for it, and the same intent
        // later picks which packages get read access.
        final Intent holopixCompatibleMimeTypeShareIntent = new Intent(ACTION_HOLOPIX_SHARE);
        //TODO: refactor so as not to need extra File objects
        File uriFile = new File(URIHelper.filePathFromUri(context, mediaUri));
        // Only the file name is checked, so a video with an image extension passes through.
        boolean isVideo = MimeTypeGetterUtil.checkIsVideo(uriFile);
        if (isVideo)
        {
            // Throws instead of returning, so callers must handle IllegalStateException for video
            // files.
            throw new IllegalStateException("Holopix does not support video.");
        }
        // Either the release or the nightly package at version code 144 or higher is enough. If
        // neither is present, the deep link opens instead and no share happens.
        if (!appSupportsImageFormat(context, HOLOPIX_PACKAGE)
                && !appSupportsImageFormat(context, HOLOPIX_NIGHTLY_PACKAGE))
        {
            launchLeiaLoft(context);
            return;
        }
        // The type is always image/jpeg, whatever the real file extension is.
        holopixCompatibleMimeTypeShareIntent.setType("image/jpeg");
        Log.i("package",applicationId);
        // The authority must match a FileProvider declared with a path that covers this file.
        // Otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(context, applicationId+".provider", uriFile);
        holopixCompatibleMimeTypeShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        // Grant read access to every app that can handle the share intent.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(holopixCompatibleMimeTypeShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each receiver needs read permission on the content URI. Querying with the share intent
        // itself grants exactly the chooser's candidates.
        for (ResolveInfo resolveInfo : resInfoList) {
            String receiverPackageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(receiverPackageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(Intent.createChooser(holopixCompatibleMimeTypeShareIntent, "Select Application"));
    }

    private static void launchLeiaLoft(@NonNull Context context) {
        Intent leiaLoftIntent = new Intent(Intent.ACTION_VIEW);
        leiaLoftIntent.setData(Uri.parse(LEIALOFT_HOLOPIX_DEEPLINK_URI));
        // NEW_TASK lets this start from a non-activity context.
        leiaLoftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(leiaLoftIntent);
    }

    private static boolean appSupportsImageFormat(@NonNull final Context context, @NonNull final String packageName)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // A package below the minimum version is treated the same as one that is not
            // installed.
            return packageInfo.versionCode >= MIN_HOLOPIX_VERSION_CODE;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Package is not installed.
        }
        return false;
    }

}
