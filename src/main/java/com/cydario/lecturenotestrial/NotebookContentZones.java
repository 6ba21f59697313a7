package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * The notebook screen's input zone and safe zone, each shown and hidden from the pencil menu when
 * the Input settings provide it.
 *
 * The input zone is a strip at the bottom of the view that shows a frame of a page magnified: what
 * the pencil or the eraser does in it lands on the page in the frame, scaled down. Its buttons move
 * the frame along the line, up and down and to a new line (at the end of the page onto the next
 * page, appended if need be), and zoom it, undo or turn the writing direction; the frame moves on by
 * itself after a delay or by where the pen goes down, and two fingers drag it. The frame's place
 * stays in the notebook. A safe strip may lie below the zone.
 *
 * The safe zone is a rectangle of the view where touches write nothing, so that the hand can rest
 * there; one finger, or two fingers after a delay, move and resize it.
 *
 * Pointers that land in a zone are the zones'; the rest of each event goes on to the screen's own
 * handling.
 */
class NotebookContentZones {

    private enum Button { Left, Right, Up, Down, NewLine, ZoomIn, ZoomOut, Undo, Redo, Direction }

    /**
     * Indexed by Button.ordinal(), so the order must follow the enum.
     */
    private static final String[] buttonLabels = { "\u2190", "\u2192", "\u2191", "\u2193", "\u21b5", "+", "\u2212", "\u21b6", "\u21b7", "\u21c4" };

    private static final String TAG = "LectureNotes";

    // the zoom buttons change the frame's height by this factor
    private static final float zoomStep = 1.25f;

    /**
     * How the frame goes to a new line: the step down (a fraction of the paper height, or the
     * ruling's distance when adjusted) and the indent (a fraction of the paper width).
     */
    private static final class LineStep {
        boolean on;
        float step, indent;
        boolean adjust;

        void set(boolean on, float step, boolean adjust, float indent) {
            this.on = on;
            this.step = step;
            this.adjust = adjust;
            this.indent = indent;
        }
    }

    private final NotebookContentActivity activity;
    private final NotebookContentView view;
    private final TextEditor textEditor;
    private final SharedPreferences preferences;

    private boolean inputZoneShown = false, safeZoneShown = false;

    // the settings, read at each resume
    private boolean provideInputZone, provideSafeZone, showIcon, showButtons, opaque, allDisplayedLayers, safeZoneOnInputZone, useStylus, newPage;
    private float fractionPortrait, fractionLandscape, buttonSize, bottomFractionPortrait, bottomFractionLandscape;
    private LectureNotesPrefs.InputZoneButtons buttonSet;
    private boolean leftToRight, leftRightSecondMode, upDownAdjust, twoFingers, autoMove, positionMode;
    private float leftRightStep, leftRightStep2, upDownStep, twoFingersMinDistance;
    private long twoFingersDelay, delay;
    private float passiveFraction, keepFraction, positionKeepFraction, positionWidth, positionActivate;
    private final LineStep newLine = new LineStep(), delayNewLine = new LineStep(), positionNewLine = new LineStep();
    private boolean oneFingerGesture, snapToBoundary;
    private LectureNotesPrefs.SafeZoneArrest arrest;
    private float gestureMinDistance;
    private long gestureDelay;

    // where things are on the view, in view pixels
    private final RectF strip = new RectF(), area = new RectF(), bottomSafe = new RectF(), safe = new RectF();
    private Button[] buttons = new Button[0];
    private float cell = 0, buttonsLeft = 0;
    private int rows = 1;

    // the frame on its page, in paper pixels; anchorX is its left edge when writing from left to
    // right, else its right edge, and height 0 a height that suits the paper
    private int page = 0;
    private float anchorX = 0, top = 0, height = 0;
    private final RectF frame = new RectF();

    // the writing in the zone since the frame last moved reaches this far along the line, as a
    // fraction of the frame's width
    private float reached = 0;

    // the pointers that are the zones' (ignored, writing in the input zone, dragging) and those
    // that go on to the screen
    private final Set<Integer> ignored = new HashSet<>(), passed = new HashSet<>();
    private int strokePointer = -1;
    private boolean passing = false;

    // one or two pointers moving the safe zone or the input zone's frame
    private final int[] dragPointers = { -1, -1 };
    private int dragCount = 0, dragNeeded = 0;
    private boolean dragSafeZone, dragStarted;
    private long dragTime, dragDelay;
    private float dragX, dragY, dragDistance, dragMinDistance;
    private final RectF dragRect = new RectF();

    private final int[] location = new int[2];
    private final Paint fill = new Paint(), line = new Paint(Paint.ANTI_ALIAS_FLAG), label = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single instance, so that removeCallbacks finds what postDelayed posted.
     */
    private final Runnable delayedMove = this::moveAfterDelay;

    NotebookContentZones(NotebookContentActivity activity, NotebookContentView view, TextEditor textEditor) {
        this.activity = activity;
        this.view = view;
        this.textEditor = textEditor;
        preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        line.setStyle(Paint.Style.STROKE);
        label.setTextAlign(Paint.Align.CENTER);
        view.zones = this;
    }

    // life cycle ///////////////////////////////////////////////////////////////////////////////

