package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared widgets that the screens' jobs run through: the app's popup menu and the colour picker. */
@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** An app popup menu becomes a window: rows in order, the checkable item in its own row, a tap runs the item. */
    @Test
    public void popupMenuBecomesWindowOfRows() {
        PopupMenu popupMenu = new PopupMenu(context, new View(context));
        Menu menu = popupMenu.getMenu();
        menu.add(0, 11, 0, "Board");
        menu.add(0, 12, 1, "Hidden").setVisible(false);
        menu.add(0, 13, 2, "Folder");
        menu.add(0, 14, 3, "Dark theme").setCheckable(true).setChecked(true);
        List<MenuItem> clicked = new ArrayList<>();
        PopupWindow window = PopupWindowTools.fromPopupMenu(context, popupMenu, item -> clicked.add(item), null);
        assertNotNull(window);
        View layout = window.getContentView();
        // Each row takes its menu item's id, so rows are found by item id.
        assertEquals("Board", ((TextView) layout.findViewById(11)).getText().toString());
        assertEquals("Folder", ((TextView) layout.findViewById(13)).getText().toString());
        assertEquals(View.GONE, layout.findViewById(R.id.generalmenu_3).getVisibility());
        assertEquals("Dark theme", ((TextView) layout.findViewById(14)).getText().toString());
        layout.findViewById(13).performClick();
        // The tapped row hands its own MenuItem to the listener.
        assertEquals(13, clicked.get(0).getItemId());

        PopupMenu onlyCheckable = new PopupMenu(context, new View(context));
        onlyCheckable.getMenu().add(0, 21, 0, "Dark theme").setCheckable(true);
        // A menu holding only a checkable item gives no window at all.
        assertNull(PopupWindowTools.fromPopupMenu(context, onlyCheckable, item -> true, null));
    }

    private static void tap(ColorPickerView picker, float x, float y) {
        // A tap is a down and an up at the same point.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by 2 to allow for the picker's float rounding. A failure prints
        // the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }

    /** The cover colour picker: the ring sets the hue, the triangle saturation and value (pure hue, white and black corners). */
    @Test
    public void colorPickerRingSetsHueTriangleSetsSaturationAndValue() {
        ColorPickerView picker = new ColorPickerView(context, 200);
        List<Integer> chosen = new ArrayList<>();
        picker.setColor(0xFF0000FF);
        // The listener is set after setColor, so only the taps below are recorded.
        picker.setOnColorChangedListener(chosen::add);
        // With size 200 the centre is (100,100), and straight right of it lies hue 0.
        tap(picker, 185, 100); // on the ring at hue 0
        assertEquals(0xFFFF0000, picker.getColor());
        assertEquals(0xFFFF0000, (int) chosen.get(0));
        // the triangle's corners now stand at (180,100) red, (60,31) black and (60,169) white
        tap(picker, 120, 134.64f); // halfway from red to white
        assertColor(0xFFFF8080, picker.getColor());
        tap(picker, 120, 65.36f); // halfway from red to black
        assertColor(0xFF800000, picker.getColor());
        // These are the one ring tap and the two triangle taps.
        assertEquals(3, chosen.size());
    }
}
