/*
 * Stand-in for the apps that receive an export: Evernote (package com.evernote, action
 * com.evernote.action.CREATE_NEW_NOTE or SEND_MULTIPLE), OneNote (package
 * com.microsoft.office.onenote, SEND_MULTIPLE) and the general target chosen in the settings (any
 * SEND_MULTIPLE activity). It is none of them: it reads every stream the intent hands over, as a
 * receiving app would, and keeps the names and bytes. Test code only; register() makes the package
 * manager list it under the given package, as the system would.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Shadows;

public class ReceivingApp extends Activity {

    /** The streams received, by the last segment of their URI. */
    public final Map<String, byte[]> received = new LinkedHashMap<>();

    public static ComponentName register(Application application, String packageName, String... actions) {
        ComponentName component = new ComponentName(packageName, ReceivingApp.class.getName());
        Shadows.shadowOf(application.getPackageManager()).addActivityIfNotPresent(component);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Shadows.shadowOf(application.getPackageManager()).addIntentFilterForActivity(component, filter);
            filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            }
            catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(application.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        return component;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        if (uris != null)
            for (Uri uri : uris)
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    received.put(uri.getLastPathSegment(), in.readAllBytes());
                }
                catch (Exception e) {
                    received.put(uri.getLastPathSegment(), null);
                }
        finish();
    }
}