    void resume() {
        Context context = activity;
        inputZoneShown = preferences.getBoolean("NotebookContent:inputZone", false);
        safeZoneShown = preferences.getBoolean("NotebookContent:safeZone", false);
        provideInputZone = LectureNotesPrefs.getProvideInputZone(context);
        // with the input zone, its own setting provides the safe zone beside it
        provideSafeZone = LectureNotesPrefs.getProvideSafeZone(context) || (provideInputZone && LectureNotesPrefs.getInputZoneSafeZone(context));
        fractionPortrait = LectureNotesPrefs.getInputZoneFractionPortrait(context);
        fractionLandscape = LectureNotesPrefs.getInputZoneFractionLandscape(context);
        showButtons = LectureNotesPrefs.getInputZoneShowButtons(context);
        buttonSize = LectureNotesPrefs.getInputZoneButtonSize(context);
        buttonSet = LectureNotesPrefs.getInputZoneButtons(context);
        opaque = LectureNotesPrefs.getInputZoneOpaque(context);
        allDisplayedLayers = LectureNotesPrefs.getInputZoneAllDisplayedLayers(context);
        showIcon = LectureNotesPrefs.getInputZoneIcon(context);
        safeZoneOnInputZone = LectureNotesPrefs.getInputZoneSafeZone(context);
        leftToRight = LectureNotesPrefs.getInputZoneWritingDirection(context) == LectureNotesPrefs.InputZoneWritingDirection.LeftToRight;
        useStylus = LectureNotesPrefs.getInputZoneUseStylus(context);
        newPage = LectureNotesPrefs.getInputZoneNewPage(context);
        bottomFractionLandscape = LectureNotesPrefs.getInputZoneBottomSafeZone(context) ? LectureNotesPrefs.getInputZoneBottomSafeZoneFractionLandscape(context) : 0;
        bottomFractionPortrait = LectureNotesPrefs.getInputZoneBottomSafeZone(context) ? LectureNotesPrefs.getInputZoneBottomSafeZoneFractionPortrait(context) : 0;
        leftRightStep = LectureNotesPrefs.getInputZoneLeftRightStepSize(context);
        leftRightStep2 = LectureNotesPrefs.getInputZoneLeftRightStepSize2(context);
        leftRightSecondMode = LectureNotesPrefs.getInputZoneLeftRightStepSizeSecondMode(context);
        upDownStep = LectureNotesPrefs.getInputZoneUpDownStepSize(context);
        upDownAdjust = LectureNotesPrefs.getInputZoneUpDownAdjust(context);
        newLine.set(true, LectureNotesPrefs.getInputZoneNewLineStepSize(context), LectureNotesPrefs.getInputZoneNewLineAdjust(context), LectureNotesPrefs.getInputZoneNewLineIndent(context));
        twoFingers = LectureNotesPrefs.getInputZoneTwoFingers(context);
        twoFingersMinDistance = LectureNotesPrefs.getInputZoneTwoFingersMinDistance(context);
        twoFingersDelay = LectureNotesPrefs.getInputZoneTwoFingersDelay(context);
        autoMove = LectureNotesPrefs.getInputZoneAutoMove(context);
        positionMode = LectureNotesPrefs.getInputZoneAutoMoveMode(context) == LectureNotesPrefs.InputZoneAutoMoveMode.Position;
        passiveFraction = LectureNotesPrefs.getInputZoneDelayAutoMovePassiveFraction(context);
        keepFraction = LectureNotesPrefs.getInputZoneDelayAutoMoveKeepFraction(context);
        delayNewLine.set(LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLine(context), LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineStepSize(context),
                LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineAdjust(context), LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineIndent(context));
        delay = LectureNotesPrefs.getInputZoneDelayAutoMoveDelay(context);
        positionKeepFraction = LectureNotesPrefs.getInputZonePositionAutoMoveKeepFraction(context);
        positionWidth = LectureNotesPrefs.getInputZonePositionAutoMoveWidth(context);
        positionActivate = LectureNotesPrefs.getInputZonePositionAutoMoveActivate(context);
        positionNewLine.set(LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLine(context), LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineStepSize(context),
                LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineAdjust(context), LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineIndent(context));
        oneFingerGesture = LectureNotesPrefs.getSafeZoneOneFingerGesture(context);
        arrest = LectureNotesPrefs.getSafeZoneArrest(context);
        gestureMinDistance = LectureNotesPrefs.getSafeZoneGestureMinDistance(context);
        gestureDelay = LectureNotesPrefs.getSafeZoneGestureDelay(context);
        snapToBoundary = LectureNotesPrefs.getSafeZoneSnapToBoundary(context);

        Notebook notebook = activity.notebook;
        page = notebook.getInputZonePage();
        anchorX = notebook.getInputZoneOffsetX();
        top = notebook.getInputZoneOffsetY();
        height = notebook.getInputZoneHeight();
        // If the page kept in the notebook is gone, the frame starts at the beginning of a line at
        // the top of the page in focus.
        if (page < 1 || page > notebook.getNumberOfPages()) {
            page = notebook.getPageInFocus();
            anchorX = leftToRight ? 0 : notebook.getPaperWidth();
            top = 0;
        }
        reached = 0;
    }

    void pause() {
        // A pending delayed move is dropped, and an open stroke is ended as written rather than
        // cancelled.
        view.removeCallbacks(delayedMove);
        if (strokePointer >= 0)
            view.penUp();
        strokePointer = -1;
        dragCount = 0;
        ignored.clear();
        passed.clear();
    }

    private boolean inputZoneActive() {
        Notebook notebook = activity.notebook;
        return provideInputZone && inputZoneShown && notebook != null && page >= 1 && page <= notebook.getNumberOfPages()
                && (activity.mode == NotebookContentActivity.Mode.Pencil || activity.mode == NotebookContentActivity.Mode.Eraser);
    }

    private boolean safeZoneActive() {
        return provideSafeZone && safeZoneShown && activity.notebook != null;
    }

    // menu /////////////////////////////////////////////////////////////////////////////////////

