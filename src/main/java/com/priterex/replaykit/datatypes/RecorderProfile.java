package com.priterex.replaykit.datatypes;

import android.graphics.Point;
import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Range;

import com.priterex.replaykit.utils.Helper;

import java.util.HashMap;
import java.util.Map;

public class RecorderProfile{

    /**
     * Maps a CamcorderProfile quality constant to a bit-rate range in bits per second. Qualities
     * missing from this map keep the device's own bit rate.
     */
    private static final Map<Integer, Range<Integer>> bitRateMapping = new HashMap<>();

    static {
        bitRateMapping.put(CamcorderProfile.QUALITY_1080P, new Range<Integer>(4000000, 8000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_720P, new Range<Integer>(1500000, 4000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_480P, new Range<Integer>(1200000, 1500000));
        bitRateMapping.put(CamcorderProfile.QUALITY_LOW, new Range<Integer>(400000, 1000000));
    }

    public int width;
    public int height;
    public int videoBitRate;
    public int videoFrameRate;
    public int profileQuality;

    //Camera profiles sorted in best to worst quality to choose from.
    //CamcorderProfile.QUALITY_TIME_LAPSE_1080P and higher profiles are ignored.
    public final static int[] allProfiles = new int[] { CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P };

    public static RecorderProfile getRecorderProfile(int maxQuality, float bitRateFactor){
        CamcorderProfile camcorderProfile = null;
        try{
            //Get the best camera profile as per current device
            boolean failedToFetch = true;
            for(int key :allProfiles){
                // This compares the CamcorderProfile quality constant itself with
                // maxQuality, not a pixel count, so maxQuality must be given on
                // that same scale.
                if (key<=maxQuality) {
                    camcorderProfile = CamcorderProfile.get(key);
                    if(camcorderProfile != null) {
                        failedToFetch = false;
                        break;
                    }
                }
            }

            //Get the low quality profile instead if available
            if(failedToFetch){
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }catch (Exception e){
            Log.e("RecorderProfile", "Error fetching Camcorder profile : "+e.getMessage());
        }

        RecorderProfile recorderProfile = new RecorderProfile();
        Point screenSize = Helper.getRawScreenSize();
        boolean isScreenMode_Landscape = Helper.isLandscape();

        if(camcorderProfile != null) {

            // Profile dimensions are swapped to match the screen orientation
            int profileVideoFrameWidth   = isScreenMode_Landscape ? camcorderProfile.videoFrameWidth  : camcorderProfile.videoFrameHeight;
            int profileVideoFrameHeight  = isScreenMode_Landscape ? camcorderProfile.videoFrameHeight : camcorderProfile.videoFrameWidth;

            // The screen size is used only when the profile frame covers it in both dimensions.
            // Otherwise the whole profile frame is used. For example, a 1920x1080 landscape
            // profile on a 2400x1080 screen records at 1920x1080.
            if (profileVideoFrameWidth >= screenSize.x && profileVideoFrameHeight >= screenSize.y) {
                recorderProfile.width   = screenSize.x;
                recorderProfile.height  = screenSize.y;
            } else {
                recorderProfile.width   = profileVideoFrameWidth;
                recorderProfile.height  = profileVideoFrameHeight;
            }
            recorderProfile.videoBitRate        = getPreferredBitRate(camcorderProfile.quality, camcorderProfile.videoBitRate, bitRateFactor);
            recorderProfile.videoFrameRate      = camcorderProfile.videoFrameRate;
            recorderProfile.profileQuality      = camcorderProfile.quality;
        } else {
            //If failed to get camera profile. setting deafult values
            Log.e("RecorderProfile", "Didn't find any camcorder profiles. Setting default settings");
            recorderProfile.width   = screenSize.x;
            recorderProfile.height  = screenSize.y;
            recorderProfile.videoBitRate = 4000000;
            recorderProfile.videoFrameRate = 30;
            // -1 marks that no camcorder profile was found.
            recorderProfile.profileQuality = -1;
        }

        return recorderProfile;
    }

    /**
     * For profiles with a known bit-rate range, returns a value interpolated within that range,
     * capped at the profile's default bit-rate. Otherwise returns the default bit-rate.
     */
    private static int getPreferredBitRate(int quality, int defaultValue, float bitRateFactor) {
        if (bitRateFactor < 0) {
            return defaultValue;
        }

        Range<Integer> bitRateRange = bitRateMapping.get(quality);
        if (bitRateRange == null) {
            return defaultValue;
        }

        // For example, 720P with bitRateFactor 0.5 gives 1500000 + 2500000 * 0.5 = 2750000, which is
        // then capped at the device's default rate. A bitRateFactor above 1 can go past the range's
        // upper bound, but the cap still applies.
        return Math.min((int)(bitRateRange.getLower() + (bitRateRange.getUpper() - bitRateRange.getLower()) * bitRateFactor),defaultValue);
    }

    @Override
    public String toString() {
        return "Width : "+width+" Height : "+height+" Bitrate : "+videoBitRate+" FrameRate : "+videoFrameRate;
    }
}
