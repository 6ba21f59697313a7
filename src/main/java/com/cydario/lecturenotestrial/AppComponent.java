/*
 * Holds one app component for a list: its flattened component name, package, an int type, a
 * display name and an icon, all fixed at construction, plus a selection flag that can change
 * later.
 */
package com.cydario.lecturenotestrial;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class AppComponent {

  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  private final String componentName;
  private final String packageName;
  private final int type;
  private final String appName;
  private final Drawable icon;
  /**
   * The only mutable field; the adapter reads it to mark the row as selected.
   */
  private boolean selected = false;

  public AppComponent(final ComponentName componentName, final int type, final String appName,
                      final Drawable icon) {
    // The ComponentName itself is not kept, only its flattened string form and its package name.
    this.componentName = componentName.flattenToString();
    this.packageName = componentName.getPackageName();
    this.type = type;
    this.appName = appName;
    this.icon = icon;
  }

  public String getComponentName() {
    return componentName;
  }
  public String getPackageName() {
    return packageName;
  }
  public int getType() {
    return type;
  }
  public String getAppName() {
    return appName;
  }
  public Drawable getIcon() {
    return icon;
  }

  public boolean isSelected() {
    return selected;
  }
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