    /**
     * The pencil menu shows each zone that the settings provide, or hides it, each entry with the
     * divider above it.
     */
    void updatePencilMenu(View menuView) {
        int[][] entries = { { R.id.notebookcontent_pencil_show_inputzone, R.id.notebookcontent_pencil_show_inputzone_divider },
                { R.id.notebookcontent_pencil_hide_inputzone, R.id.notebookcontent_pencil_hide_inputzone_divider },
                { R.id.notebookcontent_pencil_show_safezone, R.id.notebookcontent_pencil_show_safezone_divider },
                { R.id.notebookcontent_pencil_hide_safezone, R.id.notebookcontent_pencil_hide_safezone_divider } };
        boolean[] shown = { provideInputZone && !inputZoneShown, provideInputZone && inputZoneShown, provideSafeZone && !safeZoneShown, provideSafeZone && safeZoneShown };
        for (int i = 0; i < entries.length; i++)
            for (int id : entries[i])
                menuView.findViewById(id).setVisibility(shown[i] ? View.VISIBLE : View.GONE);
    }

    /**
     * The input zone's icon, if the settings show it, switches it too and is disabled where
     * nothing is written.
     */
    void updateMenuItems(Menu menu, boolean darkTheme) {
        MenuItem icon = menu.findItem(R.id.notebookcontent_inputzone);
        icon.setVisible(provideInputZone && showIcon);
        boolean usable = activity.mode == NotebookContentActivity.Mode.Pencil || activity.mode == NotebookContentActivity.Mode.Eraser;
        int[] icons = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? new int[] { R.drawable.ic_menu_inputzone_landscape, R.drawable.ic_menu_inputzone_landscape_dark, R.drawable.ic_menu_inputzone_landscape_active,
                        R.drawable.ic_menu_inputzone_landscape_active_dark, R.drawable.ic_menu_inputzone_landscape_disabled, R.drawable.ic_menu_inputzone_landscape_disabled_dark }
                : new int[] { R.drawable.ic_menu_inputzone_portrait, R.drawable.ic_menu_inputzone_portrait_dark, R.drawable.ic_menu_inputzone_portrait_active,
                        R.drawable.ic_menu_inputzone_portrait_active_dark, R.drawable.ic_menu_inputzone_portrait_disabled, R.drawable.ic_menu_inputzone_portrait_disabled_dark };
        // The icons come in pairs of light and dark: 0 is plain, 2 is shown and 4 is disabled. For
        // example, usable, shown and dark gives 2 + 1 = 3.
        icon.setEnabled(usable).setIcon(icons[(!usable ? 4 : inputZoneShown ? 2 : 0) + (darkTheme ? 1 : 0)]);
    }

    boolean menuItem(int id) {
        if (id == R.id.notebookcontent_pencil_show_inputzone || id == R.id.notebookcontent_pencil_hide_inputzone || id == R.id.notebookcontent_inputzone)
            inputZoneShown = id == R.id.notebookcontent_inputzone ? !inputZoneShown : id == R.id.notebookcontent_pencil_show_inputzone;
        else if (id == R.id.notebookcontent_pencil_show_safezone || id == R.id.notebookcontent_pencil_hide_safezone)
            safeZoneShown = id == R.id.notebookcontent_pencil_show_safezone;
        else
            return false;
        // commit writes the file at once, before the menu and the view are updated.
        preferences.edit().putBoolean("NotebookContent:inputZone", inputZoneShown).putBoolean("NotebookContent:safeZone", safeZoneShown).commit();
        // When the input zone is turned on, the view scrolls so that its frame can be seen.
        if (inputZoneActive() && layout())
            showFrame();
        activity.updateMenuItems();
        view.refresh();
        return true;
    }

    // geometry /////////////////////////////////////////////////////////////////////////////////

    /**
     * Places the zones on the view and the frame on its page; false while the view has no size.
     */
    private boolean layout() {
        int width = view.getWidth(), viewHeight = view.getHeight();
        Notebook notebook = activity.notebook;
        if (width <= 0 || viewHeight <= 0 || notebook == null)
            return false;
        safe.set(preferences.getFloat("NotebookContent:safeZoneLeft", 0) * width, preferences.getFloat("NotebookContent:safeZoneTop", 0.75f) * viewHeight,
                preferences.getFloat("NotebookContent:safeZoneRight", 1) * width, preferences.getFloat("NotebookContent:safeZoneBottom", 1) * viewHeight);
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float bottom = viewHeight * (landscape ? bottomFractionLandscape : bottomFractionPortrait);
        bottomSafe.set(0, viewHeight - bottom, width, viewHeight);
        // The zones are stacked from the bottom. With a view height of 2000, a bottom fraction of
        // 0.05 and a zone fraction of 0.3, bottomSafe is 1900 to 2000 and the strip is 1300 to
        // 1900.
        strip.set(0, viewHeight - bottom - viewHeight * (landscape ? fractionLandscape : fractionPortrait), width, viewHeight - bottom);
        area.set(strip);
        buttons = new Button[0];
        if (showButtons) {
            Button third = buttonSet == LectureNotesPrefs.InputZoneButtons.Zoom ? Button.ZoomIn : Button.Undo;
            Button fourth = buttonSet == LectureNotesPrefs.InputZoneButtons.Zoom ? Button.ZoomOut : buttonSet == LectureNotesPrefs.InputZoneButtons.UndoRedo ? Button.Redo : Button.Direction;
            buttons = new Button[] { Button.Left, Button.Right, Button.Up, Button.Down, Button.NewLine, third, fourth };
            cell = strip.height() / 4 * buttonSize;
            // Adding 0.01 keeps rounding from losing a row. With buttonSize 1 the cell is a
            // quarter of the strip, giving 4 rows.
            rows = Math.max(1, (int) (strip.height() / cell + 0.01f));
            // This is integer division rounded up before the conversion: 7 buttons in 4 rows make
            // 2 columns.
            float columns = (buttons.length + rows - 1) / rows;
            // the buttons stand at the end of the line
            buttonsLeft = leftToRight ? strip.right - columns * cell : strip.left;
            if (leftToRight)
                area.right = buttonsLeft;
            else
                area.left = strip.left + columns * cell;
        }
        if (area.width() <= 0 || area.height() <= 0)
            return false;
        float h = frameHeight(height), w = h * area.width() / area.height();
        float left = Math.min(Math.max(leftToRight ? anchorX : anchorX - w, 0), notebook.getPaperWidth() - w);
        float frameTop = Math.min(Math.max(top, 0), notebook.getPaperHeight() - h);
        frame.set(left, frameTop, left + w, frameTop + h);
        return true;
    }

