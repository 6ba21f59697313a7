package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists text views that the caller has already built, one row each, as the choice lists of the
 * notebook and folder dialogs do. Rows are shown as they are and never recycled.
 */
public class ViewAdapter extends ArrayAdapter<TextView> {

    public ViewAdapter(Activity activity, TextView[] views) {
        // Resource 0 is never inflated, since getView is overridden.
        super(activity, 0, views);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each position always gets its own prebuilt view.
        return getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // This keeps the list from handing these views to other positions for reuse.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }
}
