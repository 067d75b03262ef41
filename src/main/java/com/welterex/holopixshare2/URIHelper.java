package com.welterex.holopixshare2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.net.URI;

/**
 * Helper designed to handle a URI and convert it to a local file path.
 * filePathFromUri converts the URI to local file path.
 * fileUriFromUri reuses filePathFromUri and modifies the return value to a file URI.
 */

public class URIHelper
{
    private static final String TAG = "URIHelper";

    /**
     * Read once at class load. The code below uses it and direct
     * Environment.getExternalStorageDirectory() calls interchangeably as the same root.
     */
    private static final File ROOT_DIR = Environment.getExternalStorageDirectory();

    /**
     * Convert a content URI or other type of URI to a local file path.
     *
     * @param context the context to use to query any media sources.
     * @param uri     the uri to convert to a local file path.
     * @return a local file path. Or null if the uri is null.
     */
    public static String filePathFromUri(final Context context, final Uri uri)
    {
        // A null uri gives null before any strategy runs.
        if (uri == null)
        {
            return null;
        }

        String filePath = null;

        /// -------------------- CHECK LOCAL {file:///} ------------------------------ ///
        // {
        if (uri.toString().startsWith("file://")
                || uri.toString().contains(Environment.getExternalStorageDirectory().getPath()))
        {
            if (uri.toString().startsWith("file://"))
            {
                filePath = uri.getPath();
            }
            else
            {
                // This is clearly a file path or directory we can use.
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();

                String[] split = uri.toString().split(root);

                String filePathOnly = split[split.length - 1];

                // Check if separation is necessary.
                String separation = "";
                // A slash is inserted only when neither side has one, so root /storage/emulated/0
                // and the piece Pics/a.jpg join as /storage/emulated/0/Pics/a.jpg.
                if (!root.endsWith("/") && !filePathOnly.startsWith("/"))
                {
                    separation = "/";
                }

                filePath = root + separation + filePathOnly;
            }
        }
        // }
        /// ------------ CHECK CONTENT {content://presentation/living_room/cat.h4v} ------------- ///
        // {
        if (filePath == null && uri.getScheme() != null
                && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            // Takes the text after the first external_storage_root marker, up to any second
            // occurrence, and places it under the storage root after a slash.
            if (uri.toString().contains("external_storage_root"))
            {
                // This means the file is stored in the final directory. This works on some devices.
                filePath = Environment.getExternalStorageDirectory() + "/"
                        + uri.toString().split("external_storage_root")[1];
            }
            else if (uri.getPath() != null && uri.getPath().contains(ROOT_DIR.getAbsolutePath()))
            {
                // This means the file is stored in the final directory. This works on some devices.
                String staticPath = uri.getPath()
                        .substring(uri.getPath().indexOf(ROOT_DIR.getAbsolutePath())
                                + ROOT_DIR.getAbsolutePath().length());
                // Keeps only the part after the first occurrence of the root within the path, so
                // /x/storage/emulated/0/DCIM/a.jpg becomes the root followed by /DCIM/a.jpg.
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + staticPath;
            }
            else if (uri.getHost().contains("com.android.bluetooth") && uri.getPath()
                                                                           .contains("bluetooth/"))
            {
                // The bluetooth/ segment is kept in the result, and the last split piece follows
                // it, so the path /files/bluetooth/a.jpg gives root/bluetooth/a.jpg.
                String[] split = uri.getPath().split("bluetooth/");
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + "bluetooth/" + split[split.length - 1];
            }
            else if (uri.getHost().contains("com.google.android.apps.hangouts")
                    && uri.getPath().contains("share_path/"))
            {
                // Unlike the bluetooth branch, the share_path/ segment itself is dropped: only the
                // text after its last occurrence is placed under the storage root.
                String[] split = uri.getPath().split("share_path/");
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + split[split.length - 1];
            }
            else if (uri.getHost().contains("com.android.externalstorage.documents"))
            {
                // Document paths here look like /document/primary:Folder/a.jpg. The text after the
                // last colon is relative to the primary volume, giving root/Folder/a.jpg.
                if (uri.getPath().contains("/document/primary") && uri.getPath().contains(":"))
                {
                    // This means it's in the external storage directory.
                    filePath = ROOT_DIR.getAbsolutePath() + "/" + uri.getPath().substring(
                            uri.getPath().lastIndexOf(":") + 1);
                }
                else
                {
                    // Any other volume id is treated as a secondary card, and the text after the
                    // last colon is placed under the directory that getSDCardDir derives.
                    filePath = getSDCardDir(context) + "/" + uri.getPath().substring(
                            uri.getPath().lastIndexOf(":") + 1);
                }

            }
        }
        // }
        /// ---------------- QUERY SPECIFIC PROVIDERS ------------------- ///
        // {
        if (filePath == null)
        {
            // Third strategy: a full-projection query on the uri itself, so every column the
            // provider offers can be inspected.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null)
            {
                // When the provider exposes a DATA column, the first row supplies the path.
                // Otherwise the host checks below reuse the same cursor.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex > -1 && cursor.moveToFirst())
                {
                    // The provider exposes the file path directly.
                    filePath = cursor.getString(dataIndex);
                }
                else if (uri.getHost().contains("com.android") && uri.getHost()
                        .contains(".downloads"))
                {
                    // These indexes choose between two fallbacks. A display name wins and is
                    // assumed to sit in the public Downloads directory. Only when there is no
                    // display-name column is the document id resolved through the public downloads
                    // provider.
                    int indexUriId = cursor.getColumnIndex(
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                    int indexMimeType = cursor.getColumnIndex(
                            MediaStore.MediaColumns.MIME_TYPE);
                    int indexMediaDisplayName = cursor.getColumnIndex(
                            MediaStore.MediaColumns.DISPLAY_NAME);

                    if (indexMediaDisplayName > -1 && cursor.moveToFirst())
                    {
                        String displayName = cursor.getString(indexMediaDisplayName);
                        if (displayName != null)
                        {
                            Log.v(TAG, "media display name: " + displayName);
                            // Assume the file lives in the public Downloads directory.
                            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    + "/" + displayName;
                        }
                    }
                    else if (indexUriId > -1 && indexMimeType > -1 && cursor.moveToFirst())
                    {
                        String id = cursor.getString(indexUriId);
                        try
                        {
                            String mimeType = cursor.getString(indexMimeType);
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(
                                            id));
                            if (mimeType.contains("image/") || mimeType.contains("video/")
                                    || !mimeType.contains("video3d/"))
                            {
                                // Every mime type is resolved through the public downloads provider.
                            }
                            // Re-queries that uri for only the DATA column, restricted to an _id
                            // equal to the same id. The second cursor is closed whether or not a
                            // row was found.
                            Cursor newIdCursor = context.getContentResolver()
                                    .query(contentUri, new String[]
                                                    {MediaStore.MediaColumns.DATA}, "_id=?",
                                            new String[]
                                                    {
                                                            id
                                                    }, null);

                            if (newIdCursor != null && newIdCursor.moveToFirst())
                            {
                                filePath = newIdCursor.getString(
                                        newIdCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            }
                            if (newIdCursor != null)
                            {
                                newIdCursor.close();
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            // Proceed with file attempt.
                            if (id.contains(ROOT_DIR.getAbsolutePath()))
                            {
                                // A non-numeric id makes Long.valueOf throw and lands here. If the
                                // id embeds the storage root, as in
                                // abc/storage/emulated/0/Download/a.pdf, the text after the root
                                // is re-prefixed with the root, giving
                                // /storage/emulated/0/Download/a.pdf.
                                filePath = ROOT_DIR.getAbsolutePath()
                                        + id.split(ROOT_DIR.getAbsolutePath())[1];
                            }
                        }
                    }
                }
                else if (uri.getHost().contains("com.dropbox.android"))
                {
                    // For this host the display name is looked up by hand in the scratch folder of
                    // each user directory under the app's files directory. The loop does not stop
                    // at a match, so when several directories hold the file, the last one listed
                    // wins.
                    int displayIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (displayIndex >= 0 && cursor.moveToFirst())
                    {

                        // Attempt to search directly by name instead of id.
                        File androidData = new File(
                                ROOT_DIR.getAbsolutePath() + "/Android/data/com.dropbox.android/files");
                        // listFiles returns null for a missing or unreadable directory, so the
                        // search is skipped in that case. The directory is listed again for the
                        // loop itself.
                        if (androidData.listFiles() != null && androidData.listFiles().length > 0)
                        {
                            // Look in each user's scratch directory.
                            for (File user : androidData.listFiles())
                            {
                                File dropboxFile = new File(
                                        user.getAbsolutePath() + "/scratch/" + cursor.getString(
                                                displayIndex));
                                if (dropboxFile.exists())
                                {
                                    filePath = dropboxFile.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            } // End of cursor != null
            // Closed only after every branch has finished reading from the cursor.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // }
        /// ---------------- DOCUMENT URIS ------------------- ///
        // {
        if (filePath == null)
        {
            // e.g. {content://com.android.providers.downloads.documents/document/10}
            // Or also could be {content://com.android.externalstorage.documents/document/primary:folder/video.h4v}
            if (uri != null && !uri.toString().isEmpty() && DocumentsContract.isDocumentUri(context, uri))
            {
                // Document ids are split at colons, so primary:Folder/a.jpg gives [primary,
                // Folder/a.jpg] and image:31 gives [image, 31]. An id without a colon skips the
                // lookups and falls through to the uri's own path.
                String[] pathCheck = DocumentsContract.getDocumentId(uri).split(":");
                if (pathCheck.length > 1)
                {
                    //TODO: support multiple volumes, for now handle external
                    if (pathCheck[1].contains(Environment.getExternalStorageDirectory().getPath()))
                    {
                        // Used as-is when the second part already holds an absolute
                        // external-storage path.
                        filePath =  pathCheck[1];
                    }
                    else
                    {
                        Cursor cursor;
                        // The prefix picks the MediaStore table. video queries the video table;
                        // any other prefix queries the images table. Either way the second part is
                        // used as the row _id.
                        if (pathCheck[0].toLowerCase().equals("video"))
                        {
                            cursor = context.getContentResolver().query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    new String[]
                                            {
                                                    MediaStore.MediaColumns.DATA
                                            },
                                    "_id=?", new String[]
                                            {pathCheck[1]}, null);
                        }
                        else
                        {
                            cursor = context.getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]
                                            {
                                                    MediaStore.MediaColumns.DATA
                                            },
                                    "_id=?", new String[]
                                            {pathCheck[1]}, null);
                        }
                        if (cursor != null && cursor.moveToFirst())
                        {
                            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            if (columnIndex > -1)
                            {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }

                // There is another possibility so check again {content://com.android.externalstorage.documents/tree/primary%3Afolder}
                if (filePath == null && pathCheck.length > 1 && pathCheck[1].contains("/"))
                {
                    // Reached when nothing was found and the second part contains a slash, as for
                    // tree uris such as primary%3Afolder. The value of the first column whose name
                    // contains document_id becomes the result, which is the id string itself
                    // rather than an absolute path.
                    Cursor cursor =  context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Use the document_id column as the path.
                        for (String colName : cursor.getColumnNames())
                        {
                            if (colName.contains("document_id"))
                            {
                                filePath = cursor.getString(cursor.getColumnIndex(colName));
                                break;
                            }
                        }
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                else if (filePath == null)
                {
                    // Last resort for document uris: the uri's own decoded path.
                    filePath = uri.getPath();
                }
            }
            else
            {
                // Non-document uris that got this far fall back to their path, which may be null
                // for opaque uris.
                filePath = uri.getPath();
            }
        }
        // }

        // Apply cleanup on the file path.
        return filePath != null ?
                filePath.replace("/external_storage_root", "/sdcard")
                        .replace("/external_files", "/sdcard")
                : null;
    }

    public static Uri fileUriFromUri(final Context context, final Uri uri)
    {
        // Use our path parser to get a nominal file out of it.
        return Uri.fromFile(new File(filePathFromUri(context, uri)));
    }

    /**
     * Entries after the first in getExternalMediaDirs are on secondary volumes. Only the first two
     * segments of the second entry are kept, so /storage/1A2B-3C4D/Android/media/pkg gives
     * /storage/1A2B-3C4D. Returns null when there is no second entry or it is null, as for a
     * volume that is not currently available.
     */
    public static String getSDCardDir(Context context) {
        File[] dirs = context.getExternalMediaDirs();

        if (dirs.length >= 2 && dirs[1] != null) {
            String[] parts = dirs[1].getAbsolutePath().split("/");

            return "/" + parts[1] + "/" + parts[2];
        }

        return null;
    }

    public static String getFileName(Context context, Uri uri) {
        return getFileName(context, uri, false);
    }

    /**
     * For content uris, DISPLAY_NAME is preferred, then the last segment of DATA, and
     * try-with-resources closes the cursor. Other schemes, or a lookup that finds neither column,
     * use the text after the last slash of the uri path.
     */
    public static String getFileName(Context context, Uri uri, boolean removeExtension) {
        String result = null;
        if (uri == null) {
            return result;
        }
        if (uri.getScheme()!=null&&uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                    null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        // Prefer the display name.
                        result = cursor.getString(index);
                    }
                    else
                    {
                        int colIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (colIndex >= 0)
                        {
                            String[] pathCheck = cursor.getString(colIndex).split("/");
                            result = pathCheck[pathCheck.length-1];
                        }
                    }
                }
            }
        }
        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');

            if (cut != -1) {
                result = result.substring(cut + 1);
            }
            // Extension stripping applies only to the path fallback, so a display name from the
            // provider keeps its extension. From the path, a.tar.gz becomes a.tar, and a name
            // without a dot is unchanged.
            if (removeExtension) {
                // Remove extension
                int index = result.lastIndexOf('.');
                if (index != -1) {
                    result = result.substring(0, index);
                }
            }
        }

        return result;
    }

    /**
     * Fast method to check file existence on an uri.
     * The file needs to not be hidden or obstructed by granular permission access.
     *
     * @param fileUri the uri of the file.
     * @return true if the file exists, false otherwise.
     */
    public static boolean fileUriExists(String fileUri) {

        return new File(URI.create(fileUri).getPath()).exists();
    }

}
