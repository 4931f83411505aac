/*
 * Plays a recorded video file full screen, with a progress spinner, a media controller, a close
 * button and a share button. onCreate reads the "path" extra on a fresh start, puts the window
 * into immersive full screen, wires the buttons and hands the path to playVideoWithPath, which
 * registers prepare, completion and error listeners on the VideoView. The lifecycle callbacks
 * pause, resume and stop the VideoView while it is non-null. Closing or going back runs
 * onVideoPlayUserExited, which by default stops playback and nulls videoView, so later lifecycle
 * calls skip the player. The onVideoPlay* methods are hooks for subclasses.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.galmera.googlesdk.R;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

public class PreviewRecordingActivity extends Activity {
    VideoView videoView = null;
    ProgressBar progressBar = null;
    String videoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state, none of this setup runs, so every field
        // stays null and the null checks in the lifecycle methods skip the player.
        if (savedInstanceState == null) {
            // getExtras() returns null when the intent carries no extras, so the launching intent
            // must have extras; a missing "path" key only gives null, which the share button and
            // playVideoWithPath both handle.
            videoPath = getIntent().getExtras().getString("path");
            // Must run before setContentView, because requestWindowFeature throws once content has
            // been added.
            setFullScreen();
            setContentView(R.layout.browser_actions_context_menu_page);
            progressBar = (ProgressBar) findViewById(R.id.ll_horizontal_login);
            videoView = (VideoView) findViewById(R.id.tv_custom_dialog_left);

            ImageButton closeButton = (ImageButton) findViewById(com.facebook.R.id.bottom);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the default hook, close stops and nulls videoView, so the close in
                    // onDestroy finds it null and the exit hook runs once per exit.
                    close();
                    finish();
                }
            });
            ImageButton shareButton = (ImageButton) findViewById(com.facebook.R.id.scrollView);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    File recording = new File(videoPath);
                    // FileProvider turns the file into a content URI under the authority from
                    // Helper; getUriForFile throws IllegalArgumentException if the path is outside
                    // the locations that authority serves.
                    Uri photoURI = FileProvider.getUriForFile(PreviewRecordingActivity.this, Helper.getFileProviderAuthoityName(), recording);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    // The flags let the app picked in the chooser open the content URI without its
                    // own storage permission.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Replay"));
                }
            });
            // Without a path there is nothing to share, so the button is disabled.
            shareButton.setEnabled(videoPath != null && !videoPath.isEmpty());
            // playVideoWithPath shows the spinner again at once; it stays until the player is
            // prepared.
            hideProgressSpinner();
            playVideoWithPath(videoPath);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns after dialogs or the system bars have taken it, which can clear the
            // flags, so they are applied again here.
            setFullScreenFlags(getFullScreenFlags());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreenFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void setFullScreen() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar at window level, in addition to the decor view
        // flags set next.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flags = getFullScreenFlags();
        setFullScreenFlags(flags);
        View decorView = getWindow().getDecorView();
        // When the system reports that the fullscreen flag was cleared, for example after the user
        // swipes the bars in, the listener restores the same captured flags, so the screen falls
        // back to immersive mode.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });
    }

    void showProgressSpinner() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressSpinner() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * With a valid path the spinner stays visible until onPrepared hides it; completion and errors
     * go to the hooks. With a null or empty path the spinner also stays visible and only the error
     * hook runs.
     */
    void playVideoWithPath(String path) {
        showProgressSpinner();
        if (path == null || path.isEmpty()) {
            Log.e("ReplayKit", "Url path is null!");
            onVideoPlayError("Url path is null!");
            return;

        }
        videoView.setVideoURI(Uri.parse("file://" + path));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideProgressSpinner();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("ReplayKit", "Completed playing video");
                onVideoPlayEnded();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("ReplayKit", "Error occured while playing video!!!" + what + " " + extra);
                onVideoPlayError("Error occured while playing video!!!" + what + " " + extra);
                // Returning true marks the error handled, so VideoView neither shows its own error
                // dialog nor calls the completion listener.
                return true;
            }
        });
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        controller.setAnchorView(videoView);
        // Focus on the VideoView lets the media controller react to touch and key events.
        videoView.requestFocus();
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Seeks to 1 ms; this method never calls start(), so playback does not begin here.
        videoView.seekTo(1);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // With the default hook this finds videoView still set only if the user did not close or
        // go back first.
        close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
        finish();
    }

    /**
     * Only runs the exit hook while a player still exists, so a second call after cleanup does
     * nothing.
     */
    void close() {
        if (videoView != null) {
            // user exited manually
            onVideoPlayUserExited();
        }
    }

    /**
     * Setting videoView to null makes every later null check in the lifecycle methods skip the
     * player.
     */
    void cleanup() {

        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    public void onVideoPlayEnded() {
        //override this function
    }

    /**
     * A subclass overriding this should call super, or the player is never stopped and nulled here
     * and the exit hook can run a second time from onDestroy.
     */
    public void onVideoPlayUserExited() {
        //override this function
        cleanup();
    }

    public void onVideoPlayError(String error) {
        //override this function
    }

    public void onVideoPlayPaused() {
        //override this function
    }

    /**
     * The LAYOUT flags let content draw behind the system bars and keep the layout from jumping
     * when they show, the HIDE_NAVIGATION and FULLSCREEN flags hide both bars, and
     * IMMERSIVE_STICKY makes bars swiped in show only briefly.
     */
    private int getFullScreenFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }


}
