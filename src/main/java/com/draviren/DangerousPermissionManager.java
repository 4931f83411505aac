/*
 * Asks the user for one Android runtime permission at a time for a Unity game, and reports the
 * outcome by sending a success or denied message to a named Unity object. InitPlugin runs first:
 * it stores the target and callback names and the manifest's requested permissions.
 * RequestPermission answers at once in three cases: success on systems older than Android M,
 * success when the permission is already held, and denied when the permission is missing from the
 * manifest list. Otherwise it adds a headless fragment that makes the system request, or it first
 * shows an explanatory dialog whose OK button leads to that fragment. Each returned request is
 * recorded in shared preferences, so a later dialog can offer the app settings screen instead.
 */
package com.draviren;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DangerousPermissionManager {
    /**
     * Name of the private preferences file that maps each permission string to true once a system
     * request for it has returned.
     */
    protected final String DANGEROUS_PERMISSION_PREF_FILE_NAME = "DPPrefFileName";

    /**
     * Created on the first instance() call and reused afterwards.
     */
    protected static DangerousPermissionManager _instance;

    public static DangerousPermissionManager instance() {
        if (_instance == null) _instance = new DangerousPermissionManager();
        return _instance;
    }

    /**
     * The Unity GameObject and method names passed to UnityPlayer.UnitySendMessage; all three stay
     * null until InitPlugin runs.
     */
    protected String _sendMessageTarget = null;
    protected String _successCallbackName = null;
    protected String _deniedCallbackName = null;
    /**
     * Stays null until InitPlugin succeeds, and while it is null RequestPermission skips the
     * manifest check.
     */
    private List<String> _definedPermissions = null;

    public void InitPlugin(String sendMessageTarget, String successCallbackName, String deniedCallbackName) {
        _sendMessageTarget = sendMessageTarget;
        _successCallbackName = successCallbackName;
        _deniedCallbackName = deniedCallbackName;

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. The app's own
            // package name is being looked up, so NameNotFoundException is rethrown unchecked
            // rather than handled.
            final PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            _definedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                _definedPermissions.add(permissions[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    /**
     * Shortcut for external storage write access; description follows the same rules as in
     * RequestPermission.
     */
    public void RequestWriteExternalStorage(String description) {
        RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, description);
    }

    /**
     * description is the name of a string resource, not the text to show. When it is null or
     * empty, the system request is made directly with no explanation dialog first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void RequestPermission(final String permission, final String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An earlier grant answers success without any UI.
            if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                UnitySendSuccess();
                return;
            }
            if (_definedPermissions != null) {
                // Android denies at runtime any permission the manifest does not declare, so it is
                // reported as denied without asking.
                if (!_definedPermissions.contains(permission)) {
                    UnitySendDenied();
                    return;
                }
            }

            // Captured now so the request fragment is added to, and removed from, the activity
            // that started the request, even if UnityPlayer.currentActivity changes while the
            // dialog is open.
            final Activity launchingActivity = UnityPlayer.currentActivity;

            if (description == null || description.isEmpty()) {
                try {
                    // Failures while adding the fragment, such as a commit after the activity
                    // saved its state, are reported as denied.
                    GeneratePermissionFragment(permission, launchingActivity);
                } catch (Exception e) {
                    UnitySendDenied();
                }
            } else {
                try {
                    DialogFragment simpleFragment = new DialogFragment() {
                        public Dialog onCreateDialog(Bundle savedInstanceState) {
                            // Use the Builder class for convenient dialog construction
                            AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                            String packageName = UnityPlayer.currentActivity.getPackageName();
                            final DialogFragment parentFragment = this;
                            // The message, title and button labels are looked up by name among the
                            // app's string resources, so "dangerousPermissionTitle",
                            // "dangerousPermissionOk" and the description name must exist there.
                            builder.setMessage(getResources().getIdentifier(description, "string", packageName))
                                    .setTitle(getResources().getIdentifier("dangerousPermissionTitle", "string", packageName))
                                    .setPositiveButton(getResources().getIdentifier("dangerousPermissionOk", "string", packageName), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Removing the fragment dismisses the dialog without
                                            // going through onCancel, so no denied message is sent
                                            // here; the outcome comes from the request fragment.
                                            FragmentTransaction fragmentTx = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
                                            fragmentTx.remove(parentFragment);
                                            fragmentTx.commit();

                                            // Click handlers already run on the UI thread, so
                                            // runOnUiThread runs this immediately.
                                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GeneratePermissionFragment(permission, launchingActivity);
                                                }
                                            });
                                        }
                                    });

                            // Offer the app settings once the user has been asked before and chose not to be asked again
                            boolean askedBefore = UnityPlayer.currentActivity.getSharedPreferences(DANGEROUS_PERMISSION_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
                            // shouldShowRequestPermissionRationale is also false before the first
                            // request, so the stored flag is what separates "never asked" from
                            // "asked and told not to ask again".
                            if (askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission)) {
                                // The settings button is added only in the "don't ask again" case,
                                // when a new system request would be denied without showing any
                                // UI.
                                builder.setNegativeButton(getResources().getIdentifier("dangerousPermissionSettings", "string", packageName), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        FragmentTransaction fragmentTx = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
                                        fragmentTx.remove(parentFragment);
                                        fragmentTx.commit();

                                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Denied is reported before the settings screen
                                                // opens; a grant made there is not reported back by
                                                // this class.
                                                UnitySendDenied();

                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // A "package:" URI with this app's name opens this
                                                // app's details page.
                                                Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
                                                intent.setData(uri);
                                                UnityPlayer.currentActivity.startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            }

                            // Create the AlertDialog object and return it
                            return builder.create();
                        }

                        // Back or a tap outside the dialog cancels it, which counts as denied.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            UnitySendDenied();
                        }
                    };
                    FragmentTransaction fragmentTx = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
                    // Container id 0 attaches the fragment to no view; the DialogFragment shows
                    // its dialog as a separate window.
                    fragmentTx.add(0, simpleFragment);
                    fragmentTx.commit();
                } catch (Exception e) {
                    UnitySendDenied();
                }
            }
        } else {
            UnitySendSuccess();
        }
    }

    /**
     * Adds an invisible fragment to launchingActivity. Its onStart makes the system request, and
     * its result callback records the request in preferences, reports to Unity and then removes
     * the fragment.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void GeneratePermissionFragment(final String permission, final Activity launchingActivity) {
        // A random code from 0 to 9999; results that carry any other code are ignored by this
        // fragment.
        final int currentRequestCode = new Random().nextInt(10000);
        Fragment permFrag = new Fragment() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart runs only after the fragment is attached and started, so the request is
                // made only after the transaction at the end of this method commits.
                requestPermissions(new String[]{permission}, currentRequestCode);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == currentRequestCode) {

                    SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(DANGEROUS_PERMISSION_PREF_FILE_NAME, Context.MODE_PRIVATE);

                    for (int i = 0; i < permissions.length; i++) {
                        // Each returned permission is marked as asked, whether granted or not; the
                        // explanation dialog reads this flag.
                        prefs.edit().putBoolean(permissions[i], true).apply();
                    }

                    // Only one permission is requested, so only the first entry is read. An empty
                    // array, which Android returns when the request is interrupted, counts as
                    // denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        UnitySendSuccess();
                    } else {
                        UnitySendDenied();
                    }
                    // Removed from launchingActivity, the activity it was added to, rather than
                    // from whatever activity is current now.
                    FragmentTransaction fragTxRemove = launchingActivity.getFragmentManager().beginTransaction();
                    fragTxRemove.remove(this);
                    fragTxRemove.commit();
                }
            }
        };
        FragmentTransaction fragmentTx = launchingActivity.getFragmentManager().beginTransaction();
        fragmentTx.add(0, permFrag);
        fragmentTx.commit();
    }

    protected void UnitySendSuccess() {
        // Both callbacks send an empty parameter string.
        UnitySendMessage(_successCallbackName, "");
    }

    protected void UnitySendDenied() {
        UnitySendMessage(_deniedCallbackName, "");
    }

    protected void UnitySendMessage(final String method, final String parameters) {
        // Posted to the activity's UI thread, or run at once if the caller is already on it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(_sendMessageTarget, method, parameters);
            }
        });
    }
}
