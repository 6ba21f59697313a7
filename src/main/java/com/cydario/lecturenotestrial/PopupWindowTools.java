/*
 * Turns a PopupMenu's items into a PopupWindow built from one of three inflated menu layouts,
 * chosen by the menu size preference. fromPopupMenu copies the id, title, tooltip and checked
 * state of each visible, enabled item onto fixed slots in the layout. It sizes the window from the
 * widest measured slot and the row count, hides the unused slots, and wires every filled slot to
 * one click listener. That listener maps the clicked view's id back to the menu item, dismisses
 * the window and passes the item to the caller's listener. Any exception or error during the build
 * yields null, as does a menu that fills no plain row.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.util.Map;

public class PopupWindowTools {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Returns null when building fails or when no non-checkable row gets filled, so callers must
     * check the result. tooltips may be null, and items with no entry in it get no tooltip. The
     * popupMenu itself is never shown: only its Menu is read, and that same Menu is used later to
     * resolve clicks.
     */
    public static PopupWindow fromPopupMenu(Context context, PopupMenu popupMenu, PopupMenu.OnMenuItemClickListener onMenuItemClickListener, Map<Integer,String> tooltips) {
        // Catching Exception and Error together turns a failed cast or a call on a missing view
        // into a null result instead of a crash.
        try {
            final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
            final int menuSize = LectureNotesPrefs.getMenuSize(context);

            final Menu menu = popupMenu.getMenu();

            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupMenuLayout;

            float menuItemHeight;
            // Each size setting pairs a layout with the row height used for the window height: 1
            // gives 144/4 = 36 dp per row, 2 gives 48/2 = 24 dp, and any other value gives 48 dp,
            // all scaled by density, so at density 2.0 a size-1 row is 72 px.
            switch (menuSize) {
                case 1:
                    popupMenuLayout = layoutInflater.inflate(R.layout.generalmenu_small1layout, null);
                    menuItemHeight = displayMetrics.density * 144.0f / 4.0f;
                    break;
                case 2:
                    popupMenuLayout = layoutInflater.inflate(R.layout.generalmenu_small2layout, null);
                    menuItemHeight = displayMetrics.density * 48.0f / 2.0f;
                    break;
                default:
                    popupMenuLayout = layoutInflater.inflate(R.layout.generalmenu_layout, null);
                    menuItemHeight = displayMetrics.density * 48.0f;
                    break;
            }

            // Capacity of the layouts is 30 plain rows and a single checkable row, and the view
            // lookups below must match these counts. An id missing from the inflated layout leaves
            // a null slot, and touching that slot throws, which ends in a null result.
            final int maxMenuItem = 30;
            final int maxCheckableMenuItem = 1;

            final TextViewMenuItem[] textViewMenuItem = new TextViewMenuItem[maxMenuItem];
            textViewMenuItem[0] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_1);
            textViewMenuItem[1] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_2);
            textViewMenuItem[2] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_3);
            textViewMenuItem[3] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_4);
            textViewMenuItem[4] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_5);
            textViewMenuItem[5] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_6);
            textViewMenuItem[6] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_7);
            textViewMenuItem[7] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_8);
            textViewMenuItem[8] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_9);
            textViewMenuItem[9] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_10);
            textViewMenuItem[10] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_11);
            textViewMenuItem[11] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_12);
            textViewMenuItem[12] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_13);
            textViewMenuItem[13] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_14);
            textViewMenuItem[14] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_15);
            textViewMenuItem[15] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_16);
            textViewMenuItem[16] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_17);
            textViewMenuItem[17] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_18);
            textViewMenuItem[18] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_19);
            textViewMenuItem[19] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_20);
            textViewMenuItem[20] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_21);
            textViewMenuItem[21] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_22);
            textViewMenuItem[22] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_23);
            textViewMenuItem[23] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_24);
            textViewMenuItem[24] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_25);
            textViewMenuItem[25] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_26);
            textViewMenuItem[26] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_27);
            textViewMenuItem[27] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_28);
            textViewMenuItem[28] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_29);
            textViewMenuItem[29] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_30);

            final TextViewMenuItem[] checkableTextViewMenuItem = new TextViewMenuItem[maxCheckableMenuItem];
            checkableTextViewMenuItem[0] = (TextViewMenuItem) popupMenuLayout.findViewById(R.id.generalmenu_checkable_1);

            // Dividers number one fewer than the rows: divider k sits before row k+1 (zero-based),
            // so it is hidden together with that row.
            final ImageView[] dividerImageView = new ImageView[maxMenuItem - 1];
            dividerImageView[0] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_1);
            dividerImageView[1] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_2);
            dividerImageView[2] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_3);
            dividerImageView[3] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_4);
            dividerImageView[4] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_5);
            dividerImageView[5] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_6);
            dividerImageView[6] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_7);
            dividerImageView[7] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_8);
            dividerImageView[8] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_9);
            dividerImageView[9] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_10);
            dividerImageView[10] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_11);
            dividerImageView[11] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_12);
            dividerImageView[12] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_13);
            dividerImageView[13] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_14);
            dividerImageView[14] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_15);
            dividerImageView[15] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_16);
            dividerImageView[16] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_17);
            dividerImageView[17] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_18);
            dividerImageView[18] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_19);
            dividerImageView[19] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_20);
            dividerImageView[20] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_21);
            dividerImageView[21] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_22);
            dividerImageView[22] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_23);
            dividerImageView[23] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_24);
            dividerImageView[24] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_25);
            dividerImageView[25] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_26);
            dividerImageView[26] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_27);
            dividerImageView[27] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_28);
            dividerImageView[28] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_divider_29);

            final ImageView[] checkableDividerImageView = new ImageView[maxCheckableMenuItem];
            checkableDividerImageView[0] = (ImageView) popupMenuLayout.findViewById(R.id.generalmenu_checkable_divider_1);

            int maxWidth = 0;
            int totalMenuItem = 0;
            int totalCheckableMenuItem = 0;
            // Walks the menu in order, so rows appear in menu order; totalMenuItem and
            // totalCheckableMenuItem always point at the next free plain and checkable slot.
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);

                boolean visible = menuItem.isVisible();
                boolean enabled = menuItem.isEnabled();

                // Hidden or disabled items are skipped entirely, taking no slot and adding nothing
                // to width or height.
                if (!visible || !enabled) continue;

                final int id = menuItem.getItemId();
                final CharSequence title = menuItem.getTitle();

                // Checkable items, and any plain item once all 30 plain rows are taken, compete
                // for the single checkable row. The first one claims it and each later one is
                // dropped without notice. For example, 32 plain items fill rows 1 to 30, item 31
                // takes the checkable row and item 32 is not shown.
                if (menuItem.isCheckable() || totalMenuItem >= maxMenuItem) {
                    if (totalCheckableMenuItem < maxCheckableMenuItem) {
                        // The view takes the menu item's id so the shared click listener can find
                        // the item again with menu.findItem; items sharing an id therefore resolve
                        // to whichever one findItem returns.
                        checkableTextViewMenuItem[totalCheckableMenuItem].setId(id);
                        checkableTextViewMenuItem[totalCheckableMenuItem].setText(title);
                        if (tooltips != null && tooltips.containsKey(id)) {
                            checkableTextViewMenuItem[totalCheckableMenuItem].setTooltipText(tooltips.get(id));
                        }
                        checkableTextViewMenuItem[totalCheckableMenuItem].setChecked(menuItem.isChecked());
                        // Get maximum width
                        checkableTextViewMenuItem[totalCheckableMenuItem].measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The window width ends up as the widest measured row among all filled
                        // rows, plain or checkable.
                        maxWidth = Math.max(maxWidth, checkableTextViewMenuItem[totalCheckableMenuItem].getMeasuredWidth());
                        totalCheckableMenuItem++;
                    }
                } else {
                    textViewMenuItem[totalMenuItem].setId(id);
                    textViewMenuItem[totalMenuItem].setText(title);
                    if (tooltips != null && tooltips.containsKey(id)) {
                        textViewMenuItem[totalMenuItem].setTooltipText(tooltips.get(id));
                    }
                    // Get maximum width
                    textViewMenuItem[totalMenuItem].measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    maxWidth = Math.max(maxWidth, textViewMenuItem[totalMenuItem].getMeasuredWidth());
                    totalMenuItem++;
                }

            }

            final int totalItem = totalMenuItem + totalCheckableMenuItem;

            // Height is the row count times the row height, plus a 1.2 dp divider truncated to
            // whole pixels between each pair of rows. At density 2.0 with the 48 dp layout and 3
            // rows that is (int)(3 * 96) + 2 * (int)2.4 = 288 + 4 = 292 px.
            final int popupMenuHeight = (int) (totalItem * menuItemHeight) + (totalItem - 1) * (int) (1.2f * displayMetrics.density);

            // A menu whose only usable items are checkable fills no plain row, skips this block
            // and ends in a null result.
            if (totalMenuItem > 0) {
                // Unused plain rows are made GONE and disabled so they take no space. The divider
                // before each one goes with it, which also hides the divider right after the last
                // filled row.
                for (int index = totalMenuItem, iend = textViewMenuItem.length; index < iend; index++) {
                    textViewMenuItem[index].setVisibility(View.GONE);
                    textViewMenuItem[index].setEnabled(false);
                    if (index > 0) {
                        dividerImageView[index - 1].setVisibility(View.GONE);
                        dividerImageView[index - 1].setEnabled(false);
                    }
                }
                // The checkable row and its divider are hidden only when no item claimed that row.
                for (int index = totalCheckableMenuItem, iend = checkableTextViewMenuItem.length; index < iend; index++) {
                    checkableTextViewMenuItem[index].setVisibility(View.GONE);
                    checkableTextViewMenuItem[index].setEnabled(false);
                    checkableDividerImageView[index].setVisibility(View.GONE);
                    checkableDividerImageView[index].setEnabled(false);
                }

                // The final true makes the window focusable; width and height are the pixel values
                // computed above.
                final PopupWindow popupWindow = new PopupWindow(popupMenuLayout, maxWidth, popupMenuHeight, true);
                LectureNotes.setPopupWindowLayoutMode(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                popupWindow.setBackgroundDrawable(LectureNotes.getDrawable(context, useDarkTheme ? R.drawable.menu_dark : R.drawable.menu_light));

                final View.OnClickListener onMenuItemSelectedListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up before the window is dismissed. If the id matches
                        // no item in the Menu, the window still closes but the caller's listener
                        // is not called.
                        MenuItem menuItem = menu.findItem(view.getId());
                        try {
                            // A failure while dismissing is swallowed so that the selection still
                            // reaches the caller.
                            popupWindow.dismiss();
                        } catch (Exception | Error error) {
                        }
                        if (menuItem != null) {
                            onMenuItemClickListener.onMenuItemClick(menuItem);
                        }
                    }
                };

                // Only filled rows get the listener; hidden rows get none.
                for (int index = 0; index < totalMenuItem; index++) {
                    textViewMenuItem[index].setOnClickListener(onMenuItemSelectedListener);
                }

                for (int index = 0; index < totalCheckableMenuItem; index++) {
                    checkableTextViewMenuItem[index].setOnClickListener(onMenuItemSelectedListener);
                }
                return popupWindow;
            }
        } catch (Exception | Error error) {
        }

        // Reached after any caught failure or when no plain row was filled.
        return null;
    }
}
