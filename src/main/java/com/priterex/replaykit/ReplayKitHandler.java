/*
 * Process-wide singleton through which the app starts, stops, previews and discards screen
 * recordings, and which hears back from the recorder as its IRecordingListener. startRecording
 * adds a ScreenRecorderFragment to the current activity when none is held and forwards the
 * settings. The fragment reports through onRecordingStarted, onRecordingStopped and
 * onRecordingFailed, which store the finished file path, drop the fragment reference and pass the
 * event on to the IReplayKitListener, a UnityReplayKitListener unless replaced. mRecordingPath,
 * set by onRecordingStopped and cleared by discardRecording, drives isPreviewAvailable,
 * previewRecording and getRecordingPath. Helper.getCurrentContext() is cast to an Activity, so it
 * must return one.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galmera.googlesdk.R;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

public class ReplayKitHandler implements IRecordingListener {

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static ReplayKitHandler INSTANCE;

    private static String TAG = "ReplayKitHandler";

    private ScreenRecorderFragment screenRecorderFragment;
    private Context mContext;

    private IReplayKitListener mListener;
    private String mRecordingPath;

    public static ReplayKitHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReplayKitHandler();
        }
        return INSTANCE;
    }

    public void setListener(IReplayKitListener listener) {
        this.mListener = listener;
    }

    private ReplayKitHandler() {
        // Captured once and used for resources and the FileProvider URI; previewRecording fetches
        // the current context again to start the viewer.
        mContext = Helper.getCurrentContext();
        setListener(new UnityReplayKitListener());
    }

    public boolean isRecordingApiAvailable() {
        // MediaProjection, which ScreenRecorderFragment needs, exists from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return true;
    }

    /**
     * The quality is passed on as 6 minus the requested value: 0 gives 6, 1 gives 5, 2 gives 4,
     * and -1 gives 7.
     */
    public void startRecording(boolean recordMicrophone, int preferredVideoQuality, float bitRateFactor, boolean useExternalStorage) {
        if (isRecordingApiAvailable()) {
            // The reference is cleared when a recording stops or fails, so each new recording
            // after that gets a new fragment.
            if (screenRecorderFragment == null) {
                LaunchScreenRecordingFragment();
            }
            // For internal storage the previous recording is deleted first; with external storage
            // the old file is kept and only the stored path is replaced when the next recording
            // stops.
            if (!useExternalStorage) {
                discardRecording();
            }
            // map the requested quality to a RecorderProfile quality
            screenRecorderFragment.startRecording(recordMicrophone, 6 - preferredVideoQuality, bitRateFactor, useExternalStorage);
        } else {
            if (mListener != null) {
                mListener.onRecordingFailed(mContext.getResources().getString(R.string.replaykit_api_unavailable));
            }
        }
    }

    public void stopRecording() {
        if (isRecordingApiAvailable()) {
            if (screenRecorderFragment != null) {
                screenRecorderFragment.stopRecording();
                // Cleared at once; the fragment's stopRecording also calls back into
                // onRecordingStopped, which clears it again and stores the new path.
                screenRecorderFragment = null;
            }
        } else {
            if (mListener != null) {
                mListener.onRecordingFailed(mContext.getResources().getString(R.string.replaykit_api_unavailable));
            }
        }
    }

    public boolean isRecording() {
        if (screenRecorderFragment != null)
            return screenRecorderFragment.isRecording();
        return false;
    }

    public boolean isPreviewAvailable() {
        if (mRecordingPath != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once the viewer launch is posted to the UI thread, not once a viewer has
     * opened; false when the API is missing or no recording path is stored.
     */
    public boolean previewRecording() {
        if (!(isRecordingApiAvailable())) {
            return false;
        }

        if (mRecordingPath != null) {
            final Context context = Helper.getCurrentContext();
            File recording = new File(mRecordingPath);
            Uri photoURI = FileProvider.getUriForFile(mContext, Helper.getFileProviderAuthoityName(), recording);

            final Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(photoURI, "video/mp4");
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Asks the video viewer to stay open when playback ends; only players that read this
            // extra honor it.
            videoIntent.putExtra("android.intent.extra.finishOnCompletion", false);
            Runnable showPreview = new Runnable() {
                public void run() {
                    context.startActivity(videoIntent);
                }
            };
            // The cast requires the current context to be an Activity, and runOnUiThread lets this
            // be called from any thread.
            Activity activity = (Activity) context;
            activity.runOnUiThread(showPreview);
            return true;
        } else {
            Log.e(TAG, "No recording found!");
            return false;
        }
    }

    public boolean discardRecording() {
        if (isRecordingApiAvailable()) {
            if (mRecordingPath != null) {
                File recording = new File(mRecordingPath);
                // Files whose path contains the external storage root go through the media store
                // helper, so their media index entry goes too; other files are deleted directly.
                if (mRecordingPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    Helper.deleteFileFromMediaStore(recording);
                } else if (recording.exists()) {
                    recording.delete();
                }
                // The path is cleared even if the file was already gone, so the result is true
                // whenever a path was stored.
                mRecordingPath = null;
                return true;
            }
        }
        return false;
    }

    public String getRecordingPath() {
        return mRecordingPath;
    }

    /**
     * commit runs asynchronously, so the fragment attaches later; the listener is set now so
     * callbacks from that attach reach this handler.
     */
    private void LaunchScreenRecordingFragment() {
        screenRecorderFragment = new ScreenRecorderFragment();
        FragmentTransaction transaction = ((Activity) Helper.getCurrentContext()).getFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, screenRecorderFragment);
        screenRecorderFragment.setListener(this);
        transaction.commit();
    }

    public void hideCameraPreview() { // camera preview is not supported
    }

    public boolean showCameraPreviewAt(int x, int y) { // camera preview is not supported
        return false;
    }

    @Override
    public void onRecordingStarted() {
        if (mListener != null) {
            mListener.onRecordingStarted();
        }
    }

    @Override
    public void onRecordingStopped(String videoPath) {
        // Stores the path even if it is null, in which case isPreviewAvailable reports false.
        mRecordingPath = videoPath;
        screenRecorderFragment = null;

        if (mListener != null) {
            mListener.onRecordingStopped(videoPath);
        }
    }

    @Override
    public void onRecordingFailed(String error) {
        // Only the fragment reference is dropped; a previously stored recording path stays
        // available.
        screenRecorderFragment = null;
        if (mListener != null) {
            mListener.onRecordingFailed(error);
        }
    }
}
