/*
 * Turns a list of AppComponent entries into rows for a list view. Each row is inflated from the
 * given layout resource inside a LinearLayout wrapper, or a reused wrapper is filled again, with
 * the icon, the name, the package line, a "position/total" label and the selection state. If an
 * item or its layout cannot be obtained, the row falls back to a plain TextView.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AppComponentAdapter extends ArrayAdapter<AppComponent> {

  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  private final int resource;

  /**
   * Taken from the list once at construction and used as the total in each row's position label.
   */
  private final int size;

  public AppComponentAdapter(Context context, int resource, List<AppComponent> apps) {
    super(context, resource, apps);
    this.resource = resource;
    this.size = apps.size();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Context context = getContext();

    final AppComponent appComponent;
    // If the item cannot be read, an empty TextView stands in for the row.
    try {
      appComponent = getItem(position);
    }
    catch (Exception e) {return new TextView(context);}
    catch (Error e) {return new TextView(context);}

    LinearLayout layout;

    // Any convertView that is not a LinearLayout, including null or an earlier TextView fallback,
    // gets a freshly inflated row.
    if (!(convertView instanceof LinearLayout)) {
      try {
        layout = new LinearLayout(context);
        final LayoutInflater inflater = (LayoutInflater)getContext().
          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's root is added into the new LinearLayout, so the
        // findViewById calls below search the wrapper.
        inflater.inflate(resource, layout, true);
      }
      catch (InflateException e) {
        try {
          // The error message is itself guarded so that failing to show it cannot stop the
          // fallback row from being returned.
          Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        }
        catch (Exception e2) {}
        catch (Error e2) {}
        final TextView textView = new TextView(context);
        final String s = appComponent.getAppName();
        // Without a display name, the package name is shown instead.
        textView.setText(s == null ? appComponent.getPackageName() : s);
        return textView;
      }
      catch (Exception e) {
        try {
          Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        }
        catch (Exception e2) {}
        catch (Error e2) {}
        final TextView textView = new TextView(context);
        final String s = appComponent.getAppName();
        textView.setText(s == null ? appComponent.getPackageName() : s);
        return textView;
      }
      catch (Error e) {
        try {
          Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        }
        catch (Exception e2) {}
        catch (Error e2) {}
        final TextView textView = new TextView(context);
        final String s = appComponent.getAppName();
        textView.setText(s == null ? appComponent.getPackageName() : s);
        return textView;
      }
    }
    else {
      try {
        layout = (LinearLayout)convertView;
      }
      catch (Exception e) {
        final TextView textView = (TextView)convertView;
        final String s = appComponent.getAppName();
        textView.setText(s == null ? appComponent.getPackageName() : s);
        return textView;
      }
      catch (Error e) {
        final TextView textView = (TextView)convertView;
        final String s = appComponent.getAppName();
        textView.setText(s == null ? appComponent.getPackageName() : s);
        return textView;
      }
    }

    final TextView icon = (TextView)layout.findViewById(R.id.appcomponentadapter_icon);
    final TextView appName = (TextView)layout.findViewById(R.id.appcomponentadapter_app_name);
    final TextView packageName = (TextView)layout.findViewById(R.id.appcomponentadapter_package_name);
    final TextView index = (TextView)layout.findViewById(R.id.appcomponentadapter_position);

    final String s = appComponent.getAppName();
    final String s2 = appComponent.getPackageName();

    icon.setCompoundDrawablesWithIntrinsicBounds(appComponent.getIcon(), null, null, null);
    // With a name, the second line shows the package through a format string; without one, the
    // package becomes the title and the second line is cleared.
    if (s != null) {
      appName.setText(s);
      packageName.setText(context.getString(R.string.general_package, s2));
    }
    else {
      appName.setText(s2);
      packageName.setText("");
    }
    // Positions are shown from 1, e.g. position 0 of 12 items reads "1/12"; the row's background
    // then shows the item's selection state.
    index.setText((position + 1) + "/" + size);

    ((SelectableView)layout.findViewById(R.id.appcomponentadapter_background)).setSelected(
      appComponent.isSelected());

    return layout;
  }
}
