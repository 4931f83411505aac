/*
 * Uploads stored log records over HTTP POST, picking the local directory and endpoint by a type
 * code: 1 for error records, 666 for general records and 2 for ANR records. A single shared
 * instance is reached through getInstance, and the three IfNeeded methods all go through upload.
 * upload asks FileHelper for the files that may be sent and passes each to doUpload. doUpload
 * reads the file through getReportContent, posts it as a JSON array, and on HTTP 200 has
 * FileHelper remove the file and its stored state. The isUploading flag is set in upload and
 * cleared in the finally block of every doUpload overload.
 */
package com.tellanix.glog;

import android.content.Context;

import com.tellanix.glog.util.NetworkChecker;
import com.tellanix.glog.util.Utils;
import com.tellanix.util.GLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    /**
     * Held for the life of the singleton; used for network checks, record directories and reading
     * the app id from metadata.
     */
    private Context context;

    private static UploadManager instance;
    private static final Object lock = new Object();

    /**
     * Used as the connect timeout in milliseconds, so a connection attempt gives up after 10
     * seconds.
     */
    private static final int UPLOAD_WRITE_TIMEOUT = 10000;
    /**
     * Used as the read timeout in milliseconds, so the response status must arrive within 1
     * second.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1000;

    /**
     * Makes upload return at once while set; it is set only in upload and cleared by each doUpload
     * call.
     */
    private boolean isUploading;

    private UploadManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first caller's context is stored, and later calls return
     * that instance whatever context they pass.
     */
    static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    void uploadErrorRecordsIfNeeded() {
        upload(1);
    }

    void uploadRecordsIfNeeded() {
        upload(666);
    }

    void uploadAnrRecordsIfNeeded() {
        upload(2);
    }

    /**
     * Does nothing if the flag is set, the device is offline, or FileHelper reports no files, and
     * in that last case the flag stays clear.
     */
    private void upload(int type) {
        if (!isUploading) {
            if (!NetworkChecker.isOffline(context)) {
                List<String> blockFiles = FileHelper.getCanUploadExistsFile(context, type);

                int nbFiles = blockFiles.size();
                if (nbFiles == 0) {
                    return;
                }
                // Set before the loop. Since every doUpload clears it in finally, it is already
                // false again after the first file.
                isUploading = true;
                for (String recordFile : blockFiles) {
                    doUpload(type, recordFile);
                }
            }
        }
    }

    /**
     * Maps the type to its record directory and reads blockFileName from there. Any type other
     * than 1, 666 or 2 returns null.
     */
    private String getReportContent(int type, String blockFileName) throws IOException {
        String content = null;
        switch (type) {
            case 1:
                File file = new File(FileHelper.getErrorRecordDir(context), blockFileName);
                content = readWithoutFirstLineFirstChar(file);
                break;
            case 666:
                file = new File(FileHelper.getRecordDir(context), blockFileName);
                content = readWithoutFirstLineFirstChar(file);
                break;
            case 2:
                file = new File(FileHelper.getAnrRecordDir(context), blockFileName);
                content = readWithoutFirstLineFirstChar(file);
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Joins every line with no separator, drops the first character of the first line, and wraps
     * the result in brackets. For example, lines "xA" and "B" become "[AB]", and an empty file
     * becomes "[]". The first line must have at least one character for substring(1).
     */
    private String readWithoutFirstLineFirstChar(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));

        String line = null;
        boolean firstLine = true;           //first line flag
        StringBuilder builder = new StringBuilder();
        try {
            while (null != (line = br.readLine())) {
                if (firstLine) {
                    line = line.substring(1);   //remove first char
                    firstLine = false;
                }

                GLog.d("GLog", "line: " + line);

                builder.append(line);
            }
        } finally {
            br.close();
            fis.close();
        }

        GLog.d("GLog", "-------------------------111");
        GLog.d("GLog", builder.toString());
        GLog.d("GLog", "-------------------------222");

        return "[" + builder.toString() + "]";
    }

    /**
     * Copies the file line by line into out with the line breaks removed. It leaves out open and
     * unflushed for the caller.
     */
    private void write(OutputStreamWriter out, File file) throws IOException {

        FileInputStream fis = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));

        String line = null;
        try {
            while (null != (line = br.readLine())) {
                out.write(line);
            }
        } finally {
            br.close();
            fis.close();
        }
    }

    /**
     * Posts one record file. If the request fails or the status is not 200, the file is left in
     * place for a later upload call.
     */
    private void doUpload(int type, String blockFileName) {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStreamWriter out;
        try {
            // Types 1 and 2 append the app id from metadata to a prefix. Type 666 and any other
            // value use the plain upload URL.
            switch (type) {
                case 1:
                    url = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                    break;
                case 666:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
                case 2:
                    url = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                    break;
                default:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The file is read only after the connection is set up. An IOException here jumps to
            // the catch, so nothing is sent and the file is kept.
            String content = getReportContent(type, blockFileName);
            GLog.v("GLog", "reportContent: " + content);
            // The writer uses the platform default charset, which is UTF-8 on Android and so
            // matches the declared content type.
            out = new OutputStreamWriter(conn.getOutputStream());
            out.write(content);
            out.flush();
            out.close();

            // The first getResponseCode call finishes the request and reads the status. The later
            // calls in this method reuse that cached value.
            GLog.w("GLog", "upload returned:" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success");

                //clear records
                FileHelper.removeRecordFilesAndClearSp(context,type,blockFileName);
            } else {
                GLog.w("GLog", "upload fail code :" + conn.getResponseCode()
                        + "response message: " + conn.getResponseMessage());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isUploading = false;
        }
    }


    /**
     * Sends a single JSON record string instead of reading a file. The string is parsed and
     * re-serialized, then wrapped in brackets as a one-element array. On 200, blockFileName is
     * removed just as in the file-based overload.
     */
    void doUpload(int type, String blockFileName, String record) {
        URL url = null;
        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        try {
            switch (type) {
                case 1:
                    url = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                    break;
                case 666:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
                case 2:
                    url = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                    break;
                default:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The output stream is opened before the record is parsed. If the JSON is invalid, the
            // JSONException is caught before any status is read, so no files are removed.
            out = new BufferedOutputStream(conn.getOutputStream());

            JSONObject jsonObject = new JSONObject(record);
            //upload record json.
            String uploadRecord = "[" + jsonObject.toString() + "]";
            GLog.v("GLog","uploadRecord: "+uploadRecord);
            // getBytes uses the default charset, and the bytes are written through the buffered
            // stream, which close then flushes to the connection.
            out.write(uploadRecord.getBytes());
            out.flush();
            out.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success 200");

                //clear records
                FileHelper.removeRecordFilesAndClearSp(context,type,blockFileName);

            } else {
                GLog.w("GLog", "upload fail:" + conn.getResponseCode());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isUploading = false;
        }
    }

    /**
     * Posts a form-style body built inside this method and only logs the status through the util
     * GLog class. It never removes record files.
     */
    private void doUpload(int type, List<String> records) {
        URL url = null;
        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        try {
            switch (type) {
                case 1:
                    url = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                    break;
                case 666:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
                case 2:
                    url = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                    break;
                default:
                    url = new URL(GLogConfig.UPLOAD_URL);
                    break;
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Only a Charset header is set here, with no Content-Type, unlike the other two
            // overloads.
            conn.setRequestProperty("Charset", "UTF-8");

            out = new BufferedOutputStream(conn.getOutputStream());

            String body = "log=[{\"body\" : \"gamex_newbie_guide_glog|2017-01-16 10:00:48|99000255|101|2|1263299020|0FEB999268EF9|5|G10|1|5\"},\n"
                    +
                    "{\"body\" : \"gamex_newbie_guide_glog|2019-01-14 10:04:30|99000255|101|1|3502549231|1ABC1C01947A6|7|A1|1|11\"}\n"
                    + "]";
            out.write(body.getBytes());
            out.flush();
            out.close();

            com.tellanix.glog.util.GLog.w("GLog", "upload returned:" + conn.getResponseCode());

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                com.tellanix.glog.util.GLog.d("GLog", "upload success");

            } else {
                com.tellanix.glog.util.GLog.w("GLog", "upload fail:" + conn.getResponseCode());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Clears the upload flag the same way the other overloads do, whatever the outcome.
            isUploading = false;
        }
    }

}
