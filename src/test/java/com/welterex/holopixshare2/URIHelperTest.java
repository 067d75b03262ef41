/*
 * Robolectric tests of URIHelper's path lookups over device-like storage set up by
 * UnityGame.deviceStorage. They cover file URIs, provider URIs holding an absolute path,
 * external-storage document IDs and MediaStore-style lookups. They also cover file names with and
 * without the last extension, whether a file URI exists, and finding the SD card root.
 */
package com.welterex.holopixshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class URIHelperTest {
    /** A media provider that answers the file path in its _data column. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {"/mnt/media" + uri.getPath() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private String root;

    @Before
    public void storage() {
        UnityGame.deviceStorage();
        // After deviceStorage this is the absolute target/storage folder, which the document and
        // provider paths below are built from.
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Test
    public void fileUriGivesItsPathAndBackAFileUri() {
        Uri uri = Uri.parse("file:///mnt/photos/cat.jpg");

        assertEquals("/mnt/photos/cat.jpg", URIHelper.filePathFromUri(context, uri));
        assertEquals(uri, URIHelper.fileUriFromUri(context, uri));
        // A null URI gives null rather than throwing.
        assertNull(URIHelper.filePathFromUri(context, null));
    }

    @Test
    public void storageDocumentAndProviderUrisGiveLocalPaths() {
        // The path of a provider URI that already holds an absolute path under the root is
        // returned as it stands.
        assertEquals(root + "/DCIM/cat.jpg",
                URIHelper.filePathFromUri(context, Uri.parse("content://com.example.files" + root + "/DCIM/cat.jpg")));
        // The document ID "primary:DCIM/cat.jpg" is resolved against the external storage root.
        assertEquals(root + "/DCIM/cat.jpg", URIHelper.filePathFromUri(context,
                Uri.parse("content://com.android.externalstorage.documents/document/primary:DCIM/cat.jpg")));

        // Registers MediaProvider under the authority queried next, so the lookup reads its _data
        // column.
        Robolectric.setupContentProvider(MediaProvider.class, "com.example.media");
        assertEquals("/mnt/media/images/7.jpg",
                URIHelper.filePathFromUri(context, Uri.parse("content://com.example.media/images/7")));
    }

    @Test
    public void fileNamesExistenceAndSdCard() throws Exception {
        Uri archive = Uri.parse("file:///mnt/backup/clip.tar.gz");
        assertEquals("clip.tar.gz", URIHelper.getFileName(context, archive));
        // true drops only the last extension, so "clip.tar.gz" becomes "clip.tar".
        assertEquals("clip.tar", URIHelper.getFileName(context, archive, true));

        File photo = new File(root, "cat.jpg");
        photo.createNewFile();
        assertTrue(URIHelper.fileUriExists(Uri.fromFile(photo).toString()));
        assertFalse(URIHelper.fileUriExists("file:///mnt/none/dog.jpg"));

        // With only the primary storage there is no removable card, so the result is null.
        assertNull(URIHelper.getSDCardDir(context));
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.addExternalDir("sdcard1");
        Path removable = context.getExternalMediaDirs()[1].toPath();
        // The expected value is the root plus the first two elements of the second media folder's
        // path. For example, a folder at /a/b/c/d would give /a/b.
        assertEquals(removable.getRoot().resolve(removable.subpath(0, 2)).toString(), URIHelper.getSDCardDir(context));
    }
}
