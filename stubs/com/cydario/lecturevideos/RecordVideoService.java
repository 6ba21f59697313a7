/*
 * Stand-in for the video companion app's recording service (com.cydario.lecturevideos/.RecordVideoService,
 * action com.cydario.lecturevideos.action.RECORD_VIDEO), which the notebook screen binds while video
 * recording is on. It is not the companion and records nothing: what would pass over the binding is
 * not in the app's code. Test code only; register() installs the companion as the system would,
 * with the microphone granted, and makes bindService reach the service.
 */
package com.cydario.lecturevideos;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class RecordVideoService extends Service {

    public static final String ACTION = "com.cydario.lecturevideos.action.RECORD_VIDEO";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturevideos", RecordVideoService.class.getName());

    public static void register(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = COMPONENT.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.requestedPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        Shadows.shadowOf(application.getPackageManager()).installPackage(info);
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setComponent(COMPONENT);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT,
                Robolectric.setupService(RecordVideoService.class).onBind(intent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
