/*
 * Finishes at once: with intent extras it returns RESULT_OK carrying the widget id from them, or
 * INVALID_APPWIDGET_ID when it is absent, and shows an info snack; without an intent or extras it
 * returns RESULT_CANCELED.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

public class NotebookWidgetConfigurationActivity extends Activity {
	// Set this to true to enable logs.
	private final static boolean log = false;
	private static final String TAG = "LectureNotes";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

				Intent resultValue = new Intent();
				// The app widget host matches the returned id to decide which widget the result
				// belongs to.
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult(RESULT_OK, resultValue);

				Snack.makeText(NotebookWidgetConfigurationActivity.this, R.string.notebookwidgetconfiguration_set_widget_toast,
					Snack.Type.Info).show();
			} else
				setResult(RESULT_CANCELED, null);
		} else
			setResult(RESULT_CANCELED, null);

		this.finish();
	}
}