    /**
     * The frame's height for a wanted one (0 for one that suits the paper: a third of the paper
     * width across), as far as the page holds it.
     */
    private float frameHeight(float wanted) {
        float ratio = area.width() / area.height();
        int paperWidth = activity.notebook.getPaperWidth();
        // The default height shows a third of the paper width. For example, with paper 1200 wide
        // and an area four times as wide as high, it is 100 high and 400 wide. The cap at
        // paperWidth / ratio keeps the frame's width within the paper, so the clamp in layout
        // always has room.
        return Math.min(wanted > 0 ? wanted : paperWidth / 3.0f / ratio, Math.min(activity.notebook.getPaperHeight(), paperWidth / ratio));
    }

    private Button buttonAt(float x, float y) {
        for (int i = 0; i < buttons.length; i++) {
            // The buttons fill column after column: i / rows is the column and i % rows is the
            // row.
            float left = buttonsLeft + (i / rows) * cell, buttonTop = strip.top + (i % rows) * cell;
            if (x >= left && x < left + cell && y >= buttonTop && y < buttonTop + cell)
                return buttons[i];
        }
        return null;
    }

    /**
     * Puts the frame at this place of a page and keeps it in the notebook.
     */
    private void place(int newPage, float left, float newTop, float newHeight) {
        page = newPage;
        height = newHeight > 0 ? frameHeight(newHeight) : 0;
        top = newTop;
        // When writing from right to left, the anchor is the right edge, so the width at the new
        // height is added.
        anchorX = leftToRight ? left : left + frameHeight(height) * area.width() / area.height();
        layout();
        // The anchor and top are read back from the clamped frame, so the place kept in the
        // notebook always lies on the page.
        anchorX = leftToRight ? frame.left : frame.right;
        top = frame.top;
        activity.notebook.setInputZoneOffsetAndHeight(page, anchorX, top, height);
        showFrame();
        view.refresh();
    }

    /**
     * Scrolls the view so that the frame is seen above the zone.
     */
    private void showFrame() {
        Notebook notebook = activity.notebook;
        float scale = view.getPageWidth() / notebook.getPaperWidth();
        if (scale <= 0)
            return;
        float x = frame.left - view.getXOnPage(page, 0, 0), y = frame.top - view.getYOnPage(page, 0, 0);
        // The visible height ends at the strip's top, so the frame is not scrolled to lie under
        // the zone.
        float visibleWidth = view.getWidth() / scale, visibleHeight = strip.top / scale;
        // If the frame starts left of the visible part, or is wider than it, its left edge is
        // aligned. Otherwise the view scrolls only by how far its right edge overflows.
        float dx = x < 0 || frame.width() > visibleWidth ? x : Math.max(x + frame.width() - visibleWidth, 0);
        float dy = y < 0 || frame.height() > visibleHeight ? y : Math.max(y + frame.height() - visibleHeight, 0);
        if (dx != 0 || dy != 0)
            view.setOffset(view.getOffsetX() + dx, view.getOffsetY() + dy);
    }

    private float pageX(float x) {
        // This maps zone pixels to paper pixels. With the area 800 wide and the frame 400, a point
        // 100 right of the area's left edge is 50 paper pixels right of the frame's left edge.
        return frame.left + (x - area.left) * frame.width() / area.width();
    }

    private float pageY(float y) {
        return frame.top + (y - area.top) * frame.height() / area.height();
    }

    /**
     * How far along the line a point of the zone lies, as a fraction of its width.
     */
    private float along(float x) {
        return (leftToRight ? x - area.left : area.right - x) / area.width();
    }

    // moving the frame /////////////////////////////////////////////////////////////////////////

    private float step(float fraction, boolean adjust) {
        Notebook.PaperPattern pattern = activity.notebook.getPaperPattern();
        // The ruling's distance is used only on ruled or checkered paper; otherwise the step is a
        // fraction of the paper height.
        return adjust && (pattern == Notebook.PaperPattern.Ruled || pattern == Notebook.PaperPattern.Checkered) ? view.getLineSpacing() : fraction * activity.notebook.getPaperHeight();
    }

