/*
 * Shows the recorded videos of one notebook as a scrolling list in which at most one video is
 * opened for playback at a time, and lets the user delete a video, share it or edit its comment.
 * The notebook is named by a path and a name read from the shared preferences file named by
 * appName. Each resume builds a Notebook, fills notebookVideos with one Video per video number and
 * hands that list to a new VideoAdapter. The adapter reports back through the four callback
 * interfaces, and the replay and pause menu items follow the open video's state. onPause writes
 * the open video, its position, its paused flag and the trash and share modes back to the same
 * preferences, and onResume reads them to restore the screen. The flag acceptSelectedAndKeyEvents
 * is true only between the end of onResume and the start of onPause, and every click, key and menu
 * handler checks it first.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The activity is passed to each VideoAdapter as its event gate, its status listener, its click
 * listener and its long-click listener, so the adapter's rows call back into the four methods
 * right after the field block. Those callbacks run only while the activity accepts events, because
 * each one checks acceptSelectedAndKeyEvents first.
 */
public class NotebookVideoReplayActivity extends Activity
                                         implements VideoAdapter.OnAcceptEventTalker,
                                                    VideoAdapter.OnStatusChangedListener,
                                                    VideoAdapter.OnClickListener,
                                                    VideoAdapter.OnLongClickListener {
    //
    // Constants
    //
    private static final String appName = "LectureNotes";
    /**
     * Text stripped from the initial window title when the hide-app-name preference is on;
     * onCreate and onResume apply it with String.replace on initialTitle, so a title that does not
     * contain this exact prefix is left as it is.
     */
    private static final String appNameToHide = appName + " \u2014 ";
    private static final boolean log = false;
    /**
     * Keys in the shared preferences file named by appName; PATH and NAME select the notebook on
     * every onCreate and onResume, so the activity that starts this screen has to write them
     * first. The recently-opened branch of the app popup menu also writes them before it leaves.
     */
    public static final String PATH = "NotebookVideoReplay:path";
    public static final String NAME = "NotebookVideoReplay:name";
    /**
     * Written once in onResume with the current time when the stored value is still 0; later
     * resumes leave it alone.
     */
    public static final String FIRST_START_TIME = "NotebookVideoReplay:firstStartTime";
    public static final String MARKET = "NotebookVideoReplay:market";
    /**
     * Written as true by the recently-opened branch of the app popup menu, together with PATH,
     * NAME and a cleared open state.
     */
    public static final String TUNNEL = "NotebookVideoReplay:tunnel";
    /**
     * Saved state of the open video. onPause writes them and onResume and onCreateOptionsMenu read
     * them; OPEN_NUMBER is a 1-based video number and -1 means no video was open, and
     * OPEN_POSITION is -1 when the open video had not started playing.
     */
    public static final String OPEN_NUMBER = "NotebookVideoReplay:openNumber";
    public static final String OPEN_POSITION = "NotebookVideoReplay:openPosition";
    public static final String OPEN_IS_PAUSED = "NotebookVideoReplay:openIsPaused";
    /**
     * Persisted so an armed delete or share mode survives a pause; onResume reads both back before
     * the menu icons are chosen.
     */
    public static final String TRASH_MODE = "NotebookVideoReplay:trashMode";
    public static final String SHARE_MODE = "NotebookVideoReplay:shareMode";
    /**
     * Action and extra names of the explicit intent sent to the external multiplexer component in
     * the share branch of the item click handler; every extra below is filled there from the
     * video's size, frame rate and the encoder and decoder preferences.
     */
    private static final String ACTION_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO = "com.cydario.lecturevideos.action.MULTIPLEX_VIDEO_AUDIO";
    private static final String EXTRA_LECTUREVIDEOS_FILENAME = "FILENAME";
    private static final String EXTRA_LECTUREVIDEOS_CONTAINER_URI = "CONTAINER_URI";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_URI = "VIDEO_URI";
    private static final String EXTRA_LECTUREVIDEOS_FRAMESIZE_URI = "FRAMESIZE_URI";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_URI = "AUDIO_URI";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_SKIP_ENCODERS = "VIDEO_SKIP_ENCODERS";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_WIDTH = "VIDEO_WIDTH";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_HEIGHT = "VIDEO_HEIGHT";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_FRAME_RATE = "VIDEO_FRAME_RATE";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_KEYI_FRAME_INTERVAL = "VIDEO_KEYI_FRAME_INTERVAL";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_BIT_RATE = "VIDEO_BIT_RATE";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_SWAP_UV = "VIDEO_SWAP_UV";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_SKIP_ENCODERS = "AUDIO_SKIP_ENCODERS";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_LEGACY_ENCODING = "AUDIO_LEGACY_ENCODING";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_SAMPLING_RATE = "AUDIO_SAMPLING_RATE";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_BIT_RATE = "AUDIO_BIT_RATE";
    private static final String EXTRA_LECTUREVIDEOS_VIDEO_SKIP_DECODERS = "VIDEO_SKIP_DECODERS";
    private static final String EXTRA_LECTUREVIDEOS_AUDIO_SKIP_DECODERS = "AUDIO_SKIP_DECODERS";
    private static final String EXTRA_LECTUREVIDEOS_DISPLAY_ORIENTATION = "DISPLAY_ORIENTATION";
    private static final String EXTRA_LECTUREVIDEOS_OFFSET_TIME = "OFFSET_TIME";
    /**
     * Package that receives the per-file read grants, and the flattened component name that makes
     * the multiplex intent explicit through ComponentName.unflattenFromString.
     */
    private static final String PACKAGE_LECTUREVIDEOS = "com.cydario.lecturevideos";
    private static final String COMPONENT_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO = "com.cydario.lecturevideos/com.cydario.lecturevideos.MultiplexVideoAudioActivity";
    /**
     * Request code passed to startActivityForResult for the multiplex intent; onActivityResult
     * switches on it to share the returned file.
     */
    private static final int multiplexVideoAudio = 0;
    private static final String TAG = "LectureNotes";
    /**
     * Title captured in onCreate before setTitle decorates it, so every onResume rebuilds the
     * screen name from the undecorated text instead of adding a second pair of quotes and a second
     * notebook name.
     */
    private String initialTitle = null;
    private boolean useDarkTheme = false;
    private int activeIconColor = 0;
    /**
     * Selects the normal layout for 0 and the two smaller variants for 1 and 2; any other value
     * falls back to the layout used for 0. onResume compares the old and new value to decide
     * whether the list must be rebuilt.
     */
    private int dialogSize = 0;
    /**
     * Defaults used only when the preferences hold no PATH or NAME; an empty path shows just the
     * name in the title and leaves the path item out of the app popup menu.
     */
    private String path = "";
    /**
     * One Video per video number, in order, so the Video for number n sits at index n - 1; the
     * click handlers and onCreateOptionsMenu rely on this mapping. The same list object is handed
     * to each new VideoAdapter, so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<Video> notebookVideos = new ArrayList<>();
    private String name = "Notebook";
    /**
     * Created in onResume and set back to null at the end of onPause; the option, key and share
     * handlers return early on null, so nothing reads the notebook while the activity is paused.
     */
    private Notebook notebook = null;
    /**
     * Pixels per density-independent pixel, used for the popup's vertical offset and the cap on
     * the menu icon shift.
     */
    private float screenDensityScale = 1.0f;
    /**
     * Filtering and dithering paint used for every downscaling step in setAppIcon.
     */
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Armed modes for the next tapped row. The option handler turns the other mode off when one is
     * switched on, and the row tap that uses a mode switches it off again.
     */
    private boolean trashMode = false;
    private boolean shareMode = false;
    /**
     * Computed on every onResume from what the external multiplexer supports; the second flag
     * picks content URIs from FileProvider over plain file URIs when sending and when reading the
     * result back.
     */
    private boolean multiplexerAvailable = false;
    private boolean multiplexViaFileProvider = true;
    /**
     * Menu items, which stay null until onCreateOptionsMenu has inflated the menu; each access
     * outside that method is guarded by menuItemsSet.
     */
    private MenuItem replayItem = null;
    private MenuItem pauseItem = null;
    private MenuItem trashItem = null;
    private MenuItem shareItem = null;
    /**
     * Fully transparent placeholder sized like the trash icon, shown on the replay and pause items
     * while the adapter reports no active video.
     */
    private ShapeDrawable emptyIcon = null;
    private boolean menuItemsSet = false;
    /**
     * Input gate. It is set false first thing in onCreate, onResume and onPause and true only as
     * the last step of onResume, so events arriving while the list is being rebuilt or torn down
     * are dropped.
     */
    private boolean acceptSelectedAndKeyEvents = false;
    private ListView notebookVideosView = null;
    /**
     * References to what is on screen so onPause and later popups can dismiss them. Every dialog
     * button and cancel listener clears communicationShown, and the popup dismiss listeners clear
     * their fields.
     */
    private Communication communicationShown = null;
    private PopupMenu popupMenuShown = null;
    private PopupWindow popupWindowShown = null;
    /**
     * The app popup window opened from the home button; onPause leaves this one open and dismisses
     * any other popup window.
     */
    private PopupWindow launcherPopupWindow = null;
    /**
     * Cleared whenever the activity finishes because the layout, menu or notebook could not be
     * loaded, so onPause does not overwrite the saved state of a screen that never worked.
     */
    private boolean writeSettingsOnPause = true;
    /**
     * Background color flashed on a tapped row; the handlers restore the row's original background
     * drawable after 50, 400 or 2000 ms.
     */
    private int highlightColor = 0;
    /**
     * Shared by every adapter this activity creates. onCreate gives it a 640 by 360 bitmap, and
     * videoId -1 means no snapshot belongs to any video.
     */
    private final VideoAdapter.VideoSnapshot videoSnapshot = new VideoAdapter.VideoSnapshot();
    /**
     * Horizontal offset in pixels applied to menu icon bitmaps; 0 means icons are used unshifted.
     * Cache entries are keyed by it, so a change produces new drawables.
     */
    private int menuIconShift = 0;
    /**
     * Holds up to 50 built menu icon drawables; see the cache class at the end for what happens
     * when it is full.
     */
    private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache(50);
    //
    // Methods
    //
    @Override
    public boolean acceptEvent() {
        // The adapter asks this before acting on its own touch events, so the adapter and the
        // activity use the same gate.
        return acceptSelectedAndKeyEvents;
    }

    /**
     * Called by the adapter with the id of the control to show: 0 makes the replay item visible
     * and 1 the pause item, while any other id hides both. With active false both keep their place
     * but show the transparent icon and are disabled; for example (1, true) shows an enabled pause
     * item and hides replay.
     */
    @Override
    public void onStatusChanged(int id, boolean active) {
        if (menuItemsSet) {
            if (active) {
                // setMenuIcon returns the menu item, which lets the enable call be chained on the
                // same line.
                setMenuIcon(replayItem, useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay_light).setEnabled(true);
                setMenuIcon(pauseItem, useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause_light).setEnabled(true);
            } else {
                replayItem.setIcon(emptyIcon).setEnabled(false);
                pauseItem.setIcon(emptyIcon).setEnabled(false);
            }
            replayItem.setVisible(id == 0);
            pauseItem.setVisible(id == 1);
        }
    }

    /**
     * A click reported by the adapter closes every player, the same as tapping the name of an open
     * video.
     */
    @Override
    public void onClick() {
        if (!acceptSelectedAndKeyEvents) return;
        cleanUpNotebookVideos();
    }

    /**
     * A long click on a row's name from the adapter opens the comment dialog for that video and
     * label.
     */
    @Override
    public void onLongClick(final Video video, final TextView nameView) {
        if (!acceptSelectedAndKeyEvents) return;
        editComment(video, nameView);
    }

    /**
     * Rebuilds notebookVideos and the adapter from scratch. number is the 1-based video to open,
     * or -1 for none; position is the saved playback position, or -1 if playback had not started;
     * paused picks between the replay and the pause item. Both items are hidden first and only the
     * one matching the restored state is shown again.
     */
    private void createNotebookVideos(final int number, final int position, final boolean paused) {
        if (menuItemsSet) {
            setMenuIcon(replayItem, useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay_light).setEnabled(true).setVisible(false);
            setMenuIcon(pauseItem, useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause_light).setEnabled(true).setVisible(false);
        }
        notebookVideos.clear();
        // Video numbers run from 1 to the notebook's count, so a notebook with 3 videos yields
        // numbers 1, 2 and 3 at indices 0, 1 and 2.
        final int numberOfVideos = notebook.getNumberOfVideos();
        for (int videoNumber = 1; videoNumber <= numberOfVideos; videoNumber++) {
            final Video video = new Video(this, path, name, videoNumber, true, true);
            // The container-file check is made only on API level 18 or higher; on older levels the
            // Video is left without this information.
            if (Build.VERSION.SDK_INT >= 18) {
                video.containerFileExists(notebook.videoContainerFileExists(videoNumber));
            }
            // Only the requested number is opened. With a known duration above 0 and a saved
            // position, playback is queued until the adapter supplies the video view, and the menu
            // shows replay if the state was paused and pause if it was playing.
            if (videoNumber == number) {
                video.open(true);
                if ((video.getDuration() > 0) && (position != -1)) {
                    video.playAsSoonAsVideoViewIsSet(true, position, paused);
                    if (paused) {
                        if (menuItemsSet) {
                            replayItem.setVisible(true);
                        }
                    } else {
                        if (menuItemsSet) {
                            pauseItem.setVisible(true);
                        }
                    }
                } else if (video.getDuration() >= 0) {
                    if (menuItemsSet) {
                        replayItem.setVisible(true);
                    }
                }
            }
            notebookVideos.add(video);
        }
        // Row layout that matches the dialog size used for the activity layout; any value other
        // than 0, 1 or 2 uses the normal layout.
        final int videoViewlayoutId;
        switch (dialogSize) {
            case 0: videoViewlayoutId = R.layout.videoadapter_layout; break;
            case 1: videoViewlayoutId = R.layout.videoadapter_small1layout; break;
            case 2: videoViewlayoutId = R.layout.videoadapter_small2layout; break;
            default: videoViewlayoutId = R.layout.videoadapter_layout;
        }
        // The last argument tells the adapter that MP4 sharing is in use, which needs both an
        // available multiplexer and the share-as-MP4 preference. The paper color's darkness is
        // passed so the adapter can pick contrasting colors.
        notebookVideosView.setAdapter(new VideoAdapter(this, videoViewlayoutId, notebookVideos,
                                                       this, this, this, this, videoSnapshot,
                                                       ColorTools.isColorDark(notebook.getPaperColor()),
                                                       multiplexerAvailable && LectureNotesPrefs.getShareMP4ContainerFile(this)));
        // Scrolls to the opened video; number 3 selects row index 2.
        if (number != -1) {
            notebookVideosView.setSelection(number - 1);
        }
    }

    /**
     * Same rebuild as createNotebookVideos, used on an ordinary resume. It also stops the previous
     * Videos and keeps the scroll position instead of jumping to the opened video.
     */
    private void updateNotebookVideos(final int number, final int position, final boolean paused) {
        if (menuItemsSet) {
            setMenuIcon(replayItem, useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay_light).setEnabled(true).setVisible(false);
            setMenuIcon(pauseItem, useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause_light).setEnabled(true).setVisible(false);
        }
        // The first visible row and its top edge relative to the list's top padding are taken
        // before the adapter is replaced. A row whose top is at -40 with 8 px of padding gives
        // -48, which setSelectionFromTop later restores.
        final int firstVisiblePos = notebookVideosView.getFirstVisiblePosition();
        final View firstVisibleView = notebookVideosView.getChildAt(0);
        final int firstVisibleTop = (firstVisibleView != null ? firstVisibleView.getTop() : 0) - notebookVideosView.getPaddingTop();
        // stopping the videos resets the snapshot id, so keep it
        final int videoId = videoSnapshot.videoId;
        // Each old Video is stopped before the list is cleared, since the new adapter will only
        // know the fresh Video objects.
        for (Video video : notebookVideos) video.stop();
        videoSnapshot.videoId = videoId;
        notebookVideos.clear();
        final int numberOfVideos = notebook.getNumberOfVideos();
        for (int videoNumber = 1; videoNumber <= numberOfVideos; videoNumber++) {
            final Video video = new Video(this, path, name, videoNumber, true, true);
            if (Build.VERSION.SDK_INT >= 18) {
                video.containerFileExists(notebook.videoContainerFileExists(videoNumber));
            }
            if (videoNumber == number) {
                video.open(true);
                if ((video.getDuration() > 0) && (position != -1)) {
                    // On API level 24 or higher in multi-window mode the restored video is queued
                    // paused even if it was playing when the activity paused, and the replay item
                    // is shown for it. Outside multi-window mode the saved paused flag decides
                    // alone.
                    final boolean play = (paused || ((Build.VERSION.SDK_INT >= 24) && isInMultiWindowMode()));
                    video.playAsSoonAsVideoViewIsSet(true, position, play);
                    if (play) {
                        if (menuItemsSet) {
                            replayItem.setVisible(true);
                        }
                    } else {
                        if (menuItemsSet) {
                            pauseItem.setVisible(true);
                        }
                    }
                } else if (video.getDuration() >= 0) {
                    if (menuItemsSet) {
                        replayItem.setVisible(true);
                    }
                }
            }
            notebookVideos.add(video);
        }
        final int videoViewlayoutId;
        switch (dialogSize) {
            case 0: videoViewlayoutId = R.layout.videoadapter_layout; break;
            case 1: videoViewlayoutId = R.layout.videoadapter_small1layout; break;
            case 2: videoViewlayoutId = R.layout.videoadapter_small2layout; break;
            default: videoViewlayoutId = R.layout.videoadapter_layout;
        }
        final VideoAdapter videoAdapter;
        notebookVideosView.setAdapter(videoAdapter = new VideoAdapter(this, videoViewlayoutId, notebookVideos,
                                                                      this, this, this, this, videoSnapshot,
                                                                      ColorTools.isColorDark(notebook.getPaperColor()),
                                                                      multiplexerAvailable && LectureNotesPrefs.getShareMP4ContainerFile(this)));
        // Restores the old scroll offset if the old first row still exists. When videos were
        // removed and it no longer does, the last row is selected; for example, a first visible
        // index of 5 with 3 videos left selects index 2.
        if (numberOfVideos > 0) {
            if (firstVisiblePos < numberOfVideos) {
                notebookVideosView.setSelectionFromTop(firstVisiblePos, firstVisibleTop);
            } else {
                notebookVideosView.setSelection(Math.max(numberOfVideos - 1, 0));
            }
        }
    }

    /**
     * Closes every player. Each Video is stopped and closed, the snapshot is released, and in
     * every row currently laid out the click handlers added by a row tap are removed and the video
     * view, slider and status line are hidden. Rows not currently attached to the list are not
     * visited here.
     */
    private void cleanUpNotebookVideos() {
        if (menuItemsSet) {
            setMenuIcon(replayItem, useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay_light).setEnabled(true).setVisible(false);
            setMenuIcon(pauseItem, useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause_light).setEnabled(true).setVisible(false);
        }
        for (Video video : notebookVideos) {
            video.stop();
            video.open(false);
        }
        // -1 marks that no video owns the shared snapshot bitmap any more.
        videoSnapshot.videoId = -1;
        for (int index = 0; index < notebookVideosView.getChildCount(); index++) {
            final View view = notebookVideosView.getChildAt(index);
            if (view instanceof LinearLayout) {
                final LinearLayout layout = (LinearLayout) view;
                final TextView videoName = layout.findViewById(R.id.videoadapter_name);
                final TextView timeAndVideoInformation = layout.findViewById(R.id.videoadapter_time_and_video_information);
                // Removes the listeners installed by the normal row tap, so the row's name and
                // information line stop reacting once the player is closed.
                videoName.setOnClickListener(null);
                videoName.setClickable(false);
                videoName.setOnLongClickListener(null);
                videoName.setLongClickable(false);
                timeAndVideoInformation.setOnClickListener(null);
                timeAndVideoInformation.setClickable(false);
                timeAndVideoInformation.setOnLongClickListener(null);
                timeAndVideoInformation.setLongClickable(false);
                // The row views are looked up by id on each attached LinearLayout, so the
                // adapter's row layouts have to contain all five of these ids.
                final VideoView videoView = layout.findViewById(R.id.videoadapter_display);
                videoView.setVisibility(View.GONE);
                final SeekBar seekBar = layout.findViewById(R.id.videoadapter_slider);
                seekBar.setVisibility(View.GONE);
                final TextView textView = layout.findViewById(R.id.videoadapter_status);
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a dialog that edits the comment stored for one video and then updates the given label.
     * A null video or label returns at once, which keeps taps on rows without a name view
     * harmless.
     */
    private void editComment(final Video video, final TextView nameView) {
        if ((video == null) || (nameView == null)) return;
        // Default label built from the video number through a format resource; it is used as the
        // title, initial text and hint whenever no comment is stored.
        final String commentDefaultText = getString(R.string.notebookvideoreplay_video, video.getNumber());
        final String commentText = video.readCommentFromFile();
        // A local class so the OK listener can reach the EditText created later in the same
        // constructor. The dialog is built and shown as soon as the object is constructed.
        class EditCommentDialog {
            private EditText inputViewComment = null;

            public EditCommentDialog() {
                final View view;
                Communication.Builder builder = new Communication.Builder(NotebookVideoReplayActivity.this);
                builder.setCancelable(true)
                       .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int whichButton) {
                               // Each way out of the dialog clears communicationShown, so onPause
                               // does not try to dismiss a dialog that has already closed.
                               communicationShown = null;
                               final String comment = inputViewComment.getText().toString();
                               // An empty field is written as null and the label goes back to the
                               // default numbered text; any other text is written and shown as is.
                               video.writeCommentToFile((!comment.isEmpty() ? comment : null));
                               nameView.setText(!comment.isEmpty() ? comment : getString(R.string.notebookvideoreplay_video, video.getNumber()));
                           }
                       })
                       .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               communicationShown = null;
                           }
                       })
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
                           @Override
                           public void onCancel(DialogInterface dialog) {
                               communicationShown = null;
                           }
                       });
                final Communication communication = builder.create();
                // The title shows the current comment when one exists, otherwise the default
                // label.
                communication.setTitle((commentText != null ? commentText : commentDefaultText));
                try {
                    final LayoutInflater layoutInflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    // The dialog layout follows dialogSize like the activity layout; any
                    // unexpected value uses the normal layout.
                    switch (dialogSize) {
                        case 0: view = layoutInflater.inflate(R.layout.renamevideo_layout, null); break;
                        case 1: view = layoutInflater.inflate(R.layout.renamevideo_small1layout, null); break;
                        case 2: view = layoutInflater.inflate(R.layout.renamevideo_small2layout, null); break;
                        default: view = layoutInflater.inflate(R.layout.renamevideo_layout, null);
                    }
                    inputViewComment = view.findViewById(R.id.notebookvideoreplay_renamevideo_name);
                    inputViewComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Strips spans from the edited text after every change, so the comment
                            // keeps only plain characters.
                            EditableTools.removeSpans(s);
                        }
                    });
                    // The field starts with the current comment or the default label, with the
                    // cursor placed after its last character.
                    inputViewComment.setText((commentText != null ? commentText : commentDefaultText));
                    inputViewComment.setSelection((commentText != null ? commentText : commentDefaultText).length());
                    // Once the field is cleared, the hint shows the default label that an empty
                    // comment falls back to.
                    inputViewComment.setHint(commentDefaultText);
                    communication.setView(view);
                    communication.showFullScreen(false);
                    // Registered before show, so a pause arriving while the dialog is open can
                    // dismiss it.
                    communicationShown = communication;
                    communication.show();
                } catch (InflateException e) {
                    try {
                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                    } catch (Exception | Error e1) {
                    }
                } catch (Exception | Error e) {
                    try {
                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                    } catch (Exception | Error e1) {
                    }
                }
            }
        }
        new EditCommentDialog();
    }

    /**
     * Sets the action bar icon to a small picture of the notebook cover, built by drawing a cover
     * view into a bitmap, halving it twice and fitting the result into the launcher icon's size.
     * Only API level 14 or higher is handled, and any exception or error falls back to the plain
     * launcher icon.
     */
    private void setAppIcon() {
        if (Build.VERSION.SDK_INT >= 14) {
            final Drawable drawable = LectureNotes.getDrawable(NotebookVideoReplayActivity.this, R.mipmap.ic_launcher6);
            try {
                final boolean useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
                Bitmap bitmap = null;
                // With plain icons and one of the four image cover styles, an icon bitmap already
                // stored for the notebook is tried first; with elaborate icons or another style it
                // is always rendered anew.
                if (!useElaborateIcons && ((notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                           (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                           (notebook.getCoverStyle() == Notebook.CoverStyle.Image) ||
                                           (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel)
                )) {
                    bitmap = notebook.readIconBitmapFromFile();
                }
                // The cover is rendered at twice the working size: 200 by 200 pixels for elaborate
                // icons, otherwise 200 by 280.
                if (bitmap == null) {
                    final int cookedIconWidth = 100 * 2;
                    final int cookedIconHeight = (useElaborateIcons ? 100 : 140) * 2;
                    final View view;
                    if (useElaborateIcons) {
                        final BitmapCoverWithNameView bitmapCoverView;
                        // The view is never attached to a window, so it is given layout parameters
                        // and laid out by hand below before it is drawn into the canvas.
                        view = bitmapCoverView = new BitmapCoverWithNameView(NotebookVideoReplayActivity.this, 1.0f, 0.0f);
                        bitmapCoverView.setNotebook(notebook);
                        bitmapCoverView.doNotDrawBackground();
                    } else {
                        final NotebookCoverView notebookCoverView;
                        view = notebookCoverView = new NotebookCoverView(NotebookVideoReplayActivity.this);
                        notebookCoverView.setNotebook(notebook);
                        notebookCoverView.doNotDrawBackground();
                        notebookCoverView.doNotDrawNumberOfPages();
                        notebookCoverView.setTextSize(1.0f);
                    }
                    final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(cookedIconWidth, cookedIconHeight);
                    view.setLayoutParams(layoutParams);
                    // Without this layout call the detached view has no size and would draw
                    // nothing.
                    view.layout(0, 0, cookedIconWidth, cookedIconHeight);
                    bitmap = Bitmap.createBitmap(cookedIconWidth, cookedIconHeight, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                    // The offscreen view is released as soon as its pixels are in the bitmap.
                    if (useElaborateIcons) {
                        ((BitmapCoverWithNameView)view).destroy();
                    } else {
                        ((NotebookCoverView)view).destroy();
                    }
                    // scale down in two halving steps for better quality
                    final Bitmap bitmap1 = Bitmap.createBitmap(cookedIconWidth / 2, cookedIconHeight / 2, Bitmap.Config.ARGB_8888);
                    final Canvas canvas1 = new Canvas(bitmap1);
                    Rect src = new Rect(0, 0, cookedIconWidth, cookedIconHeight);
                    Rect dst = new Rect(0, 0, cookedIconWidth / 2, cookedIconHeight / 2);
                    canvas1.drawBitmap(bitmap, src, dst, bitmapFilterDither);
                    bitmap.recycle();
                    // Second halving step; for a plain icon the sizes run 200 by 280, then 100 by
                    // 140, then 50 by 70. Each intermediate bitmap is recycled right after being
                    // drawn from.
                    final Bitmap bitmap2 = Bitmap.createBitmap(cookedIconWidth / 4, cookedIconHeight / 4, Bitmap.Config.ARGB_8888);
                    final Canvas canvas2 = new Canvas(bitmap2);
                    src.set(0, 0, cookedIconWidth / 2, cookedIconHeight / 2);
                    dst.set(0, 0, cookedIconWidth / 4, cookedIconHeight / 4);
                    canvas2.drawBitmap(bitmap1, src, dst, bitmapFilterDither);
                    bitmap1.recycle();
                    final int actualCookedIconWidth;
                    final int actualCookedIconHeight;
                    // Target size is the launcher drawable's intrinsic size, so the result matches
                    // the platform icon size on this screen.
                    actualCookedIconWidth = drawable.getIntrinsicWidth();
                    actualCookedIconHeight = drawable.getIntrinsicHeight();
                    src.set(0, 0, cookedIconWidth / 4, cookedIconHeight / 4);
                    // k is the horizontal margin needed to keep the cover's aspect ratio at the
                    // target height. For a 96 by 96 target and a 200 by 280 cover, the scaled
                    // width is (int)(200 * 96 / 280) = 68, so k = 28 and the cover is drawn from x
                    // 14 to 82; a 200 by 200 cover gives k = 0.
                    final int k = actualCookedIconWidth - (int)(cookedIconWidth * ((float)actualCookedIconHeight / (float)cookedIconHeight));
                    dst.set(k / 2, 0, actualCookedIconWidth - k / 2, actualCookedIconHeight);
                    bitmap = Bitmap.createBitmap(actualCookedIconWidth, actualCookedIconHeight, Bitmap.Config.ARGB_8888);
                    final Canvas canvas3 = new Canvas(bitmap);
                    canvas3.drawBitmap(bitmap2, src, dst, bitmapFilterDither);
                    bitmap2.recycle();
                    // For the four image cover styles the composed bitmap is written back as the
                    // notebook's icon file, which the check above reads next time. For every other
                    // style a launcher glyph is painted over the cover instead.
                    if (!useElaborateIcons && ((notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphic) ||
                                               (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel) ||
                                               (notebook.getCoverStyle() == Notebook.CoverStyle.Image) ||
                                               (notebook.getCoverStyle() == Notebook.CoverStyle.ImageWithoutLabel)
                    )) {
                        notebook.writeIconBitmapToFile(bitmap);
                    } else {
                        // A very dark cover color selects the mipmap ic_launcher8 and any other
                        // color ic_launcher7, so the glyph stays visible on the cover.
                        Drawable blackIcon = LectureNotes.getDrawable(NotebookVideoReplayActivity.this, (ColorTools.isColorVeryDark(notebook.getCoverColor()) ? R.mipmap.ic_launcher8 : R.mipmap.ic_launcher7));
                        if (useElaborateIcons) {
                            // Elaborate icons take the glyph at 80 percent size nudged slightly
                            // right and down; plain icons take it at 90 percent with a slightly
                            // different offset.
                            blackIcon.setBounds(0, 0, (int)(blackIcon.getIntrinsicWidth() * 0.8f), (int)(blackIcon.getIntrinsicHeight() * 0.8f));
                            canvas3.translate(blackIcon.getIntrinsicWidth() * 0.01f, blackIcon.getIntrinsicHeight() * 0.13f);
                        } else {
                            blackIcon.setBounds(0, 0, (int)(blackIcon.getIntrinsicWidth() * 0.9f), (int)(blackIcon.getIntrinsicHeight() * 0.9f));
                            canvas3.translate(blackIcon.getIntrinsicWidth() * 0.05f, blackIcon.getIntrinsicHeight() * 0.08f);
                        }
                        blackIcon.draw(canvas3);
                    }
                }
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                getActionBar().setIcon(bitmapDrawable);
            } catch (Exception | Error exception) {
                getActionBar().setIcon(drawable);
            }
        }
    }

    /**
     * Loads the icon through the cache, tinting it only for the two active-mode icons, and returns
     * the menu item so calls can be chained.
     */
    private MenuItem setMenuIcon(final MenuItem menuItem, final int id) {
        return menuItem.setIcon(menuIconDrawableCache.getDrawable(id, ((id == R.drawable.ic_menu_trash_active) || (id == R.drawable.ic_menu_share_active))));
    }

    /**
     * Rewraps every item whose icon is a BitmapDrawable so it uses the current menuIconShift; a
     * shift of 0 yields a plain BitmapDrawable and so undoes an earlier shift. Icons of other
     * drawable types are left as they are.
     */
    private void updateMenuIcons(final MenuItem[] items) {
        final Resources resources = getResources();
        for (MenuItem menuItem : items) {
            final Drawable icon = menuItem.getIcon();
            if (icon instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
                menuItem.setIcon(menuIconShift > 0
                                 ? new ShiftBitmapDrawable(resources, bitmap, menuIconShift)
                                 : new BitmapDrawable(resources, bitmap));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the layout, sets the window options and installs the list's click, long-click and
        // key handlers; the notebook and the video list are loaded later in onResume.
        super.onCreate(savedInstanceState);
        //
        // Just basics
        //
        acceptSelectedAndKeyEvents = false;
        writeSettingsOnPause = true;
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        // The dark theme has to be applied before setContentView to affect the inflated views.
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
        activeIconColor = LectureNotes.getActiveIconColor(this, useDarkTheme);
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        //
        // Layout
        //
        try {
            switch (dialogSize) {
                case 0: setContentView(R.layout.notebookvideoreplay_layout); break;
                case 1: setContentView(R.layout.notebookvideoreplay_small1layout); break;
                case 2: setContentView(R.layout.notebookvideoreplay_small2layout); break;
                default: setContentView(R.layout.notebookvideoreplay_layout);
            }
        } catch (InflateException e) {
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Exception e) {
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Error e) {
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return;
        }
        //
        // Orientation
        //
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            case Landscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
            case ReverseLandscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
            default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
        }
        //
        // Other settings
        //
        path = getSharedPreferences(appName, MODE_PRIVATE).getString(PATH, path);
        name = getSharedPreferences(appName, MODE_PRIVATE).getString(NAME, name);
        initialTitle = getTitle().toString();
        // Either the app-name prefix is removed from the title, or the plain app name is replaced
        // by the same name followed by " (Trial Version)".
        String string = (LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));
        // The notebook follows in quote marks from string resources, shown as path, separator and
        // name unless the folder path is hidden or empty.
        final String screenName = string + getString(R.string.general_leftquote) +
                                   (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty() ? (path + java.io.File.separator + name) : name) +
                                   getString(R.string.general_rightquote);
        setTitle(screenName);
        if (LectureNotesPrefs.getKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // From API level 27 the activity method is used; older levels use the window flags that
        // dismiss the keyguard and show over the lock screen.
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        if (Build.VERSION.SDK_INT >= 14) {
            // Makes the home icon clickable, which reaches onOptionsItemSelected as
            // android.R.id.home and opens the app popup menu.
            getActionBar().setHomeButtonEnabled(true);
        }
        screenDensityScale = getResources().getDisplayMetrics().density;
        notebookVideosView = findViewById(R.id.notebookvideoreplay_notebook_videos_view);
        // Row tap handler with three outcomes: in trash mode it asks to delete the video, in share
        // mode it shares it, and otherwise it opens or closes the video's player inside the row.
        notebookVideosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not LinearLayouts are ignored, since every branch below looks up
                // child views and changes the background of the row.
                if (!acceptSelectedAndKeyEvents) return;
                if (!(view instanceof LinearLayout)) return;
                final LinearLayout linearLayout = (LinearLayout) view;
                // The row's original background is kept so the highlight can be undone later.
                final Drawable linearLayoutBackgroundDrawable = linearLayout.getBackground();
                // Clamps the reported position into the list's index range before the Video is
                // fetched.
                if (position < 0) position = 0;
                if (position > notebookVideos.size() - 1) position = notebookVideos.size() - 1;
                final Video video = notebookVideos.get(position);
                // Trash mode is used up by this tap: the icon returns to normal, the info message
                // is cancelled and the row flashes for 2 seconds while the confirmation is shown.
                if (trashMode) {
                    trashMode = false;
                    if (menuItemsSet) setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
                    Snack.cancel(Snack.Type.Info);
                    linearLayout.setBackgroundColor(highlightColor);
                    linearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                linearLayout.setBackground(linearLayoutBackgroundDrawable);
                            } else {
                                linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                            }
                        }
                    }, 2000);
                    // The confirmation names the video by its comment, or by the numbered default
                    // label when none is stored.
                    final String defaultComment = getString(R.string.notebookvideoreplay_video, video.getNumber());
                    final String comment = video.readCommentFromFile();
                    final Communication.Builder builder = new Communication.Builder(NotebookVideoReplayActivity.this);
                    builder.setMessage(getString(R.string.general_delete_video_message, (comment != null ? comment : defaultComment)))
                            .setCancelable(true)
                            .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Yes deletes the video through the notebook and rebuilds the
                                    // list with no video open. The scroll index and offset are
                                    // captured before the rebuild and restored after it.
                                    communicationShown = null;
                                    if (notebook != null) {
                                        notebook.deleteVideo(video.getNumber());
                                    }
                                    // size counts the list as it was before the rebuild.
                                    final int size = notebookVideos.size();
                                    final int pos = notebookVideosView.getFirstVisiblePosition();
                                    final View v = notebookVideosView.getChildAt(0);
                                    final int top = (v != null ? v.getTop() : 0) - notebookVideosView.getPaddingTop();
                                    createNotebookVideos(-1, -1, false);
                                    if (size > 0) {
                                        if (pos < size) {
                                            notebookVideosView.setSelectionFromTop(pos, top);
                                        } else {
                                            notebookVideosView.setSelection(Math.max(size - 1, 0));
                                        }
                                    }
                                    if (menuItemsSet && size == 0) {
                                        setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled)).setEnabled(false);
                                        setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled)).setEnabled(false);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                                // No and cancel also rebuild the list with no video open, the same
                                // way as a delete, so the screen returns to a closed state either
                                // way.
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    communicationShown = null;
                                    final int size = notebookVideos.size();
                                    final int pos = notebookVideosView.getFirstVisiblePosition();
                                    final View v = notebookVideosView.getChildAt(0);
                                    final int top = (v != null ? v.getTop() : 0) - notebookVideosView.getPaddingTop();
                                    createNotebookVideos(-1, -1, false);
                                    if (size > 0) {
                                        if (pos < size) {
                                            notebookVideosView.setSelectionFromTop(pos, top);
                                        } else {
                                            notebookVideosView.setSelection(Math.max(size - 1, 0));
                                        }
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                 @Override
                                 public void onCancel(DialogInterface dialog) {
                                     communicationShown = null;
                                     final int size = notebookVideos.size();
                                     final int pos = notebookVideosView.getFirstVisiblePosition();
                                     final View v = notebookVideosView.getChildAt(0);
                                     final int top = (v != null ? v.getTop() : 0) - notebookVideosView.getPaddingTop();
                                     createNotebookVideos(-1, -1, false);
                                     if (size > 0) {
                                         if (pos < size) {
                                             notebookVideosView.setSelectionFromTop(pos, top);
                                         } else {
                                             notebookVideosView.setSelection(Math.max(size - 1, 0));
                                         }
                                     }
                                 }
                             });
                    final Communication communication = builder.create();
                    communication.setTitle(R.string.notebookvideoreplay_delete_video_title);
                    communication.setIcon((useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question));
                    // Kept so onPause can dismiss the confirmation if the activity leaves the
                    // foreground.
                    communicationShown = communication;
                    communication.show();
                } else if (shareMode) {
                    shareMode = false;
                    if (menuItemsSet) setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));
                    Snack.cancel(Snack.Type.Info);
                    linearLayout.setBackgroundColor(highlightColor);
                    linearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                linearLayout.setBackground(linearLayoutBackgroundDrawable);
                            } else {
                                linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                            }
                        }
                    }, 2000);
                    // Without a notebook no file can be found, so the highlight is the only
                    // effect.
                    if (notebook == null) return;
                    final int videoNumber = video.getNumber();
                    // MP4 sharing is used when the multiplexer is available and the preference
                    // asks for a container file; otherwise the video and audio files are shared
                    // separately.
                    if (multiplexerAvailable && LectureNotesPrefs.getShareMP4ContainerFile(NotebookVideoReplayActivity.this)) {
                        final File videoContainerFile = notebook.getVideoContainerFile(videoNumber);
                        // An existing container file is sent directly with ACTION_SEND as
                        // video/mp4 through a FileProvider URI.
                        if ((videoContainerFile != null) && videoContainerFile.exists()) {
                            //
                            // Share as MP4
                            //
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/mp4");
                            final Uri uri = FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoContainerFile);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            final PackageManager packageManager = getPackageManager();
                            // The chooser is shown only if some activity resolves the intent;
                            // otherwise the highlight is removed at once and a dialog reports that
                            // no app can take the video.
                            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                try {
                                    startActivity(Intent.createChooser(intent, getString(R.string.notebookvideoreplay_share_video_title)));
                                } catch (ActivityNotFoundException e) {
                                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                } catch (Exception | Error e1) {
                                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                } else {
                                    linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                }
                                // The dialog cannot be cancelled, so OK is its only exit and the
                                // one place that clears communicationShown.
                                final Communication.Builder builder = new Communication.Builder(NotebookVideoReplayActivity.this);
                                builder.setMessage(R.string.notebookvideoreplay_share_video_noapp_message)
                                       .setCancelable(false)
                                       .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                communicationShown = null;
                                            }
                                        });
                                final Communication communication = builder.create();
                                communication.setTitle(R.string.notebookvideoreplay_share_video_noapp_title);
                                communication.setIcon(R.drawable.ic_dialog_error_active);
                                communicationShown = communication;
                                communication.show();
                            }
                        } else {
                            //
                            // Multiplex via LectureVideos app
                            //
                            final Uri videoFileUri = (multiplexViaFileProvider
                                                      ? FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoContainerFile, true)
                                                      : Uri.fromFile(videoContainerFile));
                            // Encoder settings sent along: key frame interval, bit rates and audio
                            // sampling rate are derived from the video's width, height and frame
                            // rate, and the skip counts and color swap come from preferences.
                            final int videoSkipEncoders = VideoEncoder.getSkipEncoders(NotebookVideoReplayActivity.this);
                            final int videoWidth = video.getWidth();
                            final int videoHeight = video.getHeight();
                            final int videoFrameRate = video.getFrameRate();
                            final int videoKeyIFrameInterval = VideoEncoder.getVideoKeyIFrameInterval(videoWidth, videoHeight, videoFrameRate);
                            final int videoBitRate = VideoEncoder.getVideoBitRate(videoWidth, videoHeight, videoFrameRate);
                            final boolean videoSwapUV = LectureNotesPrefs.getSwapUV(NotebookVideoReplayActivity.this);
                            final int audioSkipEncoders = AudioEncoder.getSkipEncoders(NotebookVideoReplayActivity.this);
                            // Below API level 28 legacy audio encoding is always requested; from
                            // 28 on the preference decides.
                            final boolean audioLegacyEncoding = (Build.VERSION.SDK_INT >= 28 ? AudioEncoder.getLegacyEncoding(NotebookVideoReplayActivity.this) : true);
                            final int audioSamplingRate = AudioEncoder.getAudioSamplingRate(videoWidth, videoHeight, videoFrameRate);
                            final int audioBitRate = AudioEncoder.getAudioBitRate(videoWidth, videoHeight, videoFrameRate);
                            final int videoSkipDecoders = VideoDecoder.getSkipDecoders(NotebookVideoReplayActivity.this);
                            final int audioSkipDecoders = AudioDecoder.getSkipDecoders(NotebookVideoReplayActivity.this);
                            final int multiplexOffsetTime = LectureNotesPrefs.getMultiplexOffsetTime(NotebookVideoReplayActivity.this);
                            // The explicit component means only the named multiplexer activity can
                            // receive this intent.
                            final Intent intent = new Intent(ACTION_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO);
                            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO));
                            intent.setDataAndType(videoFileUri, "video/mp4");
                            // Read and write grants apply to the data URI, the container the
                            // multiplexer fills in.
                            if (multiplexViaFileProvider) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_DISPLAY_ORIENTATION, LectureNotesPrefs.getAppDisplayOrientationNumerical(NotebookVideoReplayActivity.this));
                            // With content URIs, the video, frame size and audio files are sent as
                            // separate URIs, each given a read grant for the multiplexer package.
                            // If any of the three files is not available, the intent falls back to
                            // the absolute file path extra.
                            if (multiplexViaFileProvider) {
                                final File videoVideoFile = notebook.getVideoVideoFile(videoNumber);
                                final Uri videoVideoFileUri = (videoVideoFile != null ? FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoVideoFile) : null);
                                final File videoFrameSizeFile = notebook.getVideoFrameSizeFile(videoNumber);
                                final Uri videoFrameSizeFileUri = (videoFrameSizeFile != null ? FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoFrameSizeFile) : null);
                                final File audioFile = notebook.getVideoAudioFile(videoNumber);
                                final Uri audioFileUri = (audioFile != null ? FileProvider.getUriForFile(NotebookVideoReplayActivity.this, audioFile) : null);
                                if ((videoVideoFileUri != null) && (videoFrameSizeFileUri != null) && (audioFileUri != null)) {
                                    // A failed grant is ignored; the URIs are still put into the
                                    // intent.
                                    try {
                                        grantUriPermission(PACKAGE_LECTUREVIDEOS, videoVideoFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        grantUriPermission(PACKAGE_LECTUREVIDEOS, videoFrameSizeFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        grantUriPermission(PACKAGE_LECTUREVIDEOS, audioFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } catch (Exception | Error exception) {
                                    }
                                    intent.putExtra(EXTRA_LECTUREVIDEOS_CONTAINER_URI, videoFileUri.toString());
                                    intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_URI, videoVideoFileUri.toString());
                                    intent.putExtra(EXTRA_LECTUREVIDEOS_FRAMESIZE_URI, videoFrameSizeFileUri.toString());
                                    intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_URI, audioFileUri.toString());
                                } else {
                                    intent.putExtra(EXTRA_LECTUREVIDEOS_FILENAME, notebook.getVideoFilesAbsolutePath(videoNumber));
                                }
                            } else {
                                intent.putExtra(EXTRA_LECTUREVIDEOS_FILENAME, notebook.getVideoFilesAbsolutePath(videoNumber));
                            }
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_SKIP_ENCODERS, videoSkipEncoders);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_WIDTH, videoWidth);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_HEIGHT, videoHeight);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_FRAME_RATE, videoFrameRate);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_KEYI_FRAME_INTERVAL, videoKeyIFrameInterval);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_BIT_RATE, videoBitRate);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_SWAP_UV, videoSwapUV);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_SKIP_ENCODERS, audioSkipEncoders);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_LEGACY_ENCODING, audioLegacyEncoding);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_SAMPLING_RATE, audioSamplingRate);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_BIT_RATE, audioBitRate);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_VIDEO_SKIP_DECODERS, videoSkipDecoders);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_AUDIO_SKIP_DECODERS, audioSkipDecoders);
                            intent.putExtra(EXTRA_LECTUREVIDEOS_OFFSET_TIME, multiplexOffsetTime);
                            try {
                                // The multiplexer's result arrives in onActivityResult under the
                                // multiplexVideoAudio request code.
                                startActivityForResult(intent, multiplexVideoAudio);
                            } catch (ActivityNotFoundException e) {
                                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_lecturevideos_abort_toast, Snack.Type.Error).show();
                            } catch (Exception | Error e) {
                                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_lecturevideos_abort_toast, Snack.Type.Error).show();
                            }
                        }
                    } else {
                        // Separate-file sharing deletes any container file that already exists
                        // before it shares the raw parts.
                        final File videoContainerFile = notebook.getVideoContainerFile(videoNumber);
                        if ((videoContainerFile != null) && videoContainerFile.exists()) {
                            videoContainerFile.delete();
                        }
                        final File videoVideoFile = notebook.getVideoVideoFile(videoNumber);
                        final File videoAudioFile = notebook.getVideoAudioFile(videoNumber);
                        // Only when both the video file and the audio file exist are they shared;
                        // otherwise the tap leaves just the highlight and no message.
                        if ((videoVideoFile != null) && videoVideoFile.exists() &&
                            (videoAudioFile != null) && videoAudioFile.exists()) {
                            //
                            // Share as separate files
                            //
                            final ArrayList<Uri> uris = new ArrayList<>();
                            uris.add(FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoVideoFile));
                            uris.add(FileProvider.getUriForFile(NotebookVideoReplayActivity.this, videoAudioFile));
                            // Both files travel in one ACTION_SEND_MULTIPLE with the wildcard
                            // type, because they are of different kinds.
                            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("*/*");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            final PackageManager packageManager = getPackageManager();
                            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                try {
                                    startActivity(Intent.createChooser(intent, getString(R.string.notebookvideoreplay_share_video_title)));
                                } catch (ActivityNotFoundException e) {
                                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                } catch (Exception | Error e1) {
                                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                } else {
                                    linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                }
                                final Communication.Builder builder = new Communication.Builder(NotebookVideoReplayActivity.this);
                                builder.setMessage(R.string.notebookvideoreplay_share_video_noapp_message)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                communicationShown = null;
                                            }
                                        });
                                final Communication communication = builder.create();
                                communication.setTitle(R.string.notebookvideoreplay_share_video_noapp_title);
                                communication.setIcon(R.drawable.ic_dialog_error_active);
                                communicationShown = communication;
                                communication.show();
                            }
                        }
                    }
                } else if (notebook != null) {
                    // Tapping the open video closes it and stops there. Tapping another video
                    // first closes whatever was open and then opens the tapped one.
                    final boolean playing = video.isOpen();
                    cleanUpNotebookVideos();
                    if (playing) return;
                    // Opening the video sets the state the status line and menu items show below;
                    // its duration decides whether the full player appears.
                    video.open(true);
                    final int duration = video.getDuration();
                    // A duration of 0 or more shows the player controls; a negative duration shows
                    // only the status line.
                    if (duration >= 0) {
                        final TextView videoName = (TextView) linearLayout.findViewById(R.id.videoadapter_name);
                        final TextView timeAndVideoInformation = (TextView) linearLayout.findViewById(R.id.videoadapter_time_and_video_information);
                        // Tapping the name or the information line of an open video flashes the
                        // row for 50 ms and closes the player. cleanUpNotebookVideos removes these
                        // listeners again.
                        videoName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                linearLayout.setBackgroundColor(highlightColor);
                                linearLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                        } else {
                                            linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                        }
                                    }
                                }, 50);
                                cleanUpNotebookVideos();
                            }
                        });
                        videoName.setClickable(true);
                        // A long press flashes the row for 400 ms and opens the comment dialog,
                        // which writes the new text into this row's name view.
                        videoName.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View v) {
                                linearLayout.setBackgroundColor(highlightColor);
                                linearLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                        } else {
                                            linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                        }
                                    }
                                }, 400);
                                editComment(video, videoName);
                                return true;
                            }
                        });
                        videoName.setLongClickable(true);
                        timeAndVideoInformation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                linearLayout.setBackgroundColor(highlightColor);
                                linearLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                        } else {
                                            linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                        }
                                    }
                                }, 50);
                                cleanUpNotebookVideos();
                            }
                        });
                        timeAndVideoInformation.setClickable(true);
                        timeAndVideoInformation.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View v) {
                                linearLayout.setBackgroundColor(highlightColor);
                                linearLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            linearLayout.setBackground(linearLayoutBackgroundDrawable);
                                        } else {
                                            linearLayout.setBackgroundDrawable(linearLayoutBackgroundDrawable);
                                        }
                                    }
                                }, 400);
                                editComment(video, videoName);
                                return true;
                            }
                        });
                        timeAndVideoInformation.setLongClickable(true);
                        // The view, slider and status line are made visible and enabled, and the
                        // slider starts at 0.
                        final VideoView videoView = linearLayout.findViewById(R.id.videoadapter_display);
                        videoView.setEnabled(true);
                        videoView.setVisibility(View.VISIBLE);
                        final SeekBar seekBar = linearLayout.findViewById(R.id.videoadapter_slider);
                        seekBar.setEnabled(true);
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        final TextView textView = linearLayout.findViewById(R.id.videoadapter_status);
                        textView.setEnabled(true);
                        textView.setVisibility(View.VISIBLE);
                        textView.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                        // Rounds the duration in milliseconds to the nearest whole second: 125600
                        // gives (125600 + 499) / 1000 = 126, shown as "0:00/2:06".
                        final int durationInSeconds = (duration + 499) / 1000;
                        textView.setText(String.format(Locale.ENGLISH, "0:00/%d:%02d", durationInSeconds / 60, durationInSeconds % 60));
                        // The replay item appears so the menu can also start the newly opened
                        // video.
                        if (menuItemsSet) replayItem.setVisible(true);
                    } else {
                        final TextView textView = linearLayout.findViewById(R.id.videoadapter_status);
                        textView.setEnabled(true);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A long press on any row edits its comment. Returning true consumes the press even when
        // nothing happens, so no row click follows it.
        notebookVideosView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!acceptSelectedAndKeyEvents) return true;
                if (!(view instanceof LinearLayout)) return true;
                final LinearLayout linearLayout = (LinearLayout) view;
                if (position < 0) position = 0;
                if (position > notebookVideos.size() - 1) position = notebookVideos.size() - 1;
                final Video video = notebookVideos.get(position);
                final TextView videoName = (TextView) linearLayout.findViewById(R.id.videoadapter_name);
                editComment(video, videoName);
                return true;
            }
        });
        // Key handling while the list has focus, using the same rules as onKeyDown. The six play
        // keys are consumed on both down and up; all other keys go on to the activity.
        notebookVideosView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!acceptSelectedAndKeyEvents) return false;
                if (notebook == null) return false;
                final boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                        if (down) {
                            // Finds the open video; if several were open, the last one in the list
                            // wins.
                            int openedVideoNumber = -1;
                            int duration = -1;
                            boolean active = false;
                            boolean paused = false;
                            for (Video video : notebookVideos) {
                                if (video.isOpen()) {
                                    openedVideoNumber = video.getNumber();
                                    duration = video.getDuration();
                                    active = video.isActive();
                                    paused = (video.isActive() && video.isPaused());
                                }
                            }
                            if (openedVideoNumber != -1) {
                                if (duration >= 0) {
                                    boolean play = false;
                                    // Decides whether to toggle the player. Space, headset hook
                                    // and play-pause always toggle; stop and pause toggle only a
                                    // running video; play toggles only a paused or never-started
                                    // one. For example, play on a running video does nothing.
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_SPACE:
                                        case KeyEvent.KEYCODE_HEADSETHOOK:
                                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                            play = true;
                                            break;
                                        case KeyEvent.KEYCODE_MEDIA_STOP:
                                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                            play = (active && !paused);
                                            break;
                                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                                            play = (paused || !active);
                                            break;
                                    }
                                    // The toggle is done by clicking the status line of the first
                                    // attached row whose status is visible, after scrolling that
                                    // row fully into view.
                                    if (play) {
                                        boolean done = false;
                                        for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                                            final View view1 = notebookVideosView.getChildAt(childIndex);
                                            if (view1 instanceof LinearLayout) {
                                                final LinearLayout linearLayout1 = (LinearLayout)view1;
                                                final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                                if (statusView.getVisibility() == View.VISIBLE) {
                                                    final Rect rect = new Rect();
                                                    if (linearLayout1.getLocalVisibleRect(rect)) {
                                                        // A positive visible top means the top of the row is
                                                        // clipped, so the list scrolls back by that many
                                                        // pixels.
                                                        if (rect.top > 0) {
                                                            notebookVideosView.smoothScrollBy(-rect.top, 300);
                                                        } else {
                                                            // Compares the visible bottom with the row's full
                                                            // height, capped at the list height. A 400 px row in
                                                            // a 300 px list with a visible bottom of 250 gives
                                                            // 250 - 300 = -50, so the list scrolls forward by
                                                            // 50.
                                                            rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                                            if (rect.bottom < 0) {
                                                                notebookVideosView.smoothScrollBy(-rect.bottom, 300);
                                                            }
                                                        }
                                                        statusView.performClick();
                                                        done = true;
                                                    }
                                                    // The search stops at the first row with a visible
                                                    // status line even when that row is not on screen,
                                                    // which leaves done false for the retry below.
                                                    break;
                                                }
                                            }
                                        }
                                        if (!done) {
                                            // the opened video is not visible, scroll to it first
                                            notebookVideosView.setSelection(openedVideoNumber - 1);
                                            // Waits 100 ms for the selection to lay out, then
                                            // repeats the search with very short scrolls. The gate
                                            // is checked again because the activity may have
                                            // paused meanwhile.
                                            notebookVideosView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (acceptSelectedAndKeyEvents) {
                                                        for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                                                            final View view1 = notebookVideosView.getChildAt(childIndex);
                                                            if (view1 instanceof LinearLayout) {
                                                                final LinearLayout linearLayout1 = (LinearLayout)view1;
                                                                final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                                                if (statusView.getVisibility() == View.VISIBLE) {
                                                                    final Rect rect = new Rect();
                                                                    if (linearLayout1.getLocalVisibleRect(rect)) {
                                                                        if (rect.top > 0) {
                                                                            notebookVideosView.smoothScrollBy(-rect.top, 5);
                                                                        } else {
                                                                            rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                                                            if (rect.bottom < 0) {
                                                                                notebookVideosView.smoothScrollBy(-rect.bottom, 5);
                                                                            }
                                                                        }
                                                                    }
                                                                    statusView.performClick();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }, 100);
                                        }
                                    }
                                }
                            } else {
                                // With nothing open, headset hook, play-pause and play rebuild the
                                // list, opening video 1 and playing it from position 0; space,
                                // stop and pause do nothing.
                                if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) ||
                                    (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) ||
                                    (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                                    createNotebookVideos(1, 0, false);
                                }
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Picks the highlight color among three color resources according to the platform look.
        highlightColor = LectureNotes.getColor_ICSJB_HC(this,
                                                        R.color.video_highlight,
                                                        R.color.video_highlight_icsjb,
                                                        R.color.video_highlight_hc
        );
        // The shared snapshot bitmap is allocated once; if allocation throws, for example when
        // memory runs out, the snapshot stays without bitmap and rect.
        try {
            videoSnapshot.bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            videoSnapshot.rect = new Rect(0, 0, 640, 360);
        } catch (Exception | Error e) {
            videoSnapshot.bitmap = null;
            videoSnapshot.rect = null;
        }
        videoSnapshot.videoId = -1;
    }

    @Override
    public void onPause() {
        // Input is dropped from the first line on, so nothing reacts while dialogs close and the
        // videos stop.
        acceptSelectedAndKeyEvents = false;
        super.onPause();
        Snack.cancel(Snack.Type.Info);
        if (communicationShown != null) {
            communicationShown.dismiss();
            communicationShown = null;
        }
        // Any popup window other than the one opened from the home button is dismissed; that one
        // stays open across the pause.
        if (popupWindowShown != null) {
            if (popupWindowShown != launcherPopupWindow) {
                try {
                    popupWindowShown.dismiss();
                } catch (Exception | Error e) {
                }
                popupWindowShown = null;
            }
        }
        // Records which video was open, where it was (-1 if it was not playing) and whether it was
        // paused, for onResume to restore.
        int openNumber = -1;
        int position = -1;
        boolean paused = false;
        for (Video video : notebookVideos) {
            if (video.isOpen()) {
                openNumber = video.getNumber();
                position = (video.isActive() ? video.getCurrentPosition() : -1);
                paused = (video.isActive() && video.isPaused());
                // In multi-window mode on API level 24 or higher, when not finishing, an active
                // video is stopped with stopAndHold instead of stop. Every other video, open or
                // not, is stopped.
                if ((Build.VERSION.SDK_INT >= 24) && !isFinishing() && isInMultiWindowMode()) {
                    if (video.isActive()) {
                        video.stopAndHold();
                    } else {
                        video.stop();
                    }
                } else {
                    video.stop();
                }
            } else {
                video.stop();
            }
        }
        final SharedPreferences.Editor preferencesEditor = getSharedPreferences(appName, MODE_PRIVATE).edit();
        // Skipped when the activity is finishing after a load failure, so the last good state
        // stays in the preferences.
        if (writeSettingsOnPause) {
            preferencesEditor.putInt(OPEN_NUMBER, openNumber)
                             .putInt(OPEN_POSITION, position)
                             .putBoolean(OPEN_IS_PAUSED, paused)
                             .putBoolean(TRASH_MODE, trashMode)
                             .putBoolean(SHARE_MODE, shareMode)
                             .putString("NotebooksBoard:justClosed", (path.isEmpty() ? name : (path + java.io.File.separator + name)))
                             .commit();
        }
        // Handlers that check the notebook do nothing until onResume creates a new one.
        notebook = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles configuration changes itself; the list is kept and only an open
        // popup menu is shown again at its new place.
        super.onConfigurationChanged(newConfig);
        if (notebookVideosView == null) return;
        if (popupMenuShown != null) {
            try {
                // dismiss runs the dismiss listener, which clears popupMenuShown, so the field is
                // set again before the menu is shown.
                final PopupMenu popupMenu = popupMenuShown;
                popupMenu.dismiss();
                popupMenuShown = popupMenu;
                popupMenu.show();
            } catch (Exception | Error e) {
                popupMenuShown = null;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the notebook and preferences, rebuilds or updates the list and the menu, and
        // reopens input only at the very end.
        acceptSelectedAndKeyEvents = false;
        super.onResume();
        // The old dialog size is kept to detect a size change made in the settings while paused.
        final int origDialogSize = dialogSize;
        dialogSize = LectureNotesPrefs.getDialogSize(this);
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            case Landscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
            case ReverseLandscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
            default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
        }
        path = getSharedPreferences(appName, MODE_PRIVATE).getString(PATH, path);
        name = getSharedPreferences(appName, MODE_PRIVATE).getString(NAME, name);
        // A new Notebook is built on every resume. A paper width or height of 0 means it could not
        // be read, so the activity finishes without saving state.
        notebook = new Notebook(this, path, name);
        if ((notebook.getPaperWidth() == 0) || (notebook.getPaperHeight() == 0)) {
            Snack.makeText(this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
            writeSettingsOnPause = false;
            finish();
            return;
        }
        // Rebuilt from initialTitle so preference changes made while paused show up in the title.
        String string = (LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));
        final String screenName = string + getString(R.string.general_leftquote) +
                                   (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty() ? (path + java.io.File.separator + name) : name) +
                                   getString(R.string.general_rightquote);
        setTitle(screenName);
        setAppIcon();
        if (LectureNotesPrefs.getKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        if (Build.VERSION.SDK_INT >= 14) {
            getActionBar().setHomeButtonEnabled(true);
        }
        trashMode = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(TRASH_MODE, false);
        shareMode = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(SHARE_MODE, false);
        // From API level 24 the multiplexer counts as available only if it also accepts content
        // URIs, and then it is always sent FileProvider URIs. Below 24 it is available when
        // installed, and content URIs are used only if it accepts them.
        if (Build.VERSION.SDK_INT >= 24) {
            multiplexerAvailable = Extensions.LectureVideos.isMultiplexAvailable(this) &&
                                   Extensions.LectureVideos.canHandleContentUri(this);
            multiplexViaFileProvider = multiplexerAvailable;
        } else {
            multiplexerAvailable = Extensions.LectureVideos.isMultiplexAvailable(this);
            multiplexViaFileProvider = multiplexerAvailable && Extensions.LectureVideos.canHandleContentUri(this);
        }
        final int number = getSharedPreferences(appName, MODE_PRIVATE).getInt(OPEN_NUMBER, -1);
        final int position = getSharedPreferences(appName, MODE_PRIVATE).getInt(OPEN_POSITION, -1);
        final boolean paused = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(OPEN_IS_PAUSED, false);
        // First resume: no adapter yet, so the saved state is restored. Changed dialog size: the
        // row layout differs, so every player is closed and the list rebuilt with nothing open.
        // Otherwise the list is updated in place with the saved state.
        if (notebookVideosView.getAdapter() == null) {
            createNotebookVideos(number, position, paused);
        } else if (dialogSize != origDialogSize) {
            cleanUpNotebookVideos();
            createNotebookVideos(-1, -1, false);
        } else {
            updateNotebookVideos(number, position, paused);
        }
        // Trash and share are enabled only when there are videos; the active icon shows an armed
        // mode.
        if (menuItemsSet) {
            if (notebookVideos.size() > 0) {
                trashItem.setEnabled(true);
                shareItem.setEnabled(true);
                if (trashMode) {
                    setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
                } else {
                    setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
                }
                if (shareMode) {
                    setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
                } else {
                    setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));
                }
            } else {
                setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled)).setEnabled(false);
                setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled)).setEnabled(false);
            }
        }
        // The screen is fully built, so clicks, keys and menu items are accepted from here on.
        acceptSelectedAndKeyEvents = true;
        // A stored time of 0 means none was recorded yet.
        if (getSharedPreferences(appName, MODE_PRIVATE).getLong(FIRST_START_TIME, 0) == 0) {
            getSharedPreferences(appName, MODE_PRIVATE).edit()
                    .putLong(FIRST_START_TIME, System.currentTimeMillis())
                    .commit();
        }
        getSharedPreferences(appName, MODE_PRIVATE).getString("LectureNotes:installer", "UNKNOWN");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the multiplexer request is handled; any other request code is ignored.
        switch (requestCode) {
            case multiplexVideoAudio:
                // With content URIs, read access is revoked for the URI of the notebook's external
                // storage directory once the multiplexer has finished. A failure to revoke is
                // ignored.
                if (multiplexViaFileProvider) {
                    final File cleanUpPath = ExternalStorage.getDirectory(this, new Notebook(this, true, path, name).getName());
                    if (cleanUpPath != null) {
                        try {
                            revokeUriPermission(FileProvider.getUriForFile(NotebookVideoReplayActivity.this, cleanUpPath), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception | Error exception) {
                        }
                    }
                }
                // A result other than RESULT_OK ends here without a message; an OK result without
                // a data URI shows the problem message instead.
                if (resultCode == RESULT_OK) {
                    final Uri uri = (data != null ? data.getData() : null);
                    if (uri != null) {
                        // The returned URI is mapped back to a file: through FileProvider for
                        // content URIs, or from the URI's path for file URIs.
                        final File file = (multiplexViaFileProvider ? FileProvider.getFileForUri(NotebookVideoReplayActivity.this, uri) : new File(uri.getPath()));
                        if (file != null) {
                            // Files that FileProvider marks as needing the cache are fetched into
                            // it first, before the existence check below.
                            if (multiplexViaFileProvider && FileProvider.requiresCache(NotebookVideoReplayActivity.this, file)) {
                                FileProvider.obtainCachedFile(NotebookVideoReplayActivity.this, file);
                            }
                            // The container is shared like an existing MP4 in the tap handler,
                            // with the same no-app dialog when nothing resolves the intent.
                            if (file.exists()) {
                                final Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/mp4");
                                final Uri fileUri = FileProvider.getUriForFile(NotebookVideoReplayActivity.this, file);
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                final PackageManager packageManager = getPackageManager();
                                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    try {
                                        startActivity(Intent.createChooser(intent, getString(R.string.notebookvideoreplay_share_video_title)));
                                    } catch (ActivityNotFoundException e) {
                                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                    } catch (Exception | Error e1) {
                                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_abort_toast, Snack.Type.Error).show();
                                    }
                                } else {
                                    final Communication.Builder builder = new Communication.Builder(NotebookVideoReplayActivity.this);
                                    builder.setMessage(R.string.notebookvideoreplay_share_video_noapp_message)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    communicationShown = null;
                                                }
                                            });
                                    final Communication communication = builder.create();
                                    communication.setTitle(R.string.notebookvideoreplay_share_video_noapp_title);
                                    communication.setIcon(R.drawable.ic_dialog_error_active);
                                    communicationShown = communication;
                                    communication.show();
                                }
                            }
                        }
                    } else {
                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_lecturevideos_problem_toast, Snack.Type.Error).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items do nothing while input is gated or before the notebook and list exist.
        if (!acceptSelectedAndKeyEvents) return false;
        if ((notebook == null) || (notebookVideosView == null)) return false;
        switch (item.getItemId()) {
            case R.id.notebookvideoreplay_share:
                // A second tap turns share mode off. Turning it on needs at least one video; it
                // closes every player and clears trash mode so only one mode is armed.
                if (shareMode) {
                    shareMode = false;
                    if (menuItemsSet) setMenuIcon(shareItem, (!useDarkTheme ? R.drawable.ic_menu_share : R.drawable.ic_menu_share_dark));
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_shareoff_toast, Snack.Type.Info, Snack.Duration.Short).show();
                } else {
                    if (notebookVideos.size() > 0) {
                        cleanUpNotebookVideos();
                        if (trashMode) {
                            trashMode = false;
                            if (menuItemsSet) setMenuIcon(trashItem, (!useDarkTheme ? R.drawable.ic_menu_trash : R.drawable.ic_menu_trash_dark));
                        }
                        if (menuItemsSet) setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
                        shareMode = true;
                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_share_video_shareon_toast, Snack.Type.Info).show();
                    }
                }
                return true;
            case R.id.notebookvideoreplay_trash:
                // Trash mode is toggled the same way, clearing share mode when it is switched on.
                if (trashMode) {
                    trashMode = false;
                    if (menuItemsSet) setMenuIcon(trashItem, (!useDarkTheme ? R.drawable.ic_menu_trash : R.drawable.ic_menu_trash_dark));
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_delete_video_trashoff_toast, Snack.Type.Info, Snack.Duration.Short).show();
                } else {
                    if (notebookVideos.size() > 0) {
                        cleanUpNotebookVideos();
                        if (shareMode) {
                            shareMode = false;
                            if (menuItemsSet) setMenuIcon(shareItem, (!useDarkTheme ? R.drawable.ic_menu_share : R.drawable.ic_menu_share_dark));
                        }
                        if (menuItemsSet) setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
                        trashMode = true;
                        Snack.makeText(NotebookVideoReplayActivity.this, R.string.notebookvideoreplay_delete_video_trashon_toast, Snack.Type.Info).show();
                    }
                }
                return true;
            // Pause and replay do the same thing: they toggle the open video by clicking its
            // status line, as the play keys do. Nothing happens when no video is open or its
            // duration is negative.
            case R.id.notebookvideoreplay_pause:
            case R.id.notebookvideoreplay_replay: {
                int openedVideoNumber = -1;
                int duration = -1;
                for (Video video : notebookVideos) {
                    if (video.isOpen()) {
                        openedVideoNumber = video.getNumber();
                        duration = video.getDuration();
                    }
                }
                if (openedVideoNumber != -1) {
                    if (duration >= 0) {
                        boolean done = false;
                        for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                            final View view = notebookVideosView.getChildAt(childIndex);
                            if (view instanceof LinearLayout) {
                                final LinearLayout linearLayout1 = (LinearLayout)view;
                                final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                if (statusView.getVisibility() == View.VISIBLE) {
                                    final Rect rect = new Rect();
                                    if (linearLayout1.getLocalVisibleRect(rect)) {
                                        if (rect.top > 0) {
                                            notebookVideosView.smoothScrollBy(-rect.top, 300);
                                        } else {
                                            rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                            if (rect.bottom < 0) {
                                                notebookVideosView.smoothScrollBy(-rect.bottom, 300);
                                            }
                                        }
                                        statusView.performClick();
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (!done) {
                            notebookVideosView.setSelection(openedVideoNumber - 1);
                            notebookVideosView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (acceptSelectedAndKeyEvents) {
                                        for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                                            final View view = notebookVideosView.getChildAt(childIndex);
                                            if (view instanceof LinearLayout) {
                                                final LinearLayout linearLayout1 = (LinearLayout)view;
                                                final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                                if (statusView.getVisibility() == View.VISIBLE) {
                                                    final Rect rect = new Rect();
                                                    if (linearLayout1.getLocalVisibleRect(rect)) {
                                                        if (rect.top > 0) {
                                                            notebookVideosView.smoothScrollBy(-rect.top, 5);
                                                        } else {
                                                            rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                                            if (rect.bottom < 0) {
                                                                notebookVideosView.smoothScrollBy(-rect.bottom, 5);
                                                            }
                                                        }
                                                    }
                                                    statusView.performClick();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }, 100);
                        }
                    }
                }
                return true;
            }
            // Closes every player and clears the stored search string and selection before opening
            // the settings screen that matches the theme.
            case R.id.notebookvideoreplay_general_settings: {
                //
                // Start general settings
                //
                cleanUpNotebookVideos();
                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                        .putString("LectureNotesPrefs:searchString", "")
                        .putInt("LectureNotesPrefs:searchSelectionStart", 0)
                        .putInt("LectureNotesPrefs:searchSelectionEd", 0)
                        .commit();
                final Intent intent = new Intent(this, (useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
                try {
                    startActivity(intent);
                } catch (Exception | Error e) {
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;
            }
            // Stores the help location for this screen before the help activity starts.
            case R.id.notebookvideoreplay_help: {
                //
                // Start help
                //
                cleanUpNotebookVideos();
                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                        .putString("HelpActivity:location", "notebook_video_replay")
                        .commit();
                final Intent intent = new Intent(this, HelpActivity.class);
                try {
                    startActivity(intent);
                } catch (Exception | Error e) {
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;
            }
            case R.id.notebookvideoreplay_about: {
                //
                // Start about
                //
                cleanUpNotebookVideos();
                final Intent intent = new Intent(this, AboutActivity.class);
                try {
                    startActivity(intent);
                } catch (Exception | Error e) {
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                return true;
            }
            // With the app popup preference on, builds a navigation menu of folders, this
            // notebook's other screens and recently opened notebooks; otherwise only a message
            // says no function is assigned.
            case android.R.id.home:
                //
                // Show App Popup Menu
                //
                if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
                    // When the home view cannot be found, a detached view sized from the saved
                    // screen offsets anchors the menu. Missing offsets of -1 give a width of 1 and
                    // the action bar's height.
                    View anchorView = findViewById(android.R.id.home);
                    if (anchorView == null) {
                        final int h = getActionBar().getHeight();
                        int x = getSharedPreferences(appName, MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
                        int y = getSharedPreferences(appName, MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
                        anchorView = new View(NotebookVideoReplayActivity.this);
                        anchorView.layout(0, 0, (x != -1 ? (x + 1) : 1), (y != -1 ? y : h));
                    }
                    try {
                        final PopupMenu popupMenu = new PopupMenu(this, anchorView);
                        final Menu popupMenuMenu = popupMenu.getMenu();
                        final android.view.MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.notebookvideoreplay_apppopupmenu, popupMenuMenu);
                        // One listener serves both the PopupMenu and the PopupWindow built from
                        // it, and re-checks the gate and the notebook since the popup can outlive
                        // a pause.
                        final PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                popupMenuShown = null;
                                if (!acceptSelectedAndKeyEvents) return false;
                                if ((notebook == null) || (notebookVideosView == null)) return false;
                                switch (item.getItemId()) {
                                    case R.id.notebookvideoreplay_apppopup_back:
                                        //
                                        // Back
                                        //
                                        finish();
                                        return true;
                                    // Opens the notebooks board at the top folder by storing an
                                    // empty folder first.
                                    case R.id.notebookvideoreplay_apppopup_notebooksboard: {
                                        //
                                        // Start NotebooksBoard
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebooksBoard:folder", "")
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    // Opens the notebooks board at its stored folder.
                                    case R.id.notebookvideoreplay_apppopup_folder: {
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    // folder1 goes one level up from the stored folder and folder2
                                    // two levels; "a/b/c" becomes "a/b" or "a". A folder without a
                                    // separator becomes the top folder.
                                    case R.id.notebookvideoreplay_apppopup_folder1:
                                    case R.id.notebookvideoreplay_apppopup_folder2: {
                                        String parentFolder = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                                        int index = parentFolder.lastIndexOf(File.separator);
                                        parentFolder = (index == -1 ? "" : parentFolder.substring(0, index));
                                        if (item.getItemId() == R.id.notebookvideoreplay_apppopup_folder1) {
                                            getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                    .putString("NotebooksBoard:folder", parentFolder)
                                                    .commit();
                                        } else {
                                            index = parentFolder.lastIndexOf(File.separator);
                                            parentFolder = (index == -1 ? "" : parentFolder.substring(0, index));
                                            getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                    .putString("NotebooksBoard:folder", parentFolder)
                                                    .commit();
                                        }
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    // Opens the notebooks board at this notebook's own folder.
                                    case R.id.notebookvideoreplay_apppopup_path: {
                                        //
                                        // Start NotebooksBoard with Path
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebooksBoard:folder", path)
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    // Stores this notebook and a tunnel flag for the content
                                    // screen, then brings the notebooks board to the top. The
                                    // overview, index and replay items below follow the same steps
                                    // with their own keys.
                                    case R.id.notebookvideoreplay_apppopup_notebookcontent: {
                                        //
                                        // Start NotebookContent
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebookContent:path", path)
                                                .putString("NotebookContent:name", name)
                                                .putBoolean("NotebookContent:tunnel", true)
                                                .putBoolean("NotebookContent:tunnelPresentation", false)
                                                .putBoolean("NotebookContent:imageImport", false)
                                                .putBoolean("NotebookContent:PDFImport", false)
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    case R.id.notebookvideoreplay_apppopup_notebookoverview: {
                                        //
                                        // Start NotebookOverview
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebookOverview:path", path)
                                                .putString("NotebookOverview:name", name)
                                                .putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>())
                                                .putBoolean("NotebookOverview:tunnel", true)
                                                .putBoolean("NotebookOverview:PDFImport", false)
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    case R.id.notebookvideoreplay_apppopup_notebookindex: {
                                        //
                                        // Start NotebookIndex
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebookIndexActivity:path", path)
                                                .putString("NotebookIndexActivity:name", name)
                                                .putBoolean("NotebookIndexActivity:tunnel", true)
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    case R.id.notebookvideoreplay_apppopup_notebookreplay: {
                                        //
                                        // Start NotebookReplay
                                        //
                                        getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                .putString("NotebookReplay:path", path)
                                                .putString("NotebookReplay:name", name)
                                                .putInt("NotebookReplay:openNumber", -1)
                                                .putInt("NotebookReplay:openPosition", -1)
                                                .putBoolean("NotebookReplay:openIsPaused", false)
                                                .putBoolean("NotebookReplay:tunnel", true)
                                                .commit();
                                        final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception | Error e) {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                    // Opens a recently used notebook in this same screen. The
                                    // stored string is split at its last separator, the keys read
                                    // by onResume are rewritten with nothing open, and the
                                    // notebooks board is brought to the top.
                                    case R.id.notebookvideoreplay_apppopup_notebook1:
                                    case R.id.notebookvideoreplay_apppopup_notebook2:
                                    case R.id.notebookvideoreplay_apppopup_notebook3:
                                    case R.id.notebookvideoreplay_apppopup_notebook4:
                                    case R.id.notebookvideoreplay_apppopup_notebook5:
                                    case R.id.notebookvideoreplay_apppopup_notebook6: {
                                        //
                                        // Open NotebooksBoard with Opened Recently Notebooks
                                        //
                                        String notebookPathAndName = null;
                                        switch (item.getItemId()) {
                                            case R.id.notebookvideoreplay_apppopup_notebook1:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", "");
                                                break;
                                            case R.id.notebookvideoreplay_apppopup_notebook2:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", "");
                                                break;
                                            case R.id.notebookvideoreplay_apppopup_notebook3:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", "");
                                                break;
                                            case R.id.notebookvideoreplay_apppopup_notebook4:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", "");
                                                break;
                                            case R.id.notebookvideoreplay_apppopup_notebook5:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", "");
                                                break;
                                            case R.id.notebookvideoreplay_apppopup_notebook6:
                                                notebookPathAndName = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "");
                                                break;
                                        }
                                        // A slot that is empty or no longer names a notebook shows
                                        // the cannot-open message instead.
                                        if ((notebookPathAndName != null) && !notebookPathAndName.isEmpty() && Notebook.isNotebook(NotebookVideoReplayActivity.this, notebookPathAndName)) {
                                            // "x/y/Nb" yields path "x/y" and name "Nb"; a string
                                            // without a separator gives an empty path.
                                            int index = notebookPathAndName.lastIndexOf(File.separator);
                                            final String notebookPath = (index != -1 ? notebookPathAndName.substring(0, index) : "");
                                            final String notebookName = (index != -1 ? notebookPathAndName.substring(index + 1) : notebookPathAndName);
                                            cleanUpNotebookVideos();
                                            getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).edit()
                                                    .putString(PATH, notebookPath)
                                                    .putString(NAME, notebookName)
                                                    .putInt(OPEN_NUMBER, -1)
                                                    .putInt(OPEN_POSITION, -1)
                                                    .putBoolean(OPEN_IS_PAUSED, false)
                                                    .putBoolean(TUNNEL, true)
                                                    .commit();
                                            final Intent intent = new Intent(NotebookVideoReplayActivity.this, NotebooksBoardActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            try {
                                                startActivity(intent);
                                            } catch (Exception | Error e) {
                                                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                                            }
                                        } else {
                                            Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_open_notebook_toast, Snack.Type.Error).show();
                                        }
                                        return true;
                                    }
                                }
                                return true;
                            }
                        };
                        popupMenu.setOnMenuItemClickListener(listener);
                        // Refreshes the stored recently-opened list before the menu titles are
                        // filled from it.
                        NotebooksBoardActivity.updateOpenedRecently(this);
                        // Full item texts for the popup window, collected only on API level 26 or
                        // higher; each separator is followed by a zero-width space so long paths
                        // can wrap.
                        final HashMap<Integer, String> folders = (Build.VERSION.SDK_INT >= 26 ? new HashMap<Integer, String>() : null);
                        final String folder = getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
                        String parentFolder = folder;
                        if (!parentFolder.isEmpty()) {
                            // Each folder item shows just the last component of its folder, and a
                            // missing level hides that item and the ones above it.
                            if (folders != null) folders.put(R.id.notebookvideoreplay_apppopup_folder, parentFolder.replaceAll(File.separator, File.separator + "\u200B"));
                            int index = parentFolder.lastIndexOf(File.separator);
                            String shortName = (index == -1 ? parentFolder : parentFolder.substring(index + 1));
                            // Names longer than 34 characters are cut to 32 plus an ellipsis, so a
                            // 40-character name becomes 33 characters.
                            if (shortName.length() > 34) shortName = shortName.substring(0, 32) + "\u2026";
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, shortName));
                            if (index != -1) {
                                parentFolder = parentFolder.substring(0, index);
                                if (folders != null) folders.put(R.id.notebookvideoreplay_apppopup_folder1, parentFolder.replaceAll(File.separator, File.separator + "\u200B"));
                                index = parentFolder.lastIndexOf(File.separator);
                                shortName = (index == -1 ? parentFolder : parentFolder.substring(index + 1));
                                if (shortName.length() > 34) shortName = shortName.substring(0, 32) + "\u2026";
                                popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, shortName));
                                if (index != -1) {
                                    parentFolder = parentFolder.substring(0, index);
                                    if (folders != null) folders.put(R.id.notebookvideoreplay_apppopup_folder2, parentFolder.replaceAll(File.separator, File.separator + "\u200B"));
                                    index = parentFolder.lastIndexOf(File.separator);
                                    shortName = (index == -1 ? parentFolder : parentFolder.substring(index + 1));
                                    if (shortName.length() > 34) shortName = shortName.substring(0, 32) + "\u2026";
                                    popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, shortName));
                                } else {
                                    popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder2).setVisible(false).setEnabled(false);
                                }
                            } else {
                                popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder1).setVisible(false).setEnabled(false);
                                popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder2).setVisible(false).setEnabled(false);
                            }
                        } else {
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder).setVisible(false).setEnabled(false);
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder1).setVisible(false).setEnabled(false);
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_folder2).setVisible(false).setEnabled(false);
                        }
                        // The path item appears only for a notebook outside the top folder whose
                        // folder differs from the stored board folder.
                        if (!path.isEmpty() && !path.equals(folder)) {
                            if (folders != null)
                                folders.put(R.id.notebookvideoreplay_apppopup_path, path.replaceAll(File.separator, File.separator + "\u200B"));
                            int index = path.lastIndexOf(File.separator);
                            String shortName = (index == -1 ? path : path.substring(index + 1));
                            if (shortName.length() > 34)
                                shortName = shortName.substring(0, 32) + "\u2026";
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_path).setTitle(getString(R.string.general_apppopup_path_label, shortName));
                        } else {
                            popupMenuMenu.findItem(R.id.notebookvideoreplay_apppopup_path).setVisible(false).setEnabled(false);
                        }
                        final String[] strings = {
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", ""),
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", ""),
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", ""),
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", ""),
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", ""),
                                getSharedPreferences(appName, android.content.Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", ""),
                        };
                        final int[] ids = {
                                R.id.notebookvideoreplay_apppopup_notebook1,
                                R.id.notebookvideoreplay_apppopup_notebook2,
                                R.id.notebookvideoreplay_apppopup_notebook3,
                                R.id.notebookvideoreplay_apppopup_notebook4,
                                R.id.notebookvideoreplay_apppopup_notebook5,
                                R.id.notebookvideoreplay_apppopup_notebook6,
                        };
                        final boolean hideFolderPathInNavigation = LectureNotesPrefs.getHideFolderPathInNavigation(this);
                        int index;
                        // Slots are filled in order until the first empty one, and every later
                        // slot is hidden. With slots 1 and 2 filled and slot 3 empty, only two
                        // notebook items are shown.
                        for (index = 0; index < ids.length; index++) {
                            if (!strings[index].isEmpty()) {
                                if (folders != null)
                                    folders.put(ids[index], strings[index].replaceAll(File.separator, File.separator + "\u200B"));
                                if (hideFolderPathInNavigation) {
                                    int i = strings[index].lastIndexOf(File.separator);
                                    if (i != -1) strings[index] = strings[index].substring(i + 1);
                                }
                                // Notebook names over 36 characters are cut to 34 plus an
                                // ellipsis.
                                if (strings[index].length() > 36) {
                                    popupMenuMenu.findItem(ids[index]).setTitle(getString(R.string.general_apppopup_notebook_label, strings[index].substring(0, 34) + "\u2026"));
                                } else {
                                    popupMenuMenu.findItem(ids[index]).setTitle(getString(R.string.general_apppopup_notebook_label, strings[index]));
                                }
                            } else {
                                break;
                            }
                        }
                        for (; index < ids.length; index++) {
                            popupMenuMenu.findItem(ids[index]).setVisible(false).setEnabled(false);
                        }
                        final PopupWindow popupWindow;
                        // A popup window built from the menu is used when the platform is at least
                        // API level 26 and there is some full text to show; otherwise the plain
                        // PopupMenu is shown.
                        if ((Build.VERSION.SDK_INT >= 26) && (folders != null) && (folders.size() > 0)) {
                            popupWindow = PopupWindowTools.fromPopupMenu(this, popupMenu, listener, folders);
                        } else {
                            popupWindow = null;
                        }
                        if (popupWindow != null) {
                            // Both references are cleared on dismiss, so onPause and the next home
                            // tap see no open launcher popup.
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popupWindowShown = null;
                                    launcherPopupWindow = null;
                                }
                            });
                            // Any popup window still open is closed before the new one is shown.
                            if (popupWindowShown != null) {
                                try {
                                    popupWindowShown.dismiss();
                                } catch (Exception | Error e) {
                                }
                                popupWindowShown = null;
                            }
                            launcherPopupWindow = popupWindow;
                            popupWindowShown = popupWindow;
                            // Drops the window 8 density-independent pixels upward, so it overlaps
                            // the anchor slightly.
                            popupWindow.showAsDropDown(anchorView, 0, (int) (-8 * screenDensityScale));
                        } else {
                            // The plain menu is tracked so a configuration change can show it
                            // again, and any older one is closed first.
                            if (Build.VERSION.SDK_INT >= 14) {
                                if (popupMenuShown != null) {
                                    try {
                                        popupMenuShown.dismiss();
                                    } catch (Exception | Error e) {
                                    }
                                    popupMenuShown = null;
                                }
                                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        popupMenuShown = null;
                                    }
                                });
                                popupMenuShown = popupMenu;
                            }
                            popupMenu.show();
                        }
                    } catch (Exception | Error e) {
                    }
                } else {
                    Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_no_function_assigned_toast).show();
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, keeps references to the four items, computes the icon shift and sets
        // the items from the saved state, because this can run after onResume has already built
        // the list.
        super.onCreateOptionsMenu(menu);
        try {
            getMenuInflater().inflate(R.menu.notebookvideoreplay_menu, menu);
            LectureNotes.showTitlesOfActionItems(this, menu);
        } catch (InflateException e) {
            // A menu that cannot be inflated finishes the activity without saving, like a failed
            // layout.
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Exception e) {
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        } catch (Error e) {
            try {
                Snack.makeText(NotebookVideoReplayActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
            } catch (Exception | Error e1) {
            }
            writeSettingsOnPause = false;
            finish();
            return false;
        }
        replayItem = menu.findItem(R.id.notebookvideoreplay_replay);
        pauseItem = menu.findItem(R.id.notebookvideoreplay_pause);
        trashItem = menu.findItem(R.id.notebookvideoreplay_trash);
        shareItem = menu.findItem(R.id.notebookvideoreplay_share);
        // Transparent placeholder the size of the trash icon, used by onStatusChanged for an
        // inactive video.
        emptyIcon = new ShapeDrawable();
        emptyIcon.setIntrinsicWidth(trashItem.getIcon().getIntrinsicWidth());
        emptyIcon.setIntrinsicHeight(trashItem.getIcon().getIntrinsicHeight());
        emptyIcon.setAlpha(0);
        // From here on the other methods may touch the menu items.
        menuItemsSet = true;
        if (useDarkTheme) {
            replayItem.setIcon(R.drawable.ic_menu_replay_dark);
            pauseItem.setIcon(R.drawable.ic_menu_pause_dark);
        }
        // trashItem comes first because its action view is the one measured below.
        final MenuItem[] menuItems = new MenuItem[] { trashItem, shareItem, replayItem, pauseItem };
        menuIconShift = LectureNotes.getMenuIconShift(this);
        if (menuIconShift > 0) updateMenuIcons(menuItems);
        // once the action bar is laid out, center the icons within their items
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    final View view = findViewById(menuItems[0].getItemId());
                    if ((view instanceof TextView) && (view.getVisibility() == View.VISIBLE)) {
                        final Drawable drawable = ((TextView)view).getCompoundDrawables()[0];
                        if (drawable != null) {
                            // Half the free width around the icon, minus the left padding, capped
                            // at 12 density-independent pixels. A 120 px item with a 48 px icon
                            // gives 36; with 16 px padding and a density of 2 the shift is min(20,
                            // 24) = 20.
                            final int newShift = (view.getMeasuredWidth() - drawable.getBounds().width()) / 2;
                            if (newShift > view.getPaddingLeft()) {
                                final int oldShift = menuIconShift;
                                menuIconShift = Math.min(newShift - view.getPaddingLeft(), (int)(12 * screenDensityScale));
                                // Only a changed shift rewraps the icons and is stored, so later
                                // screens can start with the same value.
                                if (menuIconShift != oldShift) {
                                    updateMenuIcons(menuItems);
                                    LectureNotes.updateMenuIconShift(NotebookVideoReplayActivity.this, menuIconShift);
                                }
                            }
                        }
                    }
                } catch (Exception | Error e) {
                }
            }
        });
        // Both items are hidden and then restored from the saved state with the same rules as
        // createNotebookVideos; a saved number outside 1 to the list size is ignored.
        replayItem.setEnabled(true).setVisible(false);
        pauseItem.setEnabled(true).setVisible(false);
        if (notebookVideos.size() > 0) {
            final int number = getSharedPreferences(appName, MODE_PRIVATE).getInt(OPEN_NUMBER, -1);
            if ((number > 0) && (number <= notebookVideos.size())) {
                final Video video = notebookVideos.get(number - 1);
                final int position = getSharedPreferences(appName, MODE_PRIVATE).getInt(OPEN_POSITION, -1);
                if ((video.getDuration() > 0) && (position != -1)) {
                    if (getSharedPreferences(appName, MODE_PRIVATE).getBoolean(OPEN_IS_PAUSED, false)) {
                        replayItem.setVisible(true);
                    } else {
                        pauseItem.setVisible(true);
                    }
                } else if (video.getDuration() >= 0) {
                    replayItem.setVisible(true);
                }
            }
            // Trash and share are enabled only when there is at least one video, with the active
            // icon while a mode is armed.
            trashItem.setEnabled(true);
            shareItem.setEnabled(true);
            if (trashMode) {
                setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
            } else {
                setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
            }
            if (shareMode) {
                setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
            } else {
                setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));
            }
        } else {
            setMenuIcon(trashItem, (useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled)).setEnabled(false);
            setMenuIcon(shareItem, (useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled)).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity-level keys: back is consumed here and finishes on key up, and the six play keys
        // toggle or start playback with the same rules as the list's key listener.
        if (!acceptSelectedAndKeyEvents) return false;
        if ((notebook == null) || (notebookVideosView == null)) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                int openedVideoNumber = -1;
                int duration = -1;
                boolean active = false;
                boolean paused = false;
                for (Video video : notebookVideos) {
                    if (video.isOpen()) {
                        openedVideoNumber = video.getNumber();
                        duration = video.getDuration();
                        active = video.isActive();
                        paused = (video.isActive() && video.isPaused());
                    }
                }
                if (openedVideoNumber != -1) {
                    if (duration >= 0) {
                        boolean play = false;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_SPACE:
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                play = true;
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                play = (active && !paused);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                play = (paused || !active);
                                break;
                        }
                        if (play) {
                            boolean done = false;
                            for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                                final View view = notebookVideosView.getChildAt(childIndex);
                                if (view instanceof LinearLayout) {
                                    final LinearLayout linearLayout1 = (LinearLayout) view;
                                    final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                    if (statusView.getVisibility() == View.VISIBLE) {
                                        final Rect rect = new Rect();
                                        if (linearLayout1.getLocalVisibleRect(rect)) {
                                            if (rect.top > 0) {
                                                notebookVideosView.smoothScrollBy(-rect.top, 300);
                                            } else {
                                                rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                                if (rect.bottom < 0) {
                                                    notebookVideosView.smoothScrollBy(-rect.bottom, 300);
                                                }
                                            }
                                            statusView.performClick();
                                            done = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (!done) {
                                notebookVideosView.setSelection(openedVideoNumber - 1);
                                notebookVideosView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (acceptSelectedAndKeyEvents) {
                                            for (int childIndex = 0; childIndex < notebookVideosView.getChildCount(); childIndex++) {
                                                final View view = notebookVideosView.getChildAt(childIndex);
                                                if (view instanceof LinearLayout) {
                                                    final LinearLayout linearLayout1 = (LinearLayout) view;
                                                    final TextView statusView = linearLayout1.findViewById(R.id.videoadapter_status);
                                                    if (statusView.getVisibility() == View.VISIBLE) {
                                                        final Rect rect = new Rect();
                                                        if (linearLayout1.getLocalVisibleRect(rect)) {
                                                            if (rect.top > 0) {
                                                                notebookVideosView.smoothScrollBy(-rect.top, 5);
                                                            } else {
                                                                rect.bottom -= Math.min(linearLayout1.getHeight(), notebookVideosView.getHeight());
                                                                if (rect.bottom < 0) {
                                                                    notebookVideosView.smoothScrollBy(-rect.bottom, 5);
                                                                }
                                                            }
                                                        }
                                                        statusView.performClick();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }, 100);
                            }
                        }
                    }
                } else {
                    if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) ||
                        (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) ||
                        (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                        createNotebookVideos(1, 0, false);
                    }
                }
            }
            // The play keys are consumed even when no toggle or start was made.
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity only on release, which matches onKeyDown consuming the press;
        // the play keys are consumed on release too, since they were handled on press.
        if (!acceptSelectedAndKeyEvents) return false;
        if ((notebook == null) || (notebookVideosView == null)) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
        }
        return false;
    }

    /**
     * Cache entry: the drawable built for one resource id at one menu icon shift.
     */
    private static class MenuIconDrawable {
        public final int id;
        public final int menuIconShift;
        public final Drawable drawable;

        public MenuIconDrawable(final int id, final int menuIconShift, final Drawable drawable) {
            this.id = id;
            this.menuIconShift = menuIconShift;
            this.drawable = drawable;
        }
    }

    /**
     * Fixed-size cache filled from the front, with no eviction. Once all slots are taken, a
     * missing icon is built on each request but no longer stored.
     */
    private class MenuIconDrawableCache {
        private final MenuIconDrawable[] menuIconDrawables;

        public MenuIconDrawableCache(final int n) {
            menuIconDrawables = new MenuIconDrawable[n];
            for (int index = 0; index < n; index++) menuIconDrawables[index] = null;
        }

        /**
         * Linear search that stops at the first empty slot; since slots are filled in order, that
         * slot ends the used part and is where a new entry goes. A match needs the same id and the
         * current shift.
         */
        public Drawable getDrawable(final int id, final boolean tint) {
            MenuIconDrawable menuIconDrawable = null;
            int index = 0;
            while (menuIconDrawable == null) {
                if (index >= menuIconDrawables.length) break;
                if (menuIconDrawables[index] == null) break;
                if ((menuIconDrawables[index].id == id) &&
                    (menuIconDrawables[index].menuIconShift == menuIconShift)
                ) {
                    menuIconDrawable = menuIconDrawables[index];
                } else {
                    index++;
                }
            }
            if (menuIconDrawable == null) {
                Drawable drawable;
                // A positive shift decodes the resource as a bitmap and wraps it in a
                // ShiftBitmapDrawable; when decoding yields null, the drawable is loaded without a
                // shift.
                if (menuIconShift > 0) {
                    final Resources resources = getResources();
                    final Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
                    drawable = (bitmap != null
                                ? new ShiftBitmapDrawable(resources, bitmap, menuIconShift)
                                : LectureNotes.getDrawable(NotebookVideoReplayActivity.this, id));
                } else {
                    drawable = LectureNotes.getDrawable(NotebookVideoReplayActivity.this, id);
                }
                // Tinting with the active icon color happens only on API level 21 or higher and
                // only when asked for, which setMenuIcon does for the two active-mode icons.
                if ((Build.VERSION.SDK_INT >= 21) && tint) drawable.setTint(activeIconColor);
                menuIconDrawable = new MenuIconDrawable(id, menuIconShift, drawable);
                // index still points at the first empty slot, or equals the array length when the
                // cache is full, in which case nothing is stored.
                if (index < menuIconDrawables.length) menuIconDrawables[index] = menuIconDrawable;
            }
            return menuIconDrawable.drawable;
        }
    }

}
