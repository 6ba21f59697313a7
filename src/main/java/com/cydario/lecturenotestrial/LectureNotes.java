/*
 * The launcher activity and a set of shared static helpers. In onCreate it probes the device and
 * records stylus, device-type and installer facts in the private preferences file named after
 * appName. It then checks external storage, caches the directory settings and reads the launching
 * intent: an image or PDF to view or send, shared text, a search result, or a shortcut or widget
 * extra. From that it writes path, import and "tunnel" flags to the same preferences, starts
 * NotebooksBoardActivity and finishes. When storage or the app directory cannot be used, it shows
 * a Communication dialog instead, and OK finishes the activity. The static helpers pick colors,
 * drawables and backgrounds by API level, keep widget and offset values in the same preferences
 * file, and give action-bar icons visible titles.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * An instance normally lives through a single onCreate pass: on the success path it starts the
 * notebooks board and finishes at once. The fields importType, notebookType and nameType are set
 * while the intent is parsed and read further down in the same onCreate.
 */
public class LectureNotes extends Activity {
    // LogCat tag
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    // name for this app
    public static final String appName = "LectureNotes";
    // Prefix to add to the app name to hide it (passwords, ...)
    public static final String appNameToHide = "LectureNotes \u2014 ";
    // name for COMPONENT
    public static final String className = "LectureNotes";

    // global tag
    public static final String globalTAG = "LectureNotes";

    // is this a special version?
    public static final boolean specialVersion = false;
    // is this a trial version?
    public static final boolean trialVersion = true;
    // minimum visible duration of the splash screen, in ms
    private static final long splashScreenMinDuration = 500L;
    /**
     * Limits for the trial build: at most two notebooks, and eight pages per notebook.
     */
    public static final int trialVersionNumberOfNotebooksMaximum = 2; // maximum
    // number of notebooks
    public static final int trialVersionNumberOfPagesMaximum = 8; // maximum
    // number of pages per notebook
    public static final String appNameTrialVersion = appName + " (Trial Version)";

    // filename patterns that are blocked
    public static final String blockedFilenames[] = {"^\\.nomedia$",
            "^\\.ln.*$", "^\\.lr$", "^\\.lv$", "^\\.lp$", "^\\.pv$", "^\\.ds$"};
    /**
     * Collects the blocked-name pattern arrays of this class and of the other classes into one
     * table, so a single loop can test a filename against all of them. Every pattern in this class
     * is anchored with ^ and $, so it must match the whole name; for example "^\\.ln.*$" blocks
     * any name that starts with ".ln". Building this array reads the static fields of each listed
     * class, so those classes are initialized when this class is.
     */
    public static final String allBlockedFilenames[][] = {blockedFilenames,
            FileProvider.blockedFilenames, LectureNotesPrefs.blockedFilenames,
            NotebooksBoardActivity.blockedFilenames,
            ChangeQuickNotebookActivity.blockedFilenames,
            NotebookContentActivity.blockedFilenames,
            NotebookOverviewActivity.blockedFilenames,
            NotebookExportZIPActivity.blockedFilenames,
            NotebookImportPDFActivity.blockedFilenames,
            RenderPDFActivity.blockedFilenames, HelpActivity.blockedFilenames,
            JavaScriptDrawingTool.blockedFilenames,
            JavaScriptPaperPatternExamples.blockedFilenames};

    public static final int dialogGeneralMaxNameLength = 40; // maximum
    // length of
    // notebook and
    // folder names
    // shown in
    // dialogs
    public static final int menuGeneralMaxNameLength = 40; // maximum
    // length of
    // notebook and
    // folder names
    // shown in the
    // menu
    public static final int menuFolderMaxNameLength = 34; // maximum length
    // of folder
    // names shown
    // in the menu
    public static final int menuNotebookMaxNameLength = 36; // maximum
    // length of
    // notebook
    // names shown
    // in the menu
    public static final int paletteMaxNameLength = 18; // maximum
    // length of
    // palette color
    // names
    public static final int shortcutNotebookMaxNameLength = 18; // maximum
    // length of
    // notebook
    // names on a
    // shortcut

    public static final float dialogSizeFraction[] = {1.f, 0.75f, 0.5f}; // padStandard,
    // padSmall,
    // phone
    public static final float textSize[] = {18.f * dialogSizeFraction[0], 18.f
            * dialogSizeFraction[1], 18.f * dialogSizeFraction[2]}; // padStandard,
    // padSmall,
    // phone

    public static final String COMPONENT = "com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.LectureNotes";
    /**
     * A flattened "package/class" component name. onCreate parses it with
     * ComponentName.unflattenFromString and then enables or disables that component, depending on
     * whether a PDF viewer is available.
     */
    public static final String COMPONENT_PDF = "com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.LectureNotesPDF";
    /**
     * Installer package names. onCreate compares the installing package against these three and
     * stores the matching INSTALLER_* label under INSTALLER, or INSTALLER_UNKNOWN when none
     * matches.
     */
    public static final String ACTION_AMAZON = "com.amazon.venezia";
    public static final String ACTION_GOOGLE = "com.android.vending";
    public static final String ACTION_SAHARA = "com.wmode.sahara.appstore";
    public static final String INSTALLER_UNKNOWN = "UNKNOWN";
    public static final String INSTALLER_GOOGLE = "Google";
    public static final String INSTALLER_AMAZON = "Amazon";
    public static final String INSTALLER_SAHARA = "Sahara";
    /**
     * Fixed store deep links for this app and its companion apps. Each store has its own URI
     * scheme, with the package given as a query or path parameter.
     */
    public static final String URI_MARKET_LECTURENOTES = "market://details?id=com.cydario.lecturenotestrial";
    public static final String URI_MARKET_PDFVIEW = "market://details?id=com.cydario.pdfview";
    public static final String URI_AMZN_LECTURENOTES = "amzn://apps/android?p=com.cydario.lecturenotestrial";
    public static final String URI_AMZN_PDFVIEW = "amzn://apps/android?p=com.cydario.pdfview";
    public static final String URI_MARKET_LECTURERECORDINGS = "market://details?id=com.cydario.lecturerecordings";
    public static final String URI_MARKET_LECTUREVIDEOS = "market://details?id=com.cydario.lecturevideos";
    public static final String URI_AMZN_LECTURERECORDINGS = "amzn://apps/android?p=com.cydario.lecturerecordings";
    public static final String URI_AMZN_LECTUREVIDEOS = "amzn://apps/android?p=com.cydario.lecturevideos";
    public static final String URI_MARKET_LECTUREPRESENTATIONS = "market://details?id=com.cydario.lecturepresentations";
    public static final String URI_AMZN_LECTUREPRESENTATIONS = "amzn://apps/android?p=com.cydario.lecturepresentations";
    /**
     * onCreate deletes this file from the app directory on every start where the directory can be
     * listed. Without the marker, the platform media scanner may index media files in that
     * directory.
     */
    private static final String noMediaFilename = ".nomedia";

    /**
     * Preference keys are built as globalTAG plus a colon and a suffix, so they share one
     * namespace in the preferences file. onCreate rewrites these three stylus flags on every
     * start, so they always reflect the current device and API level.
     */
    public static final String STYLUS_ONLY_HARDWARE_SUPPORTED = globalTAG
            + ":stylusOnlyHardwareSupported";
    public static final String STYLUS_BUTTON_SUPPORTED = globalTAG
            + ":stylusButtonSupported";
    public static final String STYLUS_TWO_BUTTONS_SUPPORTED = globalTAG
            + ":stylusTwoButtonsSupported";

    /**
     * Holds one of the INSTALLER_* labels, rewritten on each start that reaches the installer
     * check.
     */
    public static final String INSTALLER = globalTAG + ":installer";
    /**
     * The device-type flags are written together in one commit. NO_LAUNCHER_SHORTCUTS_OR_WIDGETS
     * is true when either device flag is true.
     */
    public static final String KINDLE_DEVICE = globalTAG + ":kindleDevice";
    public static final String CHROMEBOOK_DEVICE = globalTAG
            + ":chromebookDevice";
    public static final String NO_LAUNCHER_SHORTCUTS_OR_WIDGETS = globalTAG
            + ":noLauncherShortcutsOrWidgets";

