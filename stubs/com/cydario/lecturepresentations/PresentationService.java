/*
 * Stand-in for the presentation companion app's service (com.cydario.lecturepresentations/.PresentationService,
 * action com.cydario.lecturepresentations.action.SHOW_PRESENTATION), which the notebook screen binds while
 * the presentation on a second screen is on. It is not the companion and shows nothing: what would
 * pass over the binding is not in the app's code. Test code only; register() makes the package
 * manager resolve it and bindService reach it, as the system would.
 */
package com.cydario.lecturepresentations;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class PresentationService extends Service {

    public static final String ACTION = "com.cydario.lecturepresentations.action.SHOW_PRESENTATION";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturepresentations", PresentationService.class.getName());

    public static void register(Application application) {
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        Shadows.shadowOf(application.getPackageManager()).addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setComponent(COMPONENT);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT,
                Robolectric.setupService(PresentationService.class).onBind(intent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
