/*
 * Requests runtime permissions for the stored Activity. start reads the manifest's requested
 * permissions and throws PermissionNotRegisteredException for any listed permission not declared
 * there. If nothing is denied it reports at once; otherwise it adds a headless RequestFragment
 * holding the callback and the denied subset. The fragment asks the system in onCreate, builds
 * granted and denied lists from the answer, removes itself and hands the lists to dispatch, which
 * picks callback methods by the callback's runtime type.
 */
package com.bririvan.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.bririvan.sdk.manifest.PermissionNotRegisteredException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 动态权限申请: 清单中未注册的权限抛出异常, 已授权的直接回调, 其余通过无界面的Fragment向系统申请.
 */
public class PermissionRequester {

    public static final String TAG = "DMPermissionFragment";

    public static final int REQUEST_CODE = 1024;

    public static class InstanceHolder {
        public static final PermissionRequester INSTANCE = new PermissionRequester(null);
    }

    public static PermissionRequester getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final Activity activity;

    /**
     * Accumulates across addPermissions calls, and duplicates are kept.
     */
    public final List<String> permissions = new ArrayList<>();

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequester addPermissions(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public void request(com.bririvan.sdk.listener.PermissionCallback callback) {
        start(callback);
    }

    public void request(PermissionCallback callback) {
        start(callback);
    }

    private void start(Object callback) {
        try {
            List<String> registered = Arrays.asList(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (String permission : permissions) {
                if (!registered.contains(permission)) {
                    throw new PermissionNotRegisteredException(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is reported as PermissionNotRegisteredException with a null
            // permission.
            throw new PermissionNotRegisteredException(null);
        }
        List<String> denied = PermissionChecker.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            // When everything is already granted, every requested permission is reported as
            // granted, with an empty denied list and forever set to false.
            dispatch(callback, permissions, denied, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.requested = permissions;
        fragment.permissions = denied.toArray(new String[0]);
        // commitAllowingStateLoss avoids an IllegalStateException when the Activity has already
        // saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * A permission-package callback gets separate granted and denied calls, with isAll true only
     * when nothing was denied. A listener-package callback gets onRequestFailed when nothing was
     * granted, and otherwise onRequestResult with the denied list.
     */
    static void dispatch(Object callback, List<String> granted, List<String> denied, boolean forever) {
        if (callback instanceof PermissionCallback) {
            PermissionCallback permissionCallback = (PermissionCallback) callback;
            if (!granted.isEmpty()) {
                permissionCallback.onPermissionGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                permissionCallback.onPermissionDenied(denied, forever);
            }
            return;
        }
        // Any callback that is not the permission-package type is cast to the listener type here,
        // so the callback must be one of the two.
        com.bririvan.sdk.listener.PermissionCallback resultCallback = (com.bririvan.sdk.listener.PermissionCallback) callback;
        if (granted.isEmpty()) {
            resultCallback.onRequestFailed(denied, forever);
        } else {
            resultCallback.onRequestResult(denied, denied.isEmpty());
        }
    }

    /**
     * 向系统申请权限并接收结果.
     */
    public static class RequestFragment extends Fragment {

        public Object callback;

        public List<String> requested;

        public String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fields are set before the fragment is added, so permissions are present on first
            // creation; a recreated fragment has null fields and does not ask again.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Ignores other request codes and any result that arrives after the callback has been
            // used.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // Starts from every requested permission, including ones granted before the prompt,
            // and removes each one the system denied. For example, requesting A and B with only B
            // prompted and refused gives granted [A] and denied [B].
            List<String> granted = new ArrayList<>(requested);
            List<String> denied = new ArrayList<>();
            boolean forever = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted.remove(permissions[i]);
                    denied.add(permissions[i]);
                    // forever becomes true if any denied permission no longer shows a rationale,
                    // which after a denial means the user chose not to be asked again.
                    forever |= !getActivity().shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            Object result = callback;
            // Clearing callback before removal makes a repeated result do nothing.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            dispatch(result, granted, denied, forever);
        }
    }
}
