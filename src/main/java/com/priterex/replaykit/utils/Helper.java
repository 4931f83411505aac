package com.priterex.replaykit.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Context, storage and screen helpers of the recorder. Everything works on the activity Unity
 * runs in.
 */
public class Helper {

    public static Context getCurrentContext() {
        return UnityPlayer.currentActivity;
    }

    /** Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml). */
    public static String getFileProviderAuthoityName() {
        return "com.ixrera.blades.fileprovider";
    }

    /** Removes the file's media library entry, then the file itself. */
    public static void deleteFileFromMediaStore(File file) {
        ContentResolver resolver = getCurrentContext().getContentResolver();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(videos, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(videos, cursor.getLong(0)), null, null);
            }
            cursor.close();
        }
        file.delete();
    }

    /**
     * Makes a finished recording visible to the media library. A session ended before its file
     * was named (e.g. refused consent) has no path.
     */
    public static void scanMedia(String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(getCurrentContext(), new String[]{path}, new String[]{"video/mp4"}, null);
    }

    public static boolean hasPermissions(String... permissions) {
        Context context = getCurrentContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** External recordings go to the shared Movies folder, internal ones to the app's files folder. */
    public static String getRecordingsFolder(boolean useExternalStorage) {
        if (useExternalStorage) {
            return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
        return new File(getCurrentContext().getFilesDir(), "Recordings").getAbsolutePath();
    }

    /** Creates the missing parent folders of path. */
    public static void makePathValid(String path) {
        new File(path).getParentFile().mkdirs();
    }

    public static int getDensityDpi() {
        return getCurrentContext().getResources().getDisplayMetrics().densityDpi;
    }

    /** The full display size in pixels, system bars included. */
    public static Point getRawScreenSize() {
        Point size = new Point();
        ((Activity) getCurrentContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isLandscape() {
        return getCurrentContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