    /**
     * Down by the line step to the line's start; past the end of the page onto the next page, which
     * is appended if need be (as far as the trial allows).
     */
    private void newLine(LineStep lineStep) {
        Notebook notebook = activity.notebook;
        int newPageNumber = page;
        float newTop = frame.top + step(lineStep.step, lineStep.adjust);
        if (newTop + frame.height() > notebook.getPaperHeight() && newPage) {
            // A page is appended only when the frame is on the last page. Without the newPage
            // setting, layout clamps the frame to the bottom of the page.
            if (page < notebook.getNumberOfPages() || notebook.addPage()) {
                newPageNumber = page + 1;
                newTop = 0;
                view.setOffset(view.getOffsetX(), view.getOffsetY());
            } else
                Snack.makeText(activity, R.string.general_cannot_add_page_toast, Snack.Type.Error).show();
        }
        float indent = lineStep.indent * notebook.getPaperWidth();
        // This uses the frame's current width. When writing from right to left, the indent is
        // measured from the right edge.
        place(newPageNumber, leftToRight ? indent : notebook.getPaperWidth() - indent - frame.width(), newTop, height);
        reached = 0;
    }

    /**
     * Moves the frame on along the line by a fraction of its width; at the end of the line to a new
     * line if the automatic new line is on.
     */
    private void advance(float fraction, LineStep lineStep) {
        int paperWidth = activity.notebook.getPaperWidth();
        if (fraction <= 0)
            return;
        // The 0.5 pixel tolerance absorbs rounding. At the end of the line the frame goes to a new
        // line instead of advancing.
        if (lineStep.on && (leftToRight ? frame.right >= paperWidth - 0.5f : frame.left <= 0.5f)) {
            newLine(lineStep);
            return;
        }
        float before = frame.left;
        place(page, frame.left + (leftToRight ? 1 : -1) * fraction * frame.width(), frame.top, height);
        // The page edge can clamp the frame's move, so reached drops by the distance actually
        // moved. For example, if reached is 0.9 and the frame moves 0.6 widths, reached becomes
        // 0.3.
        reached = Math.max(reached - Math.abs(frame.left - before) / frame.width(), 0);
    }

    private void moveAfterDelay() {
        if (inputZoneActive() && layout() && reached > passiveFraction)
            advance(reached - keepFraction, delayNewLine);
    }

    private void press(Button button) {
        Notebook notebook = activity.notebook;
        // The second mode steps by a fraction of the frame's width; the first steps by a fraction
        // of the paper width.
        float sideways = leftRightSecondMode ? leftRightStep2 * frame.width() : leftRightStep * notebook.getPaperWidth();
        switch (button) {
            case Left:
            case Right:
                place(page, frame.left + (button == Button.Left ? -sideways : sideways), frame.top, height);
                break;
            case Up:
            case Down:
                float upDown = step(upDownStep, upDownAdjust);
                place(page, frame.left, frame.top + (button == Button.Up ? -upDown : upDown), height);
                break;
            case NewLine:
                newLine(newLine);
                break;
            case ZoomIn:
            case ZoomOut:
                // Zooming in makes the frame smaller, so the writing in the zone shows larger.
                place(page, frame.left, frame.top, button == Button.ZoomIn ? frame.height() / zoomStep : frame.height() * zoomStep);
                break;
            case Undo:
                view.undo();
                activity.updateMenuItems();
                break;
            case Redo:
                view.redo();
                activity.updateMenuItems();
                break;
            case Direction:
                leftToRight = !leftToRight;
                LectureNotesPrefs.setInputZoneWritingDirection(activity, leftToRight ? LectureNotesPrefs.InputZoneWritingDirection.LeftToRight : LectureNotesPrefs.InputZoneWritingDirection.RightToLeft);
                place(page, frame.left, frame.top, height);
                break;
        }
        // Every button, undo and redo included, starts the count of writing along the line again.
        reached = 0;
    }

