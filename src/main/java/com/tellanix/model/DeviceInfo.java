/*
 * Gathers device identity and hardware facts when constructed and exposes them as ordered
 * key-value pairs for logging. Most values come from Build constants, system services obtained
 * from the Context, Settings.Secure, and the first line of /proc/cpuinfo. A class initialiser
 * reads the wlan0 address from sysfs once and keeps it as the MAC fallback shared by every
 * instance. toKvList fixes the output order and key names, which Key repeats as constants, and
 * toString passes that list to ToString.of.
 */
package com.tellanix.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galmera.android.utils.security.SignHelper;
import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;
import com.tellanix.util.GLog;
import com.tellanix.glog.util.ToString;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Kvable {

    private static final String TAG = "DeviceInfo";


    public String device_id;
    public String idmd5;
    public String mac_address;//mac地址长度17(含分隔符)
    public String model;
    public String os;//Android
    public String os_version;//Android版本
    /**
     * Set by the field initialiser, so it is filled before the constructor body runs and needs no
     * Context.
     */
    public String cpu = getCpuInfo();//cpu信息
    public int[] resolution;//像素 短边x长边

    public String android_id;
    public String device_board;
    public String device_brand;
    public long device_manutime;
    public String device_manufacturer;
    public String device_manuid;
    public String device_name;
    public String device_fingerprint;


    /**
     * Each getter is called once here; idmd5 calls getDeviceId again rather than reusing
     * device_id, so the telephony and settings lookups run twice.
     */
    public DeviceInfo(Context context) {
        device_id = getDeviceId(context);
        idmd5 = getDeviceIdMd5(context);
        mac_address = getMacAddr(context);
        model = getModel();
        os = getOS();
        os_version = getOSVersion();
        resolution = getResolution(context);

        android_id = getAndroidId(context);
        device_board = getDeviceBoard();
        device_brand = getDeviceBrand();
        device_manutime = getDeviceManuTime();
        device_manufacturer = getDeviceManufacturer();
        device_manuid = getDeviceManuId();
        device_name = getDeviceName();
        device_fingerprint = getDeviceFingerprint();
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> params = new ArrayList<Kv>();

        params.add(new Kv("device_id", device_id));
        params.add(new Kv("cpu", cpu));
        params.add(new Kv("idmd5", idmd5));
        params.add(new Kv("mac_address", mac_address));
        params.add(new Kv("model", model));
        params.add(new Kv("os", os));
        params.add(new Kv("os_version", os_version));
        // Formatted as short edge, then "x", then long edge, for example 720 and 1280 give
        // "720x1280"; resolution must be non-null here.
        params.add(new Kv("resolution", resolution[0] + "x" + resolution[1]));

        params.add(new Kv("android_id", android_id));
        params.add(new Kv("device_board", device_board));
        params.add(new Kv("device_brand", device_brand));
        // The long is passed through, so ToString writes it unquoted.
        params.add(new Kv("device_manutime", device_manutime));
        params.add(new Kv("device_manufacturer", device_manufacturer));
        params.add(new Kv("device_manuid", device_manuid));
        params.add(new Kv("device_name", device_name));
        params.add(new Kv("device_fingerprint", device_fingerprint));

        return params;
    }

    /**
     * Key names matching the strings used in toKvList, for code that reads the serialised pairs
     * back.
     */
    public static final class Key {
        public static final String device_id = "device_id";
        public static final String idmd5 = "idmd5";
        public static final String mac_address = "mac_address";
        public static final String model = "model";
        public static final String os = "os";
        public static final String os_version = "os_version";
        public static final String cpu = "cpu";
        public static final String resolution = "resolution";

        public static final String android_id = "android_id";
        public static final String device_board = "device_board";
        public static final String device_brand = "device_brand";
        public static final String device_manutime = "device_manutime";
        public static final String device_manufacturer = "device_manufacturer";
        public static final String device_manuid = "device_manuid";
        public static final String device_name = "device_name";
        public static final String device_fingerprint = "device_fingerprint";
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }

    /**
     * Stays null if the command fails or prints nothing.
     */
    private static String MAC_ADDR_FROM_CMD;

    static {
        // Runs a shell cat of the wlan0 sysfs address file once per class load, keeps the first
        // non-null line trimmed, and ignores any IOException.
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null){
                line = input.readLine();
                if(line != null){
                    MAC_ADDR_FROM_CMD = line.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException ex) {
        }
    }

    /**
     * Reads only the first line of /proc/cpuinfo and keeps the text after its first colon, so
     * "name : value" gives "value". A line without a colon is returned whole, trimmed, because
     * indexOf gives -1 and substring(0) keeps everything. An unreadable or empty file gives "".
     */
    public static String getCpuInfo() {
        String cpuInfoFromFiles = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");

            if (fileReader != null) {
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    cpuInfoFromFiles = bufferedReader.readLine();
                    bufferedReader.close();
                    fileReader.close();
                } catch (IOException e) {
                    GLog.e(TAG, "Could not read from file /proc/cpuinfo", e);
                }
            }
        } catch (FileNotFoundException e) {
            GLog.e(TAG, "Could not open file /proc/cpuinfo", e);
        } finally {
            // The readers may already be closed on the success path; closing again is covered by
            // the ignored IOException.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        if (cpuInfoFromFiles != null) {
            int end = cpuInfoFromFiles.indexOf(':');
            cpuInfoFromFiles = cpuInfoFromFiles.substring(end + 1).trim();
        } else {
            cpuInfoFromFiles = "";
        }
        return cpuInfoFromFiles;
    }

    /**
     * Without READ_PHONE_STATE the telephony part stays empty, so the result is "-" followed by
     * the Android ID. If getDeviceId returns null, string concatenation turns it into "null"
     * before the dash.
     */
    public static String getDeviceId(Context context) {
        String res = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                res = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        res = res + "-" + getAndroidId(context);
        return res;
    }

    /**
     * Falls back to the address read by the static initialiser when permission is missing, the
     * call throws, or the reported value is not 17 characters long.
     */
    public static String getMacAddr(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                String macAddr = wifi.getConnectionInfo().getMacAddress();
                if (macAddr == null || macAddr.length() != 17) {
                    return MAC_ADDR_FROM_CMD;
                }
                return macAddr;
            } else {
                GLog.w(TAG, "Could not get mac address.[no permission " + Manifest.permission.ACCESS_WIFI_STATE);
            }
        } catch (Exception e) {
        }
        return MAC_ADDR_FROM_CMD;
    }

    /**
     * Asks the PackageManager about this app's own package, not the calling process.
     */
    public static boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hashes the combined telephony-and-Android-ID string produced by getDeviceId.
     */
    public static String getDeviceIdMd5(Context context) {
        return SignHelper.md5(getDeviceId(context));
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null if any step throws, with the failure logged.
     */
    public static int[] getResolution(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            int width;
            int height;
            // Apps with the screen-densities flag use the standard metrics; others first try the
            // hidden noncompat fields through reflection.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0) {
                width = -1;
                height = -1;
            } else {
                width = getValueFromMetricByReflect(dm, "noncompatWidthPixels");
                height = getValueFromMetricByReflect(dm, "noncompatHeightPixels");
            }
            // Either value being -1 means the reflective read failed or was skipped, so both fall
            // back to widthPixels and heightPixels together.
            if (width == -1 || height == -1) {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
            // smaller dimension first
            int[] resolution = new int[2];
            // Sorting the pair makes the result independent of the current rotation.
            if (width > height) {
                resolution[0] = height;
                resolution[1] = width;
            } else {
                resolution[0] = width;
                resolution[1] = height;
            }
            return resolution;
        } catch (Exception e) {
            GLog.e(TAG, "read resolution fail", e);
        }
        return null;
    }

    /**
     * Reads a private int field of DisplayMetrics by name, returning -1 if it is absent or cannot
     * be read.
     */
    private static int getValueFromMetricByReflect(DisplayMetrics dm, String name) {
        int ret = -1;
        try {
            Field f = DisplayMetrics.class.getDeclaredField(name);
            f.setAccessible(true);
            ret = f.getInt(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     * Build.TIME is the build timestamp in milliseconds since the epoch.
     */
    public static long getDeviceManuTime() {
        return Build.TIME;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }


    public static String getDeviceManuId() {
        return Build.ID;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Returns the per-device Settings.Secure value, which may be null.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Constant, since the class only runs on Android.
     */
    public static String getOS() {
        return "Android";
    }

}
