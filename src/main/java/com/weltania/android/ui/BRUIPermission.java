/*
 * Handles one permission ask per call. request adds a fresh Fragment holding the permissions and
 * the listener. The Fragment asks the system in onCreate, and when the answer comes it reports
 * which asked permissions are now granted. granted is also used on its own to filter an array
 * against the context's current grants.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.weltania.android.event.BRValueListener;

import java.util.Arrays;

// 权限申请: a headless Fragment that asks and removes itself with the result
@Keep
public final class BRUIPermission extends Fragment {
    private Permission[] permissions;
    private BRValueListener<Permission[]> listener;

    @Keep
    public static void request(Activity activity, Permission[] permissions, BRValueListener<Permission[]> listener) {
        BRUIPermission fragment = new BRUIPermission();
        fragment.permissions = permissions;
        fragment.listener = listener;
        // Fields are set before adding because onCreate reads them, and commitNow runs onCreate at
        // once, so the system request starts before request returns.
        activity.getFragmentManager().beginTransaction().add(fragment, "BRUIPermission").commitNow();
    }

    @Keep
    public static Permission[] granted(Context context, Permission[] permissions) {
        // Keeps the input order; asking for SEND_SMS and CAMERA with only CAMERA allowed gives
        // [CAMERA].
        return Arrays.stream(permissions).filter(p -> context.checkSelfPermission(p.name)
                == PackageManager.PERMISSION_GRANTED).toArray(Permission[]::new);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(Arrays.stream(permissions).map(p -> p.name).toArray(String[]::new), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        // The answer's arrays are not read; granted checks each asked permission again, giving the
        // same kind of filtered array as the onlyFirstRun path.
        listener.onValue(granted(getActivity(), permissions));
        // commitAllowingStateLoss lets the removal go through even after the activity saved its
        // state, where a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Keep
    public static final class Permission {
        @Keep
        public final String name;

        @Keep
        public Permission(String name) {
            this.name = name;
        }
    }
}