    // touch ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Takes what lands in the zones and hands the other pointers of the event on to the screen's
     * own handling; false if the event goes on as it is.
     */
    boolean takes(MotionEvent event) {
        boolean input = inputZoneActive(), safeZone = safeZoneActive();
        // With both zones off, events are still taken while a pointer is held, a stroke is open or
        // a drag runs, so that a gesture begun in a zone ends there.
        if (passing || (!input && !safeZone && ignored.isEmpty() && strokePointer < 0 && dragCount == 0) || !layout())
            return false;
        view.getLocationInWindow(location);
        int action = event.getActionMasked(), index = event.getActionIndex(), id = event.getPointerId(index);
        // The event's coordinates are taken as relative to the window; subtracting the view's
        // place in the window gives view coordinates.
        float x = event.getX(index) - location[0], y = event.getY(index) - location[1];
        // A new gesture clears whatever an earlier one left, such as an open stroke or a drag that
        // never got its up.
        if (action == MotionEvent.ACTION_DOWN)
            pause();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (!land(event, index, id, x, y, input, safeZone))
                passed.add(id);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int stroke = event.findPointerIndex(strokePointer);
            if (stroke >= 0) {
                // The samples in the history are written before the current point, so the stroke
                // keeps their detail.
                for (int h = 0; h < event.getHistorySize(); h++)
                    view.penMoveOnPage(pageX(event.getHistoricalX(stroke, h) - location[0]), pageY(event.getHistoricalY(stroke, h) - location[1]),
                            event.getHistoricalPressure(stroke, h), event.getHistoricalEventTime(h));
                moveStroke(event, stroke, event.getX(stroke) - location[0], event.getY(stroke) - location[1]);
            }
            drag(event);
        }
        boolean up = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (up && id == strokePointer)
            endStroke(action == MotionEvent.ACTION_CANCEL);
        // A drag ends when one of its pointers lifts, or when the whole gesture ends or is
        // cancelled.
        if (up && (id == dragPointers[0] || id == dragPointers[1] || action != MotionEvent.ACTION_POINTER_UP))
            endDrag();
        // The event is handed on before a lifted pointer leaves passed, so that its up still
        // reaches the screen.
        boolean taken = pass(event, action, index);
        if (up) {
            passed.remove(id);
            ignored.remove(id);
        }
        return taken;
    }

    /**
     * A new pointer: a button, a safe place, the input zone or a drag of a zone takes it; false
     * if it goes on to the screen.
     */
    private boolean land(MotionEvent event, int index, int id, float x, float y, boolean input, boolean safeZone) {
        boolean finger = event.getToolType(index) != MotionEvent.TOOL_TYPE_STYLUS;
        boolean inStrip = input && strip.contains(x, y);
        // A finger joins a pending two-finger drag only inside the same zone and only while no
        // pointer has gone on to the screen.
        if (dragCount > 0 && dragCount < dragNeeded && finger && passed.isEmpty() && (dragSafeZone ? safe.contains(x, y) : area.contains(x, y))) {
            dragPointers[dragCount++] = id;
            startDrag(event);
            return true;
        }
        Button button = inStrip ? buttonAt(x, y) : null;
        if (button != null) {
            ignored.add(id);
            press(button);
            return true;
        }
        // The strip below the zone always writes nothing. The safe zone covers the input zone only
        // when safeZoneOnInputZone is set.
        if ((input && bottomSafe.contains(x, y)) || (safeZone && safe.contains(x, y) && (!inStrip || safeZoneOnInputZone))) {
            ignored.add(id);
            // Only a finger starts a safe-zone drag, and only when no stroke, drag or passed
            // pointer is under way.
            if (safeZone && finger && dragCount == 0 && strokePointer < 0 && passed.isEmpty() && !bottomSafe.contains(x, y))
                beginDrag(true, oneFingerGesture ? 1 : 2, oneFingerGesture ? 0 : gestureDelay, oneFingerGesture ? 0 : gestureMinDistance, id, event);
            return true;
        }
        boolean candidate = dragCount > 0 && dragCount < dragNeeded;
        if (!inStrip || !area.contains(x, y)) {
            // a stroke or a drag in a zone takes the pointers that come with it
            if (strokePointer < 0 && (dragCount == 0 || candidate)) {
                dragCount = 0;
                return false;
            }
            ignored.add(id);
            return true;
        }
        // With useStylus set, fingers never write; they can only drag.
        if (strokePointer < 0 && (dragCount == 0 || candidate) && passed.isEmpty() && (!useStylus || !finger)) {
            dragCount = 0;
            startStroke(event, index, x, y);
            return true;
        }
        ignored.add(id);
        if (twoFingers && finger && dragCount == 0) {
            // A second finger while a finger writes turns the stroke into a two-finger drag of the
            // frame. The stroke is cancelled, and its pointer becomes the drag's first.
            if (strokePointer >= 0 && !useStylus) {
                int first = strokePointer;
                endStroke(true);
                beginDrag(false, 2, twoFingersDelay, twoFingersMinDistance, first, event);
                dragPointers[dragCount++] = id;
                startDrag(event);
            } else if (strokePointer < 0)
                beginDrag(false, 2, twoFingersDelay, twoFingersMinDistance, id, event);
        }
        return true;
    }

    private void startStroke(MotionEvent event, int index, float x, float y) {
        view.removeCallbacks(delayedMove);
        float along = along(x);
        if (autoMove && positionMode && reached >= positionActivate && along >= positionKeepFraction && along <= positionKeepFraction + positionWidth)
            advance(reached - positionKeepFraction, positionNewLine);
        // The pointer is the stroke's only if the view accepts the pen going down.
        if (view.penDownOnPage(page, pageX(x), pageY(y), activity.mode == NotebookContentActivity.Mode.Eraser, event.getPressure(index), event.getEventTime())) {
            strokePointer = event.getPointerId(index);
            reach(x);
        }
    }

    private void moveStroke(MotionEvent event, int index, float x, float y) {
        view.penMoveOnPage(pageX(x), pageY(y), event.getPressure(index), event.getEventTime());
        reach(x);
    }

    /**
     * Notes how far along the line the pencil has written since the frame last moved.
     */
    private void reach(float x) {
        // Erasing does not count as writing along the line.
        if (activity.mode == NotebookContentActivity.Mode.Pencil)
            reached = Math.max(reached, along(x));
    }

    private void endStroke(boolean cancel) {
        if (cancel)
            view.penCancel();
        else
            view.penUp();
        strokePointer = -1;
        activity.updateMenuItems();
        // The delayed move is scheduled only after a completed stroke, and only in time mode.
        if (!cancel && autoMove && !positionMode)
            view.postDelayed(delayedMove, delay);
    }

    private void beginDrag(boolean safeZone, int needed, long gestureDelay, float minDistance, int id, MotionEvent event) {
        dragSafeZone = safeZone;
        dragNeeded = needed;
        dragDelay = gestureDelay;
        dragMinDistance = minDistance;
        dragPointers[0] = id;
        dragPointers[1] = -1;
        dragCount = 1;
        startDrag(event);
    }

    /**
     * Where the dragging pointers stand now is where the drag starts from.
     */
    private void startDrag(MotionEvent event) {
        if (dragCount < dragNeeded || !dragMiddle(event))
            return;
        // the text editor takes no pointer while a zone is dragged
        textEditor.setFullyExcluded(true);
        dragX = dragMiddleX;
        dragY = dragMiddleY;
        dragDistance = dragMiddleDistance;
        // the delay counts from the gesture's start, not from each move
        dragTime = event.getActionMasked() == MotionEvent.ACTION_MOVE ? dragTime : event.getEventTime();
        dragStarted = false;
        // Moves are measured from this snapshot and the start point, not added up from each event,
        // so rounding does not build up.
        dragRect.set(dragSafeZone ? safe : frame);
    }

    private float dragMiddleX, dragMiddleY, dragMiddleDistance;

    private boolean dragMiddle(MotionEvent event) {
        // With one pointer, the second is the first, so the middle is that pointer and the
        // distance is 0. If a pointer has gone from the event, index -1 stops the drag step.
        int first = event.findPointerIndex(dragPointers[0]), second = dragNeeded > 1 ? event.findPointerIndex(dragPointers[1]) : first;
        if (first < 0 || second < 0)
            return false;
        dragMiddleX = (event.getX(first) + event.getX(second)) / 2;
        dragMiddleY = (event.getY(first) + event.getY(second)) / 2;
        dragMiddleDistance = (float) Math.hypot(event.getX(first) - event.getX(second), event.getY(first) - event.getY(second));
        return true;
    }

    /**
     * Once the delay has passed and the pointers have moved by the minimal distance, the safe zone
     * follows them (resized by two, in the ways its arrest allows) or the frame is dragged along
     * under the input zone.
     */
    private void drag(MotionEvent event) {
        if (dragCount < dragNeeded || !dragMiddle(event))
            return;
        if (!dragStarted) {
            if (event.getEventTime() - dragTime < dragDelay) {
                // Until the delay has passed, the start point follows the pointers, so that motion
                // made during the delay does not count toward the minimal distance.
                startDrag(event);
                return;
            }
            // The drag starts once the middle has moved by the minimal distance or the spread
            // between the fingers has changed by it.
            if (Math.hypot(dragMiddleX - dragX, dragMiddleY - dragY) < dragMinDistance && Math.abs(dragMiddleDistance - dragDistance) < dragMinDistance)
                return;
            dragStarted = true;
        }
        float dx = dragMiddleX - dragX, dy = dragMiddleY - dragY;
        if (!dragSafeZone) {
            float scale = area.width() / dragRect.width();
            // The drag moves the page under the zone, so the frame goes the opposite way, in paper
            // pixels. With the area 800 wide and the frame 400, scale is 2, and a 100 pixel move
            // right shifts the frame 50 left.
            place(page, dragRect.left - dx / scale, dragRect.top - dy / scale, height);
            reached = 0;
            return;
        }
        // The size follows the spread between two fingers. A zero start distance keeps the size,
        // so there is no division by zero.
        float factor = dragNeeded > 1 && dragDistance > 0 ? dragMiddleDistance / dragDistance : 1;
        // One finger always moves the zone both ways; with two fingers, the arrest setting decides
        // which ways it moves.
        boolean horizontally = dragNeeded == 1 || arrest == LectureNotesPrefs.SafeZoneArrest.Full || arrest == LectureNotesPrefs.SafeZoneArrest.SizeAndHorizontally;
        boolean vertically = dragNeeded == 1 || arrest == LectureNotesPrefs.SafeZoneArrest.Full || arrest == LectureNotesPrefs.SafeZoneArrest.SizeAndVertically;
        // The size is capped at the view's, then the zone is resized about its center and clamped
        // inside the view.
        float width = Math.min(dragRect.width() * factor, view.getWidth()), zoneHeight = Math.min(dragRect.height() * factor, view.getHeight());
        float left = Math.min(Math.max(dragRect.centerX() + (horizontally ? dx : 0) - width / 2, 0), view.getWidth() - width);
        float zoneTop = Math.min(Math.max(dragRect.centerY() + (vertically ? dy : 0) - zoneHeight / 2, 0), view.getHeight() - zoneHeight);
        setSafeZone(left, zoneTop, left + width, zoneTop + zoneHeight);
    }

    private void endDrag() {
        if (dragCount > 0 && dragSafeZone && dragStarted && snapToBoundary) {
            // each side goes to the boundary of the view that it is nearer to
            float dx = safe.left < view.getWidth() - safe.right ? -safe.left : view.getWidth() - safe.right;
            float dy = safe.top < view.getHeight() - safe.bottom ? -safe.top : view.getHeight() - safe.bottom;
            setSafeZone(safe.left + dx, safe.top + dy, safe.right + dx, safe.bottom + dy);
        }
        // The text editor is let go only by a drag that was begun.
        if (dragCount > 0)
            textEditor.setFullyExcluded(false);
        dragCount = 0;
    }

    private void setSafeZone(float left, float zoneTop, float right, float bottom) {
        // at each move of a drag: the preferences are written to their file in the background
        preferences.edit().putFloat("NotebookContent:safeZoneLeft", left / view.getWidth()).putFloat("NotebookContent:safeZoneTop", zoneTop / view.getHeight())
                .putFloat("NotebookContent:safeZoneRight", right / view.getWidth()).putFloat("NotebookContent:safeZoneBottom", bottom / view.getHeight()).apply();
        safe.set(left, zoneTop, right, bottom);
        view.refresh();
    }

    /**
     * Hands the pointers that are not the zones' on to the screen as an event of their own; true if
     * the event needs no more handling.
     */
    private boolean pass(MotionEvent event, int action, int index) {
        int count = event.getPointerCount(), kept = 0, keptIndex = -1;
        int[] keep = new int[count];
        for (int i = 0; i < count; i++)
            if (passed.contains(event.getPointerId(i))) {
                if (i == index)
                    keptIndex = kept;
                keep[kept++] = i;
            }
        if (kept == count)
            return false;
        // A pointer action about a pointer that stays is re-coded for the smaller event. A lone
        // pointer becomes a plain DOWN or UP. Otherwise the action carries the pointer's new
        // index: with pointers 0, 1 and 2 and only 0 and 2 passed, pointer 2 lifting becomes
        // POINTER_UP with index 1.
        boolean pointerAction = action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL;
        // If no pointer is passed, or the acting pointer is the zones' own, the screen needs
        // nothing from this event.
        if (kept == 0 || (pointerAction && keptIndex < 0))
            return true;
        if (pointerAction) {
            boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
            action = kept == 1 ? (down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)
                    : (down ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | (keptIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[kept];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[kept];
        MotionEvent passedEvent = null;
        // The samples in the history are copied as a batch along with the current one, so the
        // screen sees the same motion detail.
        for (int h = 0; h <= event.getHistorySize(); h++) {
            for (int i = 0; i < kept; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                event.getPointerProperties(keep[i], properties[i]);
                coords[i] = new MotionEvent.PointerCoords();
                if (h < event.getHistorySize())
                    event.getHistoricalPointerCoords(keep[i], h, coords[i]);
                else
                    event.getPointerCoords(keep[i], coords[i]);
            }
            long time = h < event.getHistorySize() ? event.getHistoricalEventTime(h) : event.getEventTime();
            if (passedEvent == null)
                passedEvent = MotionEvent.obtain(event.getDownTime(), time, action, kept, properties, coords, event.getMetaState(), event.getButtonState(),
                        event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
            else
                passedEvent.addBatch(time, coords, event.getMetaState());
        }
        // While the split event is handed on, an event that comes back in here is let through as
        // it is.
        passing = true;
        activity.onTouchEvent(passedEvent);
        passing = false;
        passedEvent.recycle();
        return true;
    }

    // drawing //////////////////////////////////////////////////////////////////////////////////

    /**
     * Draws the input zone with the frame that it shows on the page, and the safe zones; the text
     * editor leaves touches in the safe zone to the screen.
     */
    void draw(Canvas canvas) {
        boolean input = inputZoneActive(), safeZone = safeZoneActive();
        // Drawing needs the current layout. If the view has no size, nothing is drawn.
        if (activity.notebook == null || ((input || safeZone) && !layout()))
            return;
        boolean dark = ColorTools.isColorDark(activity.notebook.getPaperColor());
        float density = view.getResources().getDisplayMetrics().density;
        line.setStrokeWidth(2 * density);
        if (input) {
            Notebook notebook = activity.notebook;
            float scale = view.getPageWidth() / notebook.getPaperWidth();
            float left = (frame.left - view.getXOnPage(page, 0, 0)) * scale, frameTop = (frame.top - view.getYOnPage(page, 0, 0)) * scale;
            line.setColor(LectureNotes.getColor(activity, dark ? R.color.notebookcontent_input_zone_light_dark : R.color.notebookcontent_input_zone_dark_light));
            canvas.drawRect(left, frameTop, left + frame.width() * scale, frameTop + frame.height() * scale, line);
            fill.setColor(LectureNotes.getColor(activity, dark ? R.color.notebookcontent_input_zone_dark_dark : R.color.notebookcontent_input_zone_light_light));
            if (!opaque)
                canvas.drawRect(strip, fill);
            view.drawPageRegion(canvas, page, frame, area, opaque, allDisplayedLayers);
            label.setColor(line.getColor());
            label.setTextSize(cell / 2);
            for (int i = 0; i < buttons.length; i++) {
                float buttonLeft = buttonsLeft + (i / rows) * cell, buttonTop = strip.top + (i % rows) * cell;
                canvas.drawRect(buttonLeft, buttonTop, buttonLeft + cell, buttonTop + cell, fill);
                canvas.drawRect(buttonLeft, buttonTop, buttonLeft + cell, buttonTop + cell, line);
                canvas.drawText(buttonLabels[buttons[i].ordinal()], buttonLeft + cell / 2, buttonTop + cell * 2 / 3, label);
            }
            canvas.drawLine(strip.left, strip.top, strip.right, strip.top, line);
            fill.setColor(LectureNotes.getColor(activity, dark ? R.color.notebookcontent_safe_zone_dark_dark : R.color.notebookcontent_safe_zone_light_light));
            canvas.drawRect(bottomSafe, fill);
        }
        Rect[] excluded = null;
        if (safeZone) {
            canvas.save();
            // Unless safeZoneOnInputZone is set, the safe zone is not drawn over the strip, just
            // as its touches are not taken there.
            if (input && !safeZoneOnInputZone)
                canvas.clipRect(0, 0, view.getWidth(), strip.top);
            fill.setColor(LectureNotes.getColor(activity, dark ? R.color.notebookcontent_safe_zone_dark_dark : R.color.notebookcontent_safe_zone_light_light));
            line.setColor(LectureNotes.getColor(activity, dark ? R.color.notebookcontent_safe_zone_light_dark : R.color.notebookcontent_safe_zone_dark_light));
            canvas.drawRect(safe, fill);
            canvas.drawRect(safe, line);
            canvas.restore();
            int left = textEditor.getLeft() + textEditor.getPaddingLeft(), editorTop = textEditor.getTop() + textEditor.getPaddingTop();
            // The text editor's coordinates are measured from its content, inside the padding. The
            // rectangle is cut to that content.
            Rect rect = new Rect((int) safe.left - left, (int) safe.top - editorTop, (int) safe.right - left, (int) safe.bottom - editorTop);
            if (textEditor.getVisibility() == View.VISIBLE && rect.intersect(0, 0, textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight(),
                    textEditor.getHeight() - textEditor.getPaddingTop() - textEditor.getPaddingBottom()))
                excluded = new Rect[] { rect };
        }
        // This is set at every draw, so the exclusion is cleared when the safe zone is hidden.
        textEditor.setExcludedRect(excluded);
    }
}
