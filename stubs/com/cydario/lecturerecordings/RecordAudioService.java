/*
 * Stand-in for the recording companion app's recording service (com.cydario.lecturerecordings/.RecordAudioService,
 * action com.cydario.lecturerecordings.action.RECORD_AUDIO, type audio/3gp), which the notebook screen starts to
 * record into the notebook's next audio file (the intent's data), in higher quality where the extra HIGHQUALITY
 * says so. It is not the companion and has no microphone: it keeps the file and the quality it is asked for and
 * reports that it records, as the companion does, to the app's RecordingStatusReceiver (extra STATUS, 1).
 * Test code only; register() installs the companion as the system would (with the microphone granted, in a
 * version that sends its status), and deliver() runs the services that the app has started.
 */
package com.cydario.lecturerecordings;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class RecordAudioService extends Service {

    public static final String ACTION = "com.cydario.lecturerecordings.action.RECORD_AUDIO";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturerecordings", RecordAudioService.class.getName());
    private static final ComponentName STATUS_RECEIVER = new ComponentName("com.cydario.lecturenotestrial", "com.cydario.lecturenotestrial.RecordingStatusReceiver");

    /** The file being recorded into, null while none is, and whether in higher quality. */
    public static Uri recording = null;
    public static boolean highQuality = false;

    public static void register(Application application) {
        recording = null;
        highQuality = false;
        PackageInfo info = new PackageInfo();
        info.packageName = COMPONENT.getPackageName();
        info.versionCode = 46;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.requestedPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        Shadows.shadowOf(application.getPackageManager()).installPackage(info);
        addService(application, COMPONENT, ACTION);
        addService(application, ReplayAudioService.COMPONENT, ReplayAudioService.ACTION);
    }

    private static void addService(Application application, ComponentName component, String action) {
        IntentFilter filter = new IntentFilter(action);
        try {
            filter.addDataType("audio/3gp");
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForService(component, filter);
    }

    /** Runs the companion's services with the intents that the app has started them with, in turn. */
    public static void deliver(Application application) {
        for (Intent intent; (intent = Shadows.shadowOf(application).getNextStartedService()) != null; )
            if (COMPONENT.equals(intent.getComponent()))
                Robolectric.buildService(RecordAudioService.class, intent).create().startCommand(0, 1);
            else if (ReplayAudioService.COMPONENT.equals(intent.getComponent()))
                Robolectric.buildService(ReplayAudioService.class, intent).create().startCommand(0, 1);
    }

    /** Tells the app's status receiver what the companion does now. */
    static void sendStatus(Context context, int status) {
        context.sendBroadcast(new Intent().setComponent(STATUS_RECEIVER).putExtra("STATUS", status));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        recording = intent.getData();
        highQuality = intent.getBooleanExtra("HIGHQUALITY", false);
        sendStatus(this, 1);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
