/*
 * Classifies files as video or media by file name alone. Each name is first lowercased and
 * stripped of spaces and symbols. A special .h4v suffix is then matched before the JDK's
 * name-based content-type guess, and getVideoType also tries Android's MimeTypeMap as a second
 * guess. File contents are never read, so a misnamed file is classified by its name.
 */
package com.welterex.holopixshare2;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

/** A static class that provides intelligent mime type guessing. */
public class MimeTypeGetterUtil {

    public static String getVideoType(File f) {
        if (f != null) {
            return getVideoType(f.getName());
        }
        return "file/unknown";
    }

    public static boolean checkIsVideo(File f) {
        if (f != null) {
            return checkIsVideo(f.getName());
        }
        return false;
    }

    /**
     * Returns true for a .h4v suffix or when the JDK guess starts with video/ or video3d/; an
     * unknown extension gives a null guess and so returns false.
     */
    public static boolean checkIsVideo(String path) {
        path = sanitizeFileName(path);

        if (path.toLowerCase().endsWith(".h4v")) {
            return true;
        }

        String guessType = URLConnection.guessContentTypeFromName(path);

        return guessType != null && (guessType.startsWith("video/")
                || guessType.startsWith("video3d/"));
    }

    public static String getVideoType(String path) {
        String fileName = sanitizeFileName(path);

        if (fileName.toLowerCase().endsWith(".h4v")) {
            return "video/h4v";
        }

        //Mime type guesses using a library
        String contentType = URLConnection.guessContentTypeFromName(fileName);

        //If it guessed correctly
        if (contentType != null && contentType.contains("/")
                && (contentType.contains("video/") || contentType.contains("image/")
                || contentType.contains("video3d/"))) {
            return contentType.toLowerCase();
        }

        // Reached when the JDK guess is null or is not a video, image or video3d type; the
        // extension is taken from the original path rather than the sanitized name.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        if (extension != null) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null && mime.contains("/") && (mime.contains("video/")
                    || mime.contains("image/") || mime.contains("video3d/"))) {
                return mime.toLowerCase();
            }
            return "file/unknown";
        } else {
            return "file/unknown";
        }
    }

    /**
     * Lowercases the name and removes hyphens, plus signs, brackets, quotes, whitespace and the
     * other listed symbols, so "My-Clip (1).MP4" becomes "myclip1.mp4"; dots, underscores and
     * slashes are kept, so extensions survive.
     */
    private static String sanitizeFileName(final String fileName) {
        // no dashes, spacing, or symbols
        return fileName.toLowerCase()
                       .replaceAll("[-+!@#$\\[\\]{}()%^&=|*<>`~,?;:'\"\\s]", "");
    }
}
