/*
 * Headless fragment that runs one screen-recording session with MediaProjection and MediaRecorder.
 * startRecording stores the settings and, once attached to an activity, startRecordingInternal
 * asks for runtime permissions if needed; startSession then builds the profile and recorder and
 * asks the user for screen-capture consent, and onActivityResult obtains the projection so
 * startMediaRecorder can prepare the recorder and mirror the screen into it through a
 * VirtualDisplay. Stop requests, recorder errors, the max-duration info, projection stop, denied
 * consent or permissions and setup failures each end in finish, which releases the recorder,
 * display and projection and removes the fragment. Results go to the IRecordingListener.
 */
package com.priterex.replaykit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galmera.googlesdk.R;
import com.google.android.material.snackbar.Snackbar;
import com.priterex.replaykit.datatypes.RecorderProfile;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.utils.Helper;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorderFragment extends Fragment implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Request codes that tell the permission result apart from the screen-capture consent result.
     */
    private static final int REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE = 1112;

    private static final int REQUEST_RECORD_PERMISSION_CODE = 1111;
    /**
     * Lets onAttach start the session when startRecording ran before the fragment was attached.
     */
    private boolean mStartRecording;

    private boolean mIsRecording;

    private boolean mIsMicEnabled;
    private boolean mUseExternalStorage;

    private int mPreferredQuality;
    private float mBitRateFactor;

    private IRecordingListener mListener;
    private MediaProjectionCallback mMediaProjectionCallback;

    private MediaRecorder mMediaRecorder;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private RecorderProfile mRecorderProfile;
    /**
     * Reset to null at each start and set only when the recorder is configured, so a stop before
     * that reports null.
     */
    private String mRecordingPath;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onContextAttached(activity);
    }

    private void onContextAttached(Context context) {
        if (mStartRecording) {
            startRecordingInternal();
        }
    }

    public void setListener(IRecordingListener listener) {
        mListener = listener;
    }

    public void startRecording(boolean recordMicrophone, int preferredVideoQuality, float bitRateFactor, boolean useExternalStorage) {
        // A start while recording is ignored, so the running recorder and display are not
        // overwritten without being stopped and released.
        if (mIsRecording) {
            return;
        }
        mStartRecording = true;
        mIsMicEnabled = recordMicrophone;
        mPreferredQuality = preferredVideoQuality;
        mBitRateFactor = bitRateFactor;
        mUseExternalStorage = useExternalStorage;
        // Right after the handler commits the fragment, getActivity() is still null; onAttach then
        // starts the session instead.
        if (getActivity() != null) {// starting recording
            startRecordingInternal();
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * finish runs first so the file is closed and scanned before the path is reported.
     */
    public void stopRecording() {
        finish();
        if (mListener != null) {
            mListener.onRecordingStopped(mRecordingPath);
        }
    }

    /**
     * The display and projection are released only inside this check, when a recorder exists;
     * mIsRecording goes back to false there too.
     */
    private void cleanup() {
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // catching it lets reset and release still run.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            mIsRecording = false;
            // Adds the finished file to the device's media index.
            Helper.scanMedia(mRecordingPath);
        }
    }

    private void startRecordingInternal() {
        List<String> permissions = new ArrayList<String>();
        if (mIsMicEnabled) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (mUseExternalStorage) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        mRecordingPath = null;
        mIsRecording = false;
        // An empty list means no runtime permission is needed for these settings.
        String[] permissionArray = permissions.toArray(new String[0]);
        if (!Helper.hasPermissions(permissionArray)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions exists from API 23; its answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(permissionArray, REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE);
            }
        } else {
            startSession();
        }
    }

    private void startSession() {
        mRecorderProfile = RecorderProfile.getRecorderProfile(mPreferredQuality, mBitRateFactor);
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);
        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A projection still held is reused; otherwise the system consent dialog opens and its
        // answer arrives in onActivityResult.
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_RECORD_PERMISSION_CODE);
        } else {
            startMediaRecorder();
        }
    }

    private void startMediaRecorder() {
        try {
            // The file is named by the current time in milliseconds, as "<recordings
            // folder>/<millis>.mp4".
            mRecordingPath = Helper.getRecordingsFolder(mUseExternalStorage) + "/" + System.currentTimeMillis() + ".mp4";
            Helper.makePathValid(mRecordingPath);
            mMediaRecorder.setOutputFile(mRecordingPath);
            if (mIsMicEnabled) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            // The SURFACE source means video frames come from getSurface(), which the virtual
            // display renders into.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // MediaRecorder requires sources before setOutputFormat, and size, encoders, bit rate
            // and frame rate after it, with prepare last.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(mRecorderProfile.width, mRecorderProfile.height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mIsMicEnabled) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mMediaRecorder.setVideoEncodingBitRate(mRecorderProfile.videoBitRate);
            mMediaRecorder.setVideoFrameRate(mRecorderProfile.videoFrameRate);

            mMediaRecorder.prepare();
            Log.d("ScreenRecorderFragment", "RecorderProfile : " + mRecorderProfile);
        } catch (Exception e) {
            Log.e("ScreenRecorderFragment", "Exception : " + e);
            e.printStackTrace();
            if (mListener != null) {
                mListener.onRecordingFailed(e.getMessage());
            }
            finish();
            return;
        }
        // The virtual display has the profile's size and the device density and renders into the
        // recorder's surface; AUTO_MIRROR makes it show the default display's content.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Screen Recording", mRecorderProfile.width, mRecorderProfile.height, Helper.getDensityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
        // Set only after start succeeds, so isRecording stays false through the permission and
        // consent steps.
        mIsRecording = true;
        if (mListener != null) {
            mListener.onRecordingStarted();
        }
    }

    public void finish() {
        cleanup();
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screen capture needs RESULT_OK; any other result code for the consent request ends the
        // session as a failure.
        if (requestCode == REQUEST_RECORD_PERMISSION_CODE && resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Permission denied for screen capture", Toast.LENGTH_LONG).show();
            if (mListener != null) {
                mListener.onRecordingFailed(getResources().getString(R.string.replaykit_capture_denied));
            }
            finish();
            return;
        }
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // The callback turns a projection stop from the system, for example the user revoking
        // capture, into a normal stopRecording.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        startMediaRecorder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE) {
            boolean permissionsGranted = false;
            // An empty result array, as when the request is interrupted, counts as denied;
            // otherwise a single denied entry denies all.
            if (grantResults.length > 0) {
                permissionsGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }
            }
            if (permissionsGranted) {
                startSession();
            } else {
                mIsRecording = false;
                String errorMessage = getResources().getString(R.string.replaykit_permissions_denied);
                // The indefinite snackbar stays on the activity's content view after this fragment
                // is removed, and its action opens the app's settings page so the user can grant
                // the permissions.
                Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + v.getContext().getPackageName()));
                        // The settings screen opens in its own task and is kept out of the back
                        // stack and the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        v.getContext().startActivity(intent);
                    }
                }).show();
                if (mListener != null) {
                    mListener.onRecordingFailed(errorMessage);
                }
                finish();
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e("ScreenRecorderFragment", "onError - what : " + what + " extra : " + extra);
        if (mListener != null) {
            mListener.onRecordingFailed(getResources().getString(R.string.replaykit_recorder_error));
        }
        finish();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.e("ScreenRecorderFragment", "onInfo - what : " + what + " extra : " + extra);
        // Reaching the maximum duration ends the session as a normal stop, so the file is reported
        // as stopped rather than failed.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    /**
     * Registered with the projection in onActivityResult and unregistered in cleanup.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {

        @Override public void onStop() {
            stopRecording();
        }
    }
}
