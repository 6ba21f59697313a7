/*
 * Stand-in for the video companion app's recording service (com.cydario.lecturevideos/.RecordVideoService,
 * action com.cydario.lecturevideos.action.RECORD_VIDEO), which the notebook screen binds while video
 * recording is on. It is not the companion and records nothing: what would pass over the binding is
 * not in the app's code. Test code only; register() adds it to the companion's package as the system
 * would install it (install(), which MultiplexVideoAudioActivity shares), and makes bindService reach it.
 */
package com.cydario.lecturevideos;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class RecordVideoService extends Service {

    public static final String ACTION = "com.cydario.lecturevideos.action.RECORD_VIDEO";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturevideos", RecordVideoService.class.getName());

    public static void register(Application application) {
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        install(application);
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setComponent(COMPONENT);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT,
                Robolectric.setupService(RecordVideoService.class).onBind(intent));
    }

    /**
     * Sets what the app reads of the companion's one package, which the first of its stand-ins to
     * register installs: a version that takes content URIs and reports its state, with the microphone granted.
     */
    static void install(Application application) {
        PackageInfo info = Shadows.shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(COMPONENT.getPackageName());
        info.versionCode = 27;
        info.requestedPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