    /**
     * Both timestamps are epoch milliseconds. A stored 0, the default, means "not yet set", so
     * each is written only once: at the first start that gets past the storage checks, or at the
     * first start that finds a PDF viewer.
     */
    public static final String FIRST_START_TIME = globalTAG + ":firstStartTime";
    public static final String FIRST_PDFVIEW_TIME = globalTAG
            + ":firstPDFViewTime";

    /**
     * Key of the string set that getWidgetSet, putWidgetSet and hasEmptyWidgets read and write.
     */
    public static final String WIDGET_SET = globalTAG + ":widgetSet";

    public static final String seedUUIDString = "91119bf4-354a-092c-45a7-10f3093d7342\n"
            + "ea4c3737-7859-6083-a8f9-5beaadafdfa1\n" + "aca13af9-fab7-22c0-b950-072a8feab7ba\n"
            + "51c831fb-a662-794b-d4cb-7bcaf103ba49";

    /**
     * Read from the preferences at the top of onCreate. When true, it selects the dark theme
     * before any dialog of this activity is built.
     */
    private boolean useDarkTheme = false;

    /**
     * Returns the stored set, or a new empty HashSet when the key was never written.
     * SharedPreferences requires that the returned set not be modified, so a caller should copy it
     * before adding or removing entries.
     */
    public static Set<String> getWidgetSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(
                LectureNotes.WIDGET_SET, new HashSet<String>());
    }

    /**
     * Replaces the whole stored set. commit writes synchronously, so the new set is on disk when
     * this returns.
     */
    public static void putWidgetSet(Context context, Set<String> widgetSet) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet(LectureNotes.WIDGET_SET, widgetSet)
                .commit();
    }

    /**
     * Reports whether any stored widget entry has an empty path part. It returns false for an
     * empty set and stops at the first empty entry.
     */
    public static boolean hasEmptyWidgets(Context context) {
        boolean hasEmpty = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        Set<String> widgetSet = sharedPreferences.getStringSet(
                LectureNotes.WIDGET_SET, new HashSet<String>());
        for (String widgetString : widgetSet) {
            // The path is the text strictly between the first and the last separator. For
            // "12/Folder/Notebook/": min=2 and max=18, giving "Folder/Notebook". For "12//": min=2
            // and max=3, giving "", which is empty. With fewer than two separators min is not
            // below max, so the path also counts as empty.
            int min = widgetString.indexOf(File.separator);
            int max = widgetString.lastIndexOf(File.separator);
            String path = min < max ? widgetString.substring(min + 1, max) : "";
            if (path.isEmpty()) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    /**
     * Key for the stored menu icon shift, read by getMenuIconShift and written by
     * updateMenuIconShift.
     */
    public static final String MENU_ICON_SHIFT = globalTAG + ":menuIconShift";
    /**
     * The key text says toastOffsetY although the constant is named for snacks. Renaming the
     * string would orphan offsets that are already stored.
     */
    public static final String SNACK_OFFSET_Y = globalTAG + ":toastOffsetY"; // in
    // px

    public static int getColor(Context context, int id) {
        // Context.getColor exists from API 23 and resolves the color against the context's theme.
        // Older levels fall back to Resources.getColor, which has no theme.
        if (Build.VERSION.SDK_INT >= 23)
            return context.getColor(id); // Context.getColor
        else
            return context.getResources().getColor(id);
    }

    /**
     * Chooses the color resource by API level, with 14 as the cut-off, and resolves it through
     * getColor.
     */
    public static int getColor_HC(Context context, int highColorId,
                                  int lowColorId) {
        int id;
        if (Build.VERSION.SDK_INT >= 14)
            id = highColorId;
        else
            id = lowColorId;
        return getColor(context, id);
    }

    /**
     * Three API tiers. For example, API 16 falls into the 14–18 band and uses highColorId, while
     * API 12 uses lowColorId.
     */
    public static int getColor_ICSJB_HC(Context context, int ICSJBColorId,
                                        int highColorId, int lowColorId) {
        int id;
        if (Build.VERSION.SDK_INT >= 19)
            id = ICSJBColorId;
        else if (Build.VERSION.SDK_INT >= 14)
            id = highColorId;
        else
            id = lowColorId;
        return getColor(context, id);
    }

    /**
     * Unlike getColor_ICSJB_HC, highColorId here is the one used on API 19 and above; ICSJBColorId
     * is used below 19.
     */
    public static int getColor_HCICSJB(Context context, int highColorId,
                                       int ICSJBColorId) {
        int id;
        if (Build.VERSION.SDK_INT >= 19)
            id = highColorId;
        else
            id = ICSJBColorId;
        return getColor(context, id);
    }

    /**
     * The default color is resolved first, so it is returned when the theme does not define the
     * attribute or when the lookup throws. Both Exception and Error are swallowed, so a missing
     * attribute never stops the caller.
     */
    public static int getAttributeColor(Context context, int attributeId,
                                        int defaultId) {
        int color;
        color = getColor(context, defaultId);
        try {
            TypedArray a = context.obtainStyledAttributes(new int[]{attributeId});
            color = a.getColor(0, color);
            a.recycle();
        } catch (Exception e) {
            // nothing
        } catch (Error e) {
            // nothing
        }
        return color;
    }

    /**
     * Same as getAttributeColor, except that the fallback color comes from the two-tier
     * getColor_HC.
     */
    public static int getAttributeColor_HC(Context context, int attributeId,
                                           int highDefaultId, int lowDefaultId) {
        int color;
        color = getColor_HC(context, highDefaultId, lowDefaultId);
        try {
            TypedArray a = context.obtainStyledAttributes(new int[]{attributeId});
            color = a.getColor(0, color);
            a.recycle();
        } catch (Exception e) {
            // nothing
        } catch (Error e) {
            // nothing
        }
        return color;
    }

    /**
     * Same as getAttributeColor, except that the fallback color comes from the three-tier
     * getColor_ICSJB_HC.
     */
    public static int getAttributeColor_ICSJB_HC(Context context,
                                                 int attributeId, int ICSJBDefaultId, int highDefaultId,
                                                 int lowDefaultId) {
        int color;
        color = getColor_ICSJB_HC(context, ICSJBDefaultId, highDefaultId,
                lowDefaultId);
        try {
            TypedArray a = context.obtainStyledAttributes(new int[]{attributeId});
            color = a.getColor(0, color);
            a.recycle();
        } catch (Exception e) {
            // nothing
        } catch (Error e) {
            // nothing
        }
        return color;
    }

    /**
     * Same as getAttributeColor, except that the fallback color comes from getColor_HCICSJB.
     */
    public static int getAttributeColor_HCICSJB(Context context,
                                                int attributeId, int highDefaultId, int ICSJBDefaultId) {
        int color;
        color = getColor_HCICSJB(context, highDefaultId, ICSJBDefaultId);
        try {
            TypedArray a = context.obtainStyledAttributes(new int[]{attributeId});
            color = a.getColor(0, color);
            a.recycle();
        } catch (Exception e) {
            // nothing
        } catch (Error e) {
            // nothing
        }
        return color;
    }

    /**
     * The boolean parameter plays no part in the result; only the API level, 21 or higher, decides
     * which color resource is used.
     */
    public static int getActiveIconColor(Context context, boolean ignored) {
        if (Build.VERSION.SDK_INT >= 21) // Lollipop
            return getColor(context,
                    R.color.theme_icon_active_66dark_34light);
        else
            return getColor(context, R.color.theme_icon_active_legacy);
    }

    /**
     * Context.getDrawable is used from API 21 and applies the context's theme. Older levels use
     * the Resources variant without a theme.
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        if (Build.VERSION.SDK_INT >= 21)
            return context.getDrawable(drawableId); // Context.getDrawable
        else
            return context.getResources().getDrawable(drawableId);
    }

    /**
     * API 19 and above use resID; older levels use resIDLegacy.
     */
    public static void setBackgroundResource_HCICSJB(View view, int resID,
                                                     int resIDLegacy) {
        if (Build.VERSION.SDK_INT >= 19)
            view.setBackgroundResource(resID);
        else
            view.setBackgroundResource(resIDLegacy);
    }

    /**
     * API 21 and above only change the weight, size and case, not the color. The size is 14sp
     * scaled by dialogSizeFraction; for example, textSizeIndex 1 gives 14 × 0.75 = 10.5sp.
     * textSizeIndex must lie in 0..2 on those levels. API 14–20 only recolor the text, in holo
     * blue dark or light to match the theme, and older levels use dark gray.
     */
    public static void setDialogPreferencePartTitleStyle(TextView view,
                                                         boolean useDarkTheme, int textSizeIndex) {
        if (Build.VERSION.SDK_INT >= 21) {
            EditableTools.setTypefaceBold(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    14.f * dialogSizeFraction[textSizeIndex]);
            view.setAllCaps(true);
        } else if (Build.VERSION.SDK_INT >= 14)
            view.setTextColor(getColor(view.getContext(), useDarkTheme ? android.R.color.holo_blue_dark
                    : android.R.color.holo_blue_light));
        else
            view.setTextColor(getColor(view.getContext(), android.R.color.darker_gray));
    }

    /**
     * From API 23 the width and height are set directly. Below that, the older layout-mode call is
     * used. Any failure is swallowed, so the popup then keeps its previous size.
     */
    public static void setPopupWindowLayoutMode(PopupWindow popupWindow,
                                                int width, int height) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
            } else
                popupWindow.setWindowLayoutMode(width, height); // PopupWindow.setWindowLayoutMode, deprecated in API level 23
        } catch (Exception e) {
            // nothing
        } catch (Error e) {
            // nothing
        }
    }

    /**
     * Returns the last offset stored by updateSnackVerticalOffset, or 0 if none was ever stored.
     */
    public static int getSnackVerticalOffset(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LectureNotes.SNACK_OFFSET_Y, 0);
    }

    /**
     * Measures where the snack's view landed on screen and stores that top edge, minus the gesture
     * offset, for later placement. The 100 ms delay lets the view be laid out and attached before
     * it is measured. When snack.getView() is null, nothing happens.
     */
    public static void updateSnackVerticalOffset(Context context,
                                                 Snack snack, int gestureVerticalOffset) {
        View view = snack.getView();
        if (view != null) {
            final View finalView = view;
            final Context finalContext = context;
            final int finalGestureVerticalOffset = gestureVerticalOffset;
            finalView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A view that is no longer shown is skipped, so a dismissed snack cannot
                    // overwrite the stored value.
                    if (finalView.isShown()) {
                        int[] viewpos = new int[]{0, 0};
                        finalView.getLocationOnScreen(viewpos);
                        // null and off-screen cases
                        if (viewpos[1] > 0) {
                            SharedPreferences sharedPreferences = finalContext
                                    .getSharedPreferences(LectureNotes.appName,
                                            Context.MODE_PRIVATE);
                            // Clamped at 0. For example, y=1800 with a gesture offset of 120
                            // stores 1680, while y=100 with an offset of 150 stores 0.
                            sharedPreferences
                                    .edit()
                                    .putInt(LectureNotes.SNACK_OFFSET_Y,
                                            Math.max(viewpos[1]
                                                    - finalGestureVerticalOffset, 0))
                                    .commit();
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * The action-bar icons are plain placeholders, and a narrow action bar shows an icon without its title: each
     * action item of the menu gets a view that shows its title beside its icon. The action bar sets the visibility
     * of that view whenever an item changes, and the view then takes the item's icon, title and enabled state anew.
     * A tap does what the item does; an item with a submenu opens the submenu below the view.
     */
    public static void showTitlesOfActionItems(final Activity activity, final Menu menu) {
        // Without an action bar the menu is left untouched.
        if (activity.getActionBar() == null)
            return;
        // The bar's themed context is used so that the created views match the bar's colors and
        // style, not the activity's.
        Context context = activity.getActionBar().getThemedContext();
        // Index 0 is the text appearance and index 1 the text color, read below for every created
        // view. The array is recycled only after the loop because every view still reads from it.
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionMenuTextAppearance, android.R.attr.actionMenuTextColor });
        // the size at which the action bar shows an icon
        final int iconSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
        // Only top-level items get a view; submenu items are reached through the popup that a tap
        // opens.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Items without an icon are left as they are. Items that already have an action view
            // are skipped, which also means a second call does not wrap the same item again.
            if (item.getIcon() == null || item.getActionView() != null)
                continue;
            // The icon bounds must be set before setCompoundDrawablesRelative, because that call
            // draws the drawable with the bounds it already has. An unbounded icon could draw at
            // zero size.
            TextView view = new TextView(context, null, android.R.attr.actionButtonStyle) {
                @Override
                public void setVisibility(int visibility) {
                    super.setVisibility(visibility);
                    Drawable icon = item.getIcon();
                    if (icon != null)
                        icon.setBounds(0, 0, iconSize, iconSize);
                    setCompoundDrawablesRelative(icon, null, null, null);
                    setText(item.getTitle());
                    setEnabled(item.isEnabled());
                }
            };
            // its own id: the item's id would name it as the icon-only button whose icon some screens shift to the centre
            view.setId(View.generateViewId());
            // getResourceId falls back to 0 when the theme lacks the attribute.
            view.setTextAppearance(a.getResourceId(0, 0));
            view.setTextColor(a.getColorStateList(1));
            // A plain item runs its action through performIdentifierAction on the original menu,
            // so the activity's normal item handling runs just as for a tap on the icon.
            view.setOnClickListener(v -> {
                if (!item.hasSubMenu()) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                    return;
                }
                // The submenu is copied on every tap, so the popup shows the current visibility,
                // checked and enabled states.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                copyMenu(item.getSubMenu(), popupMenu.getMenu());
                // For an item that has no submenu, the listener returns the result of running that
                // item on the original menu. For an item that has its own submenu, it returns
                // false.
                popupMenu.setOnMenuItemClickListener(subItem -> !subItem.hasSubMenu() && menu.performIdentifierAction(subItem.getItemId(), 0));
                popupMenu.show();
            });
            // With an action view set, the action bar shows this text-and-icon view in place of
            // the icon-only button.
            item.setActionView(view);
        }
        // Recycling returns the TypedArray to the system and must happen exactly once, after its
        // last use.
        a.recycle();
    }

    /**
     * Recursively copies the visible items of one menu into another, keeping ids, titles and the
     * checkable, checked and enabled states. Hidden items are skipped at every level. The order
     * value is the source index, so gaps remain: if A is hidden, B is added with order 1. A
     * submenu is copied with its title only, and icons are not copied.
     */
    private static void copyMenu(Menu from, Menu to) {
        for (int i = 0; i < from.size(); i++) {
            MenuItem item = from.getItem(i);
            if (!item.isVisible())
                continue;
            if (item.hasSubMenu())
                copyMenu(item.getSubMenu(), to.addSubMenu(0, item.getItemId(), i, item.getTitle()));
            else
                to.add(0, item.getItemId(), i, item.getTitle()).setCheckable(item.isCheckable()).setChecked(item.isChecked()).setEnabled(item.isEnabled());
        }
    }

    /**
     * Returns 0 when no shift has been stored.
     */
    public static int getMenuIconShift(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LectureNotes.MENU_ICON_SHIFT, 0);
    }

    /**
     * Stores the shift synchronously with commit, so the next getMenuIconShift sees it.
     */
    public static void updateMenuIconShift(Context context, int menuIconShift) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putInt(LectureNotes.MENU_ICON_SHIFT, menuIconShift).commit();
    }

    /**
     * Runs the whole start sequence on the main thread: preference writes with commit, a possible
     * file copy, and a possible sleep for the splash screen. Each branch ends either with finish
     * after the board is launched, or with an abort dialog whose OK button finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // uptimeMillis is used so that a change of the wall clock cannot stretch or shorten the
        // splash wait computed near the end.
        long splashScreenStartTime = SystemClock.uptimeMillis();

        // The theme must be set before any dialog is created; the abort dialogs below use it.
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme)
            setTheme(R.style.Theme_Dark_Logo);

        // stylus-only hardware support
        boolean stylusOnlyHardwareSupported = false;
        // These two flags start false and are upgraded by the checks below. The most specific
        // test, the reflective class probe, runs last.
        boolean stylusButtonSupported = false;
        boolean stylusTwoButtonsSupported = false;

        // The test passes on every device with API 14 or higher. Below that it passes only for a
        // fixed list of manufacturer and model pairs. The comparisons lowercase with
        // Locale.ENGLISH, so a user locale with special case rules cannot change the compared
        // text.
        if (Build.VERSION.SDK_INT >= 14
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("lenovo") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("thinkpad tablet"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc_flyer_p512_na"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc flyer p512"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc flyer p510e"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("pg41200"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc pg09410"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc-p715a"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc flyer"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc_p510e"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("htc") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("htc_p515e")))
            stylusOnlyHardwareSupported = true;
        // All flags of this class live in one private preferences file named after appName, which
        // other activities open by the same name.
        SharedPreferences sharedPreferences = getSharedPreferences(
                LectureNotes.appName, Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putBoolean(LectureNotes.STYLUS_ONLY_HARDWARE_SUPPORTED,
                        stylusOnlyHardwareSupported)
                .commit();

        // set Boolean preferences for stylus buttons and second stylus button
        if (Build.VERSION.SDK_INT >= 14
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("lenovo") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("thinkpad tablet")))
            stylusButtonSupported = true;
        if (Build.VERSION.SDK_INT >= 14)
            stylusTwoButtonsSupported = true;
        // Only an older listed device that still lacks button support reaches the probe. If the
        // vendor pen class loads, both button flags become true. A missing class throws, the
        // exception is swallowed, and the flags keep their values.
        if (stylusOnlyHardwareSupported && !stylusButtonSupported) {
            try {
                Class
                        .forName("com.htc.pen.PenEvent"); // several
                // HTC Flyer tablets

                stylusButtonSupported = true;
                stylusTwoButtonsSupported = true;
            } catch (Exception e) {
                // nothing
            } catch (Error e) {
                // nothing
            }
        }
        // Both button flags go in one commit, after the probe has had its chance to change them.
        sharedPreferences
                .edit()
                .putBoolean(LectureNotes.STYLUS_BUTTON_SUPPORTED,
                        stylusButtonSupported)
                .putBoolean(LectureNotes.STYLUS_TWO_BUTTONS_SUPPORTED,
                        stylusTwoButtonsSupported).commit();

        // The same PackageManager is reused for the feature check, the installer lookup and the
        // component setting.
        PackageManager packageManager = getPackageManager();

        // Kindle Fire and other Amazon devices do not have launcher shortcuts or widgets
        boolean kindleDevice = false;
        // Matches one manufacturer with three model patterns: two exact names and a "kf" prefix
        // that covers a whole model family.
        if ((Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("amazon") && Build.MODEL.toLowerCase(
                Locale.ENGLISH).equals("kindle fire"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("amazon") && Build.MODEL
                .toLowerCase(Locale.ENGLISH)
                .startsWith("kf"))
                || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)
                .equals("amazon") && Build.MODEL
                .toLowerCase(Locale.ENGLISH).equals("sd4930ur")))
            kindleDevice = true;

        // Reads a system feature flag, so no manufacturer or model list is needed for this device
        // type.
        boolean chromebookDevice = packageManager.hasSystemFeature("org.chromium.arc.device_management");
        // Either device type disables launcher shortcuts and widgets.
        boolean noLauncherShortcutsOrWidgets = kindleDevice || chromebookDevice;

        sharedPreferences.edit().putBoolean(LectureNotes.KINDLE_DEVICE, kindleDevice).putBoolean(LectureNotes.CHROMEBOOK_DEVICE, chromebookDevice).putBoolean(LectureNotes.NO_LAUNCHER_SHORTCUTS_OR_WIDGETS, noLauncherShortcutsOrWidgets).commit();

        // Set by any failure path. Then the matching dialog is shown instead of starting the
        // board.
        boolean abort = false;
        // Abort LectureNotes if the media (the directory on the external
        // storage) is not present
        String externalStorageState = Environment.getExternalStorageState();

        // Only fully mounted, writable storage continues. Read-only storage and every other state
        // abort, each with its own dialog.
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {

            // save external directory settings to avoid too slow calls that can be called during a touch event
            boolean fallbackMethod = LectureNotesPrefs.getFallbackMethod(this);
            // If the fallback method is off but the directory name that the chosen method needs is
            // empty, the fallback is forced on. customMethod 0 checks appDirname, and any other
            // value checks appFullDirname. For example, customMethod 2 with an empty
            // appFullDirname turns fallbackMethod on.
            int customMethod = LectureNotesPrefs.getCustomMethod(this);
            String appDirname = LectureNotesPrefs.getAppDirectoryName(this);
            String appFullDirname = LectureNotesPrefs.getAppFullDirectoryName(this);

            // use the fallback method if the app directory name is empty
            if (!fallbackMethod && (customMethod == 0 ? (appDirname.isEmpty()) : (appFullDirname.isEmpty())))
                fallbackMethod = true;

            String ZIPFullDirname = LectureNotesPrefs.getZIPDirectoryFullDirectoryName(this);
            boolean ZIPUsePath = LectureNotesPrefs.getZIPDirectoryUsePath(this);
            boolean ZIPFlatPath = LectureNotesPrefs.getZIPDirectoryFlatPath(this);

            String PDFFullDirname = LectureNotesPrefs.getPDFDirectoryFullDirectoryName(this);
            boolean PDFUsePath = LectureNotesPrefs.getPDFDirectoryUsePath(this);
            boolean PDFFlatPath = LectureNotesPrefs.getPDFDirectoryFlatPath(this);

            // The "ExternalStorage:" copies are committed before ExternalStorage.getAppDirectory
            // is called, so anything reading them during the rest of onCreate sees the values just
            // computed.
            sharedPreferences
                    .edit()
                    .putBoolean("ExternalStorage:fallbackMethod", fallbackMethod)
                    .putInt("ExternalStorage:customMethod", customMethod)
                    .putString("ExternalStorage:appDirname", appDirname)
                    .putString("ExternalStorage:appFullDirname", appFullDirname)
                    .putString("ExternalStorage:ZIPFullDirname", ZIPFullDirname)
                    .putBoolean("ExternalStorage:ZIPUsePath", ZIPUsePath)
                    .putBoolean("ExternalStorage:ZIPFlatPath", ZIPFlatPath)
                    .putString("ExternalStorage:PDFFullDirname", PDFFullDirname)
                    .putBoolean("ExternalStorage:PDFUsePath", PDFUsePath)
                    .putBoolean("ExternalStorage:PDFFlatPath", PDFFlatPath)
                    .commit();

            // mkdirs may fail without telling. The next check catches that, because list() returns
            // null when the path is not a readable directory, and the activity then takes the
            // abort path.
            final File appDir = ExternalStorage.getAppDirectory(this);
            if (appDir != null && !appDir.exists()) {
                appDir.mkdirs();
            }
            if (appDir != null && appDir.list() != null) {

                // The marker file is looked up in the app storage. A failed delete is ignored.
                final File noMediaFile = ExternalStorage.getFile(this,noMediaFilename);
                if (noMediaFile != null && noMediaFile.exists()) {
                    try {
                        noMediaFile.delete(); // File.delete()
                    } catch (Exception e) {
                        // nothing
                    } catch (Error e) {
                        // nothing
                    }
                }

                // Stays INSTALLER_UNKNOWN when the lookup throws, when there is no installing
                // package (for example a sideloaded install), or when the package is none of the
                // three known ones.
                String installer = INSTALLER_UNKNOWN;
                try {
                    String installingPackageName;
                    // From API 30 the installer comes from InstallSourceInfo; older levels use
                    // getInstallerPackageName, which API 30 deprecates.
                    if (Build.VERSION.SDK_INT >= 30) // Android 11 Build.VERSION_CODES.R
                        installingPackageName = packageManager.getInstallSourceInfo(this.getPackageName()).getInstallingPackageName(); // InstallSourceInfo.getInstallingPackageName
                    else
                        installingPackageName = packageManager.getInstallerPackageName(getPackageName());
                    if (installingPackageName != null) {
                        if (installingPackageName.equals(ACTION_GOOGLE))
                            installer = INSTALLER_GOOGLE;
                        else if (installingPackageName.equals(ACTION_AMAZON))
                            installer = INSTALLER_AMAZON;
                        else if (installingPackageName.equals(ACTION_SAHARA))
                            installer = INSTALLER_SAHARA;
                    }
                } catch (Exception e) {
                    // nothing
                } catch (Error e) {
                    // nothing
                }
                sharedPreferences.edit().putString(INSTALLER, installer)
                        .commit();

                // Written only while the stored value is still 0, so the first start time is never
                // moved forward.
                if (sharedPreferences.getLong(FIRST_START_TIME, 0) == 0) {
                    sharedPreferences
                            .edit()
                            .putLong(FIRST_START_TIME,
                                    System.currentTimeMillis()).commit();
                }

                // From API 24 the PDF viewer counts as available only if both checks pass; below
                // that a single check decides.
                boolean PDFViewAvailable = false;
                if (Build.VERSION.SDK_INT >= 24) { // v24 (Nougat) Build.VERSION_CODES.N
                    if (Extensions.PDFView.isAShMemAvailable(this) && Extensions.PDFView.canHandleContentUri(this))
                        PDFViewAvailable = true;
                } else
                    PDFViewAvailable = Extensions.PDFView.isAvailable(this);

                // The PDF entry component is enabled or disabled on every start, so it follows the
                // viewer being installed or removed. DONT_KILL_APP keeps this process running
                // after the change. A failure leaves the previous state.
                try {
                    packageManager.setComponentEnabledSetting(ComponentName.unflattenFromString(COMPONENT_PDF),
                            PDFViewAvailable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); // PackageManager.setComponentEnabledSetting
                } catch (Exception e) {
                    // nothing
                } catch (Error e) {
                    // nothing
                }
                if (PDFViewAvailable && sharedPreferences.getLong(FIRST_PDFVIEW_TIME, 0) == 0) {
                    sharedPreferences
                            .edit()
                            .putLong(FIRST_PDFVIEW_TIME, System.currentTimeMillis()).commit();
                }

                // reset the notebooks board modes and folder
                sharedPreferences.edit().putBoolean("NotebooksBoard:trashMode", false).putBoolean("NotebooksBoard:shareMode", false).putString("NotebooksBoard:folder", "").commit();

                // delete the cache directory
                FileProvider.clearCacheDirectory(this);

                // From here on, replaceProblematicUri holds the file to import. Non-null after
                // parsing means an import, and null means none.
                Intent intent = getIntent();
                Uri replaceProblematicUri = null;
                int replayNumber = -1; // -1 = no replay, > 0 = replay
                int videoReplayNumber = -1; // -1 = no video replay, > 0
                // = video replay
                String path = null;

                // With no intent the whole block is skipped: path stays null, and the import flags
                // in the preferences are left as they were.
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null) {
                        // View and send share the same rules, differing only in where the URI
                        // comes from: the intent data for view, and the EXTRA_STREAM extra for
                        // send.
                        if (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_SEND)) {
                            final String type = intent.getType();
                            if (type != null) {
                                if (action.equals(Intent.ACTION_VIEW) && (type.startsWith("image/") || ((type.equals("application/pdf") || type.equals("application/*")) && PDFViewAvailable) || type.startsWith("*/"))) {
                                    replaceProblematicUri = ContentTools.replaceProblematicUri(intent.getData()); // Intent.getData
                                    if (replaceProblematicUri != null && (type.startsWith("*/") || type.equals("application/*"))) {
                                        if (ContentTools.isContentUri(replaceProblematicUri)) {
                                            try {
                                                String MIME_type = getContentResolver().getType(replaceProblematicUri); // ContentResolver.getType
                                                if (MIME_type != null && (MIME_type.startsWith("image/") || (MIME_type.equals("application/pdf") && PDFViewAvailable))) {
                                                    // importType is only ever set on a path where the
                                                    // URI is kept. Later code reads it only while
                                                    // replaceProblematicUri is non-null.
                                                    importType = MIME_type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                                } else
                                                    replaceProblematicUri = null;
                                            } catch (Exception e) {
                                                replaceProblematicUri = null;
                                            } catch (Error e) {
                                                replaceProblematicUri = null;
                                            }
                                        } else {
                                            String uriString = replaceProblematicUri.toString();
                                            int lastIndex = uriString.lastIndexOf('.');
                                            if (lastIndex >= 0) {
                                                String extension = uriString.substring(lastIndex + 1);
                                                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton(); // MimeTypeMap.getSingleton
                                                String MIME_type = mimeTypeMap.getMimeTypeFromExtension(extension); // MimeTypeMap.getMimeTypeFromExtension
                                                if (MIME_type != null && (MIME_type.startsWith("image/") || (MIME_type.equals("application/pdf") && PDFViewAvailable))) {
                                                    importType = MIME_type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                                } else
                                                    replaceProblematicUri = null;
                                            } else
                                                replaceProblematicUri = null;
                                        }
                                    } else
                                        importType = type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                } else if (action.equals(Intent.ACTION_SEND) && (type.startsWith("image/") || ((type.equals("application/pdf") || type.equals("application/*")) && PDFViewAvailable) || type.startsWith("*/"))) {
                                    // A send without extras leaves replaceProblematicUri null,
                                    // which is treated as no import.
                                    Bundle extras = intent.getExtras(); // Intent.getExtras
                                    if (extras != null) {
                                        // The stream extra is read as a Uri; a missing extra
                                        // yields null and again means no import.
                                        replaceProblematicUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM); // Intent.EXTRA_STREAM, Bundle.getParcelable
                                        if (replaceProblematicUri != null && (type.startsWith("*/") || type.equals("application/*"))) {
                                            if (ContentTools.isContentUri(replaceProblematicUri)) {
                                                try {
                                                    String MIME_type = getContentResolver().getType(replaceProblematicUri); // ContentResolver.getType
                                                    if (MIME_type != null && (MIME_type.startsWith("image/") || (MIME_type.equals("application/pdf") && PDFViewAvailable))) {
                                                        importType = MIME_type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                                    } else
                                                        replaceProblematicUri = null;
                                                } catch (Exception e) {
                                                    replaceProblematicUri = null;
                                                } catch (Error e) {
                                                    replaceProblematicUri = null;
                                                }
                                            } else {
                                                String uriString = replaceProblematicUri.toString();
                                                int lastIndex = uriString.lastIndexOf('.');
                                                if (lastIndex >= 0) {
                                                    String extension = uriString.substring(lastIndex + 1);
                                                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton(); // MimeTypeMap.getSingleton
                                                    String MIME_type = mimeTypeMap.getMimeTypeFromExtension(extension); // MimeTypeMap.getMimeTypeFromExtension
                                                    if (MIME_type != null && (MIME_type.startsWith("image/") || (MIME_type.equals("application/pdf") && PDFViewAvailable))) {
                                                        importType = MIME_type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                                    } else
                                                        replaceProblematicUri = null;
                                                } else
                                                    replaceProblematicUri = null;
                                            }
                                        } else
                                            importType = type.startsWith("image/") ? ImportType.Image : ImportType.PDF;
                                    }
                                } else if (action.equals(Intent.ACTION_SEND) && type.startsWith("text/")) { // copy shared text to the clipboard
                                    // Shared text goes to the clipboard, not into a notebook, and
                                    // leaves replaceProblematicUri null so that no import follows.
                                    // From API 16, an HTML extra upgrades the clip to HTML text.
                                    // If a styled-text extra is also present, the clip item
                                    // additionally carries an intent with that styled text, so a
                                    // paste inside the app can restore the styling.
                                    String stringExtra = intent.getStringExtra(Intent.EXTRA_TEXT); // Intent.getStringExtra, Intent.EXTRA_TEXT
                                    if (stringExtra != null) {
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // Context.ClipboardManager
                                        ClipData clip = ClipData.newPlainText(appName, stringExtra); // ClipData.newPlainText
                                        if (Build.VERSION.SDK_INT >= 16) { // Jelly Bean
                                            String stringHTMLExtra = intent.getStringExtra(Intent.EXTRA_HTML_TEXT); // Intent.getStringExtra, Intent.EXTRA_HTML_TEXT
                                            if (stringHTMLExtra != null) {
                                                // The plain text serves as the text part of the HTML
                                                // clip, so apps that cannot read HTML still paste
                                                // something.
                                                String htmlStringExtra = stringExtra; // default
                                                clip = ClipData.newHtmlText(appName, htmlStringExtra, stringHTMLExtra); // ClipData.newHtmlText
                                                Bundle stringExtras = intent.getExtras(); // Intent.getExtras
                                                if (stringExtras != null) {
                                                    CharSequence stringExtra2 = stringExtras.getCharSequence("com.cydario.intent.extra.STYLED_TEXT");
                                                    if (stringExtra2 != null) {
                                                        // paste as styled text
                                                        Intent paste = new Intent("com.cydario.intent.action.STYLED_TEXT");
                                                        paste.setDataAndType(null, "text/plain");
                                                        paste.putExtra("com.cydario.intent.extra.STYLED_TEXT", stringExtra2);
                                                        ClipData.Item item = new ClipData.Item(htmlStringExtra, stringHTMLExtra, paste, null);

                                                        // The clip's description lists only text/html,
                                                        // matching the item built just above.
                                                        clip = new ClipData(appName, new String[]{"text/html"}, item);
                                                    }
                                                }
                                            }
                                        }
                                        clipboardManager.setPrimaryClip(clip); // ClipboardManager.setPrimaryClip

                                        // The confirmation is shown only when text was actually
                                        // copied, that is, when the text extra was present.
                                        Snack.makeText(this, R.string.lecturenotes_text_copied_toast).show();
                                    }
                                }

                                // A content URI is copied into the app storage, so later
                                // activities read a plain file and not a URI whose read permission
                                // came with this intent. For a PDF, the original URI, display name
                                // and filename are stored first, with empty strings for nulls, so
                                // the source name is kept although the copy has a fixed name.
                                if (replaceProblematicUri != null && ContentTools.isContentUri(replaceProblematicUri)) { // copy the content to a local file
                                    if (importType == ImportType.PDF) {
                                        String displayName = ContentTools.getDisplayNameForUri(this, replaceProblematicUri);
                                        String filename = ContentTools.getFilenameForUri(this, replaceProblematicUri);

                                        sharedPreferences.edit().putString("NotebooksBoard:PDFOriginalUri", replaceProblematicUri.toString()).putString("NotebooksBoard:PDFDisplayName", displayName == null ? "" : displayName).putString("NotebooksBoard:PDFFilename", filename == null ? "" : filename).commit();
                                    }
                                    // The fixed names "img.img" and "pdf.pdf" mean each new import
                                    // overwrites the previous copy.
                                    File destinationFile = ExternalStorage.getFile(this, importType == ImportType.Image ? "img.img" : "pdf.pdf");
                                    if (destinationFile != null) {
                                        try {
                                            // API 29 and above use the platform FileUtils.copy.
                                            // Older levels copy by hand with a 1 MiB buffer until
                                            // read returns -1.
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                // like IOUtils.copy
                                                InputStream inputStream = getContentResolver().openInputStream(replaceProblematicUri);
                                                OutputStream outputStream = new FileOutputStream(destinationFile);
                                                FileUtils.copy(inputStream, outputStream);
                                                outputStream.flush();
                                                outputStream.close();
                                                inputStream.close();
                                            } else {
                                                int size = 1024 * 1024; // buffer size
                                                byte[] bytes = new byte[size];
                                                BufferedInputStream bufferedInputStream = new BufferedInputStream(getContentResolver().openInputStream(replaceProblematicUri));
                                                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                                                int count;
                                                count = bufferedInputStream.read(bytes, 0, size);
                                                while (count > 0) {
                                                    bufferedOutputStream.write(bytes, 0, count);
                                                    count = bufferedInputStream.read(bytes, 0, size);
                                                }
                                                bufferedOutputStream.flush();
                                                bufferedOutputStream.close();
                                                bufferedInputStream.close();
                                            }
                                            // Reached only if the copy did not throw. After a
                                            // failed copy, replaceProblematicUri still holds the
                                            // original content URI.
                                            replaceProblematicUri = Uri.fromFile(destinationFile); // assume success for new URI
                                        } catch (Exception e) {
                                            // cannot copy data
                                        } catch (Error e) {
                                            // nothing
                                        }
                                    }
                                }

                                // The import goes into a notebook only if the preference for this
                                // import type allows it and a notebook was paused within the last
                                // 600000 ms, which is 10 minutes. A stored pause time of 0 means
                                // none was recorded. The overview is checked only for PDFs, and
                                // only when the content screen's pause time is 0 or too old.
                                if (replaceProblematicUri != null) { // import into an opened notebook if preferred to do so
                                    boolean handled = false;
                                    if ((importType == ImportType.Image && LectureNotesPrefs.getImportImageIntoOpenNotebook(this))
                                            || (importType == ImportType.PDF && LectureNotesPrefs.getImportPDFIntoOpenNotebook(this))) {
                                        long pauseTime = sharedPreferences.getLong("NotebookContent:paused", 0);
                                        if (pauseTime != 0 && System.currentTimeMillis() - pauseTime < 600000L) {
                                            path = sharedPreferences.getString("NotebookContent:name", "");
                                            if (!path.isEmpty()) {
                                                String dirname = sharedPreferences.getString("NotebookContent:path", "");
                                                // Only a path that passes Notebook.isNotebook
                                                // counts. A non-empty folder is prefixed with a
                                                // separator, e.g. folder "Math" and name "Week1"
                                                // give "Math/Week1".
                                                if (Notebook.isNotebook(this, dirname, path)) {
                                                    handled = true;
                                                    if (!dirname.isEmpty()) {
                                                        path = dirname + File.separator + path;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (importType == ImportType.PDF) {
                                                // last chance: check whether a notebook is open in the overview
                                                pauseTime = sharedPreferences.getLong("NotebookOverview:paused", 0);
                                                if (pauseTime != 0 && System.currentTimeMillis() - pauseTime < 600000L) {
                                                    path = sharedPreferences.getString("NotebookOverview:name", "");
                                                    if (!path.isEmpty()) {
                                                        String dirname = sharedPreferences.getString("NotebookOverview:path", "");
                                                        if (Notebook.isNotebook(this, dirname, path)) {
                                                            handled = true;
                                                            notebookType = NotebookType.Overview;
                                                            if (!dirname.isEmpty()) {
                                                                path = dirname + File.separator + path;
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // Unless an open notebook was confirmed, path is cleared, so
                                    // the import falls back to the notebooks board.
                                    if (!handled)
                                        path = null;
                                } else
                                    path = null;

                            } else
                                replaceProblematicUri = null;
                        } else if (action.equals(Intent.ACTION_SEARCH)) {
                            // A search result arrives as a content URI with a fixed prefix. Its
                            // last path segment has the form "<notebook path>/<page>/<replay>".
                            // Example: "Math/3/0" opens page 3 of "Math"; "Math/0/5" opens replay
                            // 5; "Math/0/-2" opens video replay 2. A page number above 0 takes
                            // precedence over the replay number.
                            Uri data = intent.getData(); // Intent.getData
                            if (data != null) {
                                String uriString = data.toString();
                                if (uriString.startsWith("content://com.cydario.lecturenotestrial.search/keywords/")) {
                                    String keywords = data.getLastPathSegment();
                                    // Without a separator the segment cannot be split into its
                                    // parts, so path is cleared and the search is ignored.
                                    int lastIndex = keywords.lastIndexOf(File.separator);
                                    if (lastIndex != -1) {
                                        // a search result was clicked
                                        String quickNoteName = keywords.substring(0, lastIndex);
                                        int searchReplayNumber = Integer.parseInt(keywords.substring(lastIndex + 1));
                                        lastIndex = quickNoteName.lastIndexOf(File.separator);
                                        if (lastIndex != -1) {
                                            path = quickNoteName.substring(0, lastIndex);
                                            if (Notebook.isNotebook(this, path)) {
                                                int pageNumber = Integer.parseInt(quickNoteName.substring(lastIndex + 1));
                                                if (pageNumber > 0) {
                                                    // the result was a notebook page
                                                    Notebook notebook = new Notebook(LectureNotes.this, path);
                                                    notebook.setPageInFocus(pageNumber);
                                                    notebook.setOffset(0, 0); // reset the offset to the origin (top-left corner)
                                                    notebook.writeXMLFile();
                                                } else if (searchReplayNumber > 0) {
                                                    // the result was a replay
                                                    replayNumber = searchReplayNumber;
                                                } else if (searchReplayNumber < 0) {
                                                    // the result was a video replay
                                                    videoReplayNumber = -searchReplayNumber;
                                                }
                                            }
                                        } else
                                            path = null;
                                    } else
                                        path = null;
                                } else
                                    path = null;
                            }
                        } else
                            path = null;

                    } else
                        path = null;
                    // A notebook path means the import goes into that notebook through the content
                    // or overview keys. Without a path it goes to the board keys. With no import,
                    // the board import flags are cleared so that an older pending import is not
                    // repeated.
                    if (replaceProblematicUri != null) {
                        String uriString = replaceProblematicUri.toString();
                        if (path != null) { // import into the open notebook
                            if (notebookType == NotebookType.Content) {
                                if (importType == ImportType.Image) {
                                    getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:imageImport", true).putBoolean("NotebookContent:PDFImport", false).putString("NotebookContent:imageUri", uriString).commit();
                                } else {
                                    getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebookContent:PDFImport", true).putBoolean("NotebookContent:imageImport", false).putString("NotebookContent:PDFUri", uriString).commit();
                                }
                            } else // NotebookOverview
                            {
                                getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebookOverview:PDFImport", true).putString("NotebookOverview:PDFUri", uriString).commit();
                            }
                        } else {
                            if (importType == ImportType.Image) {
                                getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebooksBoard:imageImport", true).putBoolean("NotebooksBoard:PDFImport", false).putString("NotebooksBoard:imageUri", uriString).commit();
                            } else {
                                getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebooksBoard:PDFImport", true).putBoolean("NotebookContent:imageImport", false).putString("NotebooksBoard:PDFUri", uriString).commit();
                            }
                        }
                    } else {
                        getSharedPreferences(LectureNotes.appName, Context.MODE_PRIVATE).edit().putBoolean("NotebooksBoard:PDFImport", false).putBoolean("NotebooksBoard:imageImport", false).commit();
                    }

                    // Only checked when nothing above set a path, so imports and search results
                    // take precedence over shortcut and widget extras.
                    if (path == null) {
                        String string = intent.getStringExtra(getPackageName() + ".LectureNotes");
                        if (string != null) {
                            // user tries to open a given notebook from a launcher shortcut
                            // OR
                            // user tries to create a new QuickNote from a widget
                            if (string.endsWith(File.separator)) {

                                int lastIndex;
                                path = string.substring(0,string.length() - 1);

                                if (path.equals(File.separator + File.separator)) {
                                    // quick notebook shortcut
                                    path = null;
                                    nameType = NameType.QuickNotebookShortcut;
                                } else if (!path.equals(File.separator)) {
                                    lastIndex = path.lastIndexOf(File.separator);
                                    String notebookName;
                                    if (lastIndex == -1) {
                                        notebookName = "PAGE-IN-FOCUS"; // a value for
                                        // opening the
                                        // page in focus
                                    } else {
                                        notebookName = path.substring(lastIndex + 1);
                                    }
                                    if (lastIndex != -1) {
                                        path = path.substring(0, lastIndex);
                                    }
                                    if (Notebook.isNotebook(this, path)) {
                                        Notebook notebook = new Notebook(LectureNotes.this, path);
                                        if (!notebookName.isEmpty()) {
                                            if (!notebookName.equals("PAGE-IN-FOCUS")) {
                                                int numberOfPages = notebook.getNumberOfPages();
                                                if (numberOfPages >= 1) {
                                                    // A linear search over pages 1..n compares each
                                                    // page's UUID. If none matches, i ends at n+1, the
                                                    // notebook is left unchanged and opens at its stored
                                                    // page.
                                                    UUID uuid = UUID.fromString(notebookName);
                                                    UUID thisUUID = notebook.getUUID(1);
                                                    int i = 1;
                                                    while (i <= numberOfPages) {
                                                        if (thisUUID != null && thisUUID.equals(uuid))
                                                            break;
                                                        i++;
                                                        if (i <= numberOfPages)
                                                            thisUUID = notebook.getUUID(i);
                                                        else
                                                            thisUUID = null;
                                                    }
                                                    if (i <= numberOfPages) {
                                                        notebook.setPageInFocus(i);
                                                        notebook.setOffset(0, 0); // reset the legacy page
                                                        // offset to the origin
                                                        // (top-left corner)
                                                        notebook.writeXMLFile();
                                                    }
                                                }
                                            }
                                            nameType = NameType.WidgetOrShortcut;
                                        } else { // notebookName.isEmpty()
                                            // The new page becomes the last page and the page in
                                            // focus. Its input zone starts at x=0 for
                                            // left-to-right writing, otherwise at the far edge:
                                            // paper width 1000 gives 999.
                                            notebook.addFakePage(); // adds a new page
                                            int pageInFocus = notebook.getNumberOfPages(); // the new page
                                            notebook.setPageInFocus(pageInFocus);
                                            LectureNotesPrefs.InputZoneWritingDirection hand = LectureNotesPrefs.getInputZoneWritingDirection(this);
                                            notebook.setInputZoneOffset(pageInFocus, hand == LectureNotesPrefs.InputZoneWritingDirection.LeftToRight ? 0.f : notebook.getPaperWidth() - 1, 0.f);
                                            notebook.setOffset(0, 0); // reset the legacy page
                                            // offset to the origin (top-left
                                            // corner)
                                            notebook.writeXMLFile();

                                            nameType = NameType.QuickNoteShortcut;
                                        }
                                    }
                                } else {
                                    // Only the root separator remains, so there is no notebook to
                                    // open: path is cleared and the user is told to set up the
                                    // widget.
                                    path = null;
                                    Snack.makeText(this, R.string.lecturenotes_set_widget_toast).show();
                                }
                            } else {
                                // Any other value is taken as a folder or notebook path, which is
                                // decided below.
                                path = string;
                                nameType = NameType.Shortcut; // open the given folder in the notebooks board or the given
                                // notebook
                            }
                        }
                    }
                }
                // open the notebooks board or a given folder or the given notebook name

                boolean onlyNotebooksBoard = false;
                // A path that is not a notebook opens only the board: at that folder if it is one,
                // and otherwise with an error message chosen by nameType. Any other nameType,
                // including none, gets the generic message. Both branches clear every tunnel flag,
                // so the board opens nothing further.
                if (path != null) {
                    if (!Notebook.isNotebook(this, path)) {
                        onlyNotebooksBoard = true;
                        if (Folder.isFolder(this, path)) {
                            sharedPreferences
                                    .edit()
                                    .putString("NotebooksBoard:folder",path)
                                    .putBoolean(
                                            "NotebookContent:tunnel",false)
                                    .putBoolean("NotebookContent:tunnelPresentation", false)
                                    .putBoolean("NotebookOverview:tunnel",false)
                                    .putBoolean("NotebookIndexActivity:tunnel",false)
                                    .putBoolean("NotebookReplay:tunnel",false)
                                    .putBoolean("NotebookVideoReplay:tunnel",false)
                                    .putBoolean("NewQuickNotebook:tunnel", false).commit();
                        } else {
                            Snack.makeText(this,
                                    nameType == NameType.Shortcut ? R.string.lecturenotes_shortcut_invalid_toast
                                            : nameType == NameType.QuickNoteShortcut ? R.string.lecturenotes_quicknote_shortcut_invalid_toast
                                            : R.string.lecturenotes_widget_or_shortcut_invalid_toast,
                                    Snack.Type.Error).show();
                            // the current folder is kept

                            sharedPreferences
                                    .edit()
                                    .putBoolean(
                                            "NotebookContent:tunnel",
                                            false)
                                    .putBoolean("NotebookContent:tunnelPresentation", false)
                                    .putBoolean("NotebookOverview:tunnel",false)
                                    .putBoolean("NotebookIndexActivity:tunnel",false)
                                    .putBoolean("NotebookReplay:tunnel",false)
                                    .putBoolean("NotebookVideoReplay:tunnel",false)
                                    .putBoolean("NewQuickNotebook:tunnel", false).commit();
                        }
                    } else {
                        // Splits "Math/Week1" into folder "Math" and name "Week1". A path without
                        // a separator has an empty folder.
                        int lastIndex = path.lastIndexOf(File.separator);
                        String folder = lastIndex == -1 ? "" : (path.substring(0, lastIndex));
                        String name = lastIndex == -1 ? path : (path.substring(lastIndex + 1));
                        // The board folder is moved to the notebook's folder unless the board is
                        // both ultra-compact and shown as a tree.
                        if (LectureNotesPrefs.getNotebooksBoardAppearance(this) != LectureNotesPrefs.NotebooksBoardAppearance.UltraCompact || !LectureNotesPrefs.getNotebooksBoardDisplayAsTree(this)) {
                            sharedPreferences.edit().putString("NotebooksBoard:folder", folder).commit();
                        }
                        // Precedence is replay, then video replay, then the content screen, then
                        // the overview. Each branch stores the target and sets exactly one tunnel
                        // flag true, with all others false.
                        if (replayNumber > 0) {
                            sharedPreferences.edit().putInt("NotebookReplay:openNumber", replayNumber).putInt("NotebookReplay:openPosition", -1).putBoolean("NotebookReplay:openIsPaused", true).putString("NotebookReplay:path", folder).putString("NotebookReplay:name", name).putBoolean("NotebookContent:tunnel", false).putBoolean("NotebookContent:tunnelPresentation", false).putBoolean("NotebookOverview:tunnel", false).putBoolean("NotebookIndexActivity:tunnel", false).putBoolean("NotebookVideoReplay:tunnel", false).putBoolean("NewQuickNotebook:tunnel", false).putBoolean("NotebookReplay:tunnel", true).commit();
                        } else if (videoReplayNumber > 0) {
                            sharedPreferences.edit().putInt("NotebookVideoReplay:openNumber", videoReplayNumber).putInt("NotebookVideoReplay:openPosition", -1).putBoolean("NotebookVideoReplay:openIsPaused", true).putString("NotebookVideoReplay:path", folder).putString("NotebookVideoReplay:name", name).putBoolean("NotebookContent:tunnel", false).putBoolean("NotebookContent:tunnelPresentation", false).putBoolean("NotebookOverview:tunnel", false).putBoolean("NotebookIndexActivity:tunnel", false).putBoolean("NotebookReplay:tunnel", false).putBoolean("NewQuickNotebook:tunnel", false).putBoolean("NotebookVideoReplay:tunnel", true).commit();
                        } else if (notebookType == NotebookType.Content) {
                            sharedPreferences.edit().putString("NotebookContent:path", folder).putString("NotebookContent:name", name).putBoolean("NotebookOverview:tunnel", false).putBoolean("NotebookIndexActivity:tunnel", false).putBoolean("NotebookReplay:tunnel", false).putBoolean("NotebookVideoReplay:tunnel", false).putBoolean("NewQuickNotebook:tunnel", false).putBoolean("NotebookContent:tunnel", true).putBoolean("NotebookContent:tunnelPresentation", false).commit();
                        } else {
                            // Opening in the overview also clears the overview's tagged page set.
                            sharedPreferences.edit().putString("NotebookOverview:path", folder).putString("NotebookOverview:name", name).putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).putBoolean("NotebookContent:tunnel", false).putBoolean("NotebookContent:tunnelPresentation", false).putBoolean("NotebookIndexActivity:tunnel", false).putBoolean("NotebookReplay:tunnel", false).putBoolean("NotebookVideoReplay:tunnel", false).putBoolean("NewQuickNotebook:tunnel", false).putBoolean("NotebookOverview:tunnel", true).commit();
                        }
                        onlyNotebooksBoard = false;
                    }
                } else {
                    // No path: a quick-notebook shortcut sets only the new-quick-notebook tunnel.
                    // Anything else just opens the board with every tunnel flag false.
                    if (this.nameType == NameType.QuickNotebookShortcut) {
                        onlyNotebooksBoard = false;
                        sharedPreferences
                                .edit()
                                .putBoolean(
                                        "NotebookContent:tunnel", false)
                                .putBoolean("NotebookContent:tunnelPresentation", false)
                                .putBoolean("NotebookOverview:tunnel",false)
                                .putBoolean("NotebookIndexActivity:tunnel",false)
                                .putBoolean("NotebookReplay:tunnel", false)
                                .putBoolean("NotebookVideoReplay:tunnel", false)
                                .putBoolean("NewQuickNotebook:tunnel", true).commit();
                    } else {
                        onlyNotebooksBoard = true;
                        sharedPreferences
                                .edit()
                                .putBoolean("NotebookContent:tunnel",false)
                                .putBoolean("NotebookContent:tunnelPresentation", false)
                                .putBoolean("NotebookOverview:tunnel",false)
                                .putBoolean("NotebookIndexActivity:tunnel",false)
                                .putBoolean("NotebookReplay:tunnel",false)
                                .putBoolean("NotebookVideoReplay:tunnel", false)
                                .putBoolean("NewQuickNotebook:tunnel",false).commit();
                    }
                }

                sharedPreferences.edit().putString("NotebooksBoard:justClosed", "").commit();

                // The splash wait applies only when just the board opens. Example: 120 ms after
                // the start it sleeps 500 − 120 = 380 ms; past 500 ms it does not sleep. The sleep
                // blocks the main thread.
                long timeLeft = -1;
                if (onlyNotebooksBoard && splashScreenMinDuration > 0 && splashScreenStartTime > 0) {
                    timeLeft = splashScreenMinDuration - (SystemClock.uptimeMillis() - splashScreenStartTime);
                }
                if (timeLeft > 0) {
                    try {
                        Thread.sleep(timeLeft);
                    } catch (InterruptedException e) {
                    }
                }

                // An import starts a fresh task, clearing any existing one. Otherwise CLEAR_TOP
                // brings an existing board forward and closes the activities above it.
                Intent launchIntent = new Intent(this, NotebooksBoardActivity.class);
                launchIntent.addFlags(replaceProblematicUri != null ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(launchIntent);
                } catch (Exception e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                } catch (Error e) {
                    Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }

                // Called whether or not startActivity succeeded, so this activity never stays on
                // screen on the success path.
                finish();
            } else {
                // Storage is mounted, but the app directory could not be listed.
                abort = true;
            }
        } else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            abort = true;
        } else {
            abort = true;
        }

        // The three dialogs cannot be cancelled, so only OK closes them, and OK finishes the
        // activity.
        if (abort) {
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                // Show a friendly Communication dialog warning about the failure
                Communication.Builder builder = new Communication.Builder(this);
                // Besides finishing, OK resets the fallback, custom method and directory name, so
                // the next start tries the default directory.
                builder.setMessage(R.string.lecturenotes_abort_cannot_access_appdir_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        communicationShown = null;
                        LectureNotesPrefs.resetFallbackAndCustomMethodAndAppDirectoryName(LectureNotes.this);
                        LectureNotes.this.finish();
                    }
                });
                Communication alert = builder.create();
                // set a reasonable Communication dialog title and icon
                alert.setTitle(R.string.lecturenotes_abort_cannot_access_appdir_title);

                alert.setIcon(R.drawable.ic_dialog_error_active);

                // Keeping the dialog lets onPause dismiss it before the window is gone.
                communicationShown = alert;
                alert.show();
            } else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                // Show a friendly Communication dialog warning about the failure
                Communication.Builder builder = new Communication.Builder(this);
                builder.setMessage(R.string.lecturenotes_abort_mediasharedexternal_storage_not_writable_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    // Media is not mounted for writing.
                    public void onClick(DialogInterface dialog, int id) {
                        communicationShown = null;
                        LectureNotes.this.finish();
                    }
                });
                Communication alert = builder.create();
                // set a reasonable Communication dialog title and icon

                alert.setTitle(R.string.lecturenotes_abort_mediasharedexternal_storage_not_writable_title);

                alert.setIcon(R.drawable.ic_dialog_error_active);

                communicationShown = alert;
                alert.show();
            } else {
                // Show a friendly Communication dialog warning about the failure
                Communication.Builder builder = new Communication.Builder(this);
                builder.setMessage(R.string.lecturenotes_abort_mediasharedexternal_storage_not_mounted_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        communicationShown = null;
                        LectureNotes.this.finish();
                    }
                });
                Communication alert = builder.create();
                // set a reasonable Communication dialog title and icon

                alert.setTitle(R.string.lecturenotes_abort_mediasharedexternal_storage_not_mounted_title);

                alert.setIcon(R.drawable.ic_dialog_error_active);

                communicationShown = alert;
                alert.show();
            }
        }
    }

    /**
     * Chosen while parsing the intent and read only while replaceProblematicUri is non-null.
     */
    private enum ImportType {
        Image, PDF
    }

    private ImportType importType;

    private enum NotebookType {
        Content, Overview
    }

    /**
     * Defaults to the content screen; only the PDF overview fallback switches it to Overview.
     */
    private NotebookType notebookType = NotebookType.Content;

    private enum NameType {
        Shortcut, WidgetOrShortcut, QuickNoteShortcut, QuickNotebookShortcut
    }

    /**
     * Stays null unless a shortcut or widget extra was parsed. A null value gets the generic
     * invalid-target message.
     */
    private NameType nameType;

    /**
     * Non-null only while an abort dialog is showing.
     */
    private Communication communicationShown;

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from outliving its window when the activity goes away.
        // Clearing the field drops the reference.
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // for convenience do nothing here
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
