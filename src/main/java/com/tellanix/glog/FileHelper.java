package com.tellanix.glog;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Record files: one directory per type (1 errors, 666 ordinary records, 2 ANR) under the app's
 * files dir. Each record is one line ",{json}". The SharedPreferences keep, per type, the name of
 * the file records are appended to; removing that file clears it, so the next record starts a new
 * file. Only GLog's worker thread calls these, so writes and uploads never overlap.
 */
class FileHelper {

    private static final String SP_NAME = "glog_record_files";

    static File getErrorRecordDir(Context context) {
        return getDir(context, 1);
    }

    static File getRecordDir(Context context) {
        return getDir(context, 666);
    }

    static File getAnrRecordDir(Context context) {
        return getDir(context, 2);
    }

    private static File getDir(Context context, int type) {
        File dir = new File(context.getFilesDir(), "glog/" + type);
        dir.mkdirs();
        return dir;
    }

    static void saveRecord(Context context, int type, String record) throws IOException {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String fileName = sp.getString(String.valueOf(type), null);
        if (fileName == null) {
            fileName = System.currentTimeMillis() + ".log";
            sp.edit().putString(String.valueOf(type), fileName).commit();
        }
        FileWriter writer = new FileWriter(new File(getDir(context, type), fileName), true);
        writer.write("," + record + "\n");
        writer.close();
    }

    /**
     * Names of the type's record files, oldest first.
     */
    static List<String> getCanUploadExistsFile(Context context, int type) {
        String[] names = getDir(context, type).list();
        Arrays.sort(names);
        return new ArrayList<String>(Arrays.asList(names));
    }

    static void removeRecordFilesAndClearSp(Context context, int type, String fileName) {
        new File(getDir(context, type), fileName).delete();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (fileName.equals(sp.getString(String.valueOf(type), null))) {
            sp.edit().remove(String.valueOf(type)).commit();
        }
    }
}
