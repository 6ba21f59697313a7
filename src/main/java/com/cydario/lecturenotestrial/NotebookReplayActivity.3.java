package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Replays the audio recordings of one notebook next to its pages. The list of recordings and the
 * notebook view share the screen, and list taps act in one of three modes: delete, share, or open
 * for replay.
 */
public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {
    private String initialTitle = null;
    private boolean useDarkTheme = false;
    private int activeIconColor = 0;
    private int dialogSize = 0;

    private String path = "";
    private final ArrayList<Recording> notebookRecordings = new ArrayList<>();
    private String name = "Notebook";
    private Notebook notebook = null;

    private boolean overScrollTypeStretch = true;

    private boolean acceptMotionSelectedAndKeyEvents = false;
    private boolean trashMode = false;
    private boolean shareMode = false;

    private MenuItem replayItem = null;
    private MenuItem trashItem = null;
    private MenuItem shareItem = null;
    private MenuItem searchItem = null;
    private MenuItem searchForPageItem = null;
    private boolean menuItemsSet = false;

    private ListView notebookRecordingsView = null;
    private View notebookSplitView = null;
    private NotebookContentView notebookContentView = null;
    private SurfaceView surfaceView = null;
    private boolean drawOnSurfaceView = true;

    private Communication communicationShown = null;
    private boolean writeSettingsOnPause = true;
    private int highlightColor = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writeSettingsOnPause = true;
        acceptMotionSelectedAndKeyEvents = false;

        this.useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
        activeIconColor = LectureNotes.getActiveIconColor(this, useDarkTheme);

        this.dialogSize = LectureNotesPrefs.getDialogSize(this);
        try {
            // Any unknown dialog size falls through to the normal layout.
            switch (dialogSize) {
                default:
                case 0:
                    setContentView(R.layout.notebookreplay_layout);
                    break;
                case 1:
                    setContentView(R.layout.notebookreplay_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebookreplay_small2layout);
                    break;
            }
        } catch (InflateException e) {
            // Showing the error is itself guarded, so a failure there cannot stop finish() from
            // running.
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            // Cleared so that onPause does not write settings for an activity whose layout never
            // inflated.
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Exception e) {
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            writeSettingsOnPause = false;
            finish();
            return;
        } catch (Error e) {
            try {Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch (Exception ee) {} catch (Error ee) {}
            writeSettingsOnPause = false;
            finish();
            return;
        }

        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ReversePortrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ReverseLandscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // Path and name come from shared preferences stored under "NotebookReplay:" keys, not from
        // the launching intent. The field defaults apply when a key is missing.
        path = getSharedPreferences("LectureNotes", 0).getString("NotebookReplay:path", path);
        name = getSharedPreferences("LectureNotes", 0).getString("NotebookReplay:name", name);
        initialTitle =  getTitle().toString();
        // With the app name hidden, the "LectureNotes — " prefix is dropped. Otherwise the app
        // name is marked as the trial version.
        String trialTitle = LectureNotesPrefs.getHideAppName(this)?initialTitle.replace("LectureNotes \u2014 ",""):initialTitle.replace("LectureNotes","LectureNotes (Trial Version)");
        // The folder path is shown only when it is not empty and the preference does not hide it.
        setTitle(trialTitle + getString(R.string.general_leftquote) + (LectureNotesPrefs.getHideFolderPath(this)||path.isEmpty()?name:path+File.separator+name) + getString(R.string.general_rightquote));

        if (LectureNotesPrefs.getKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            // From API 27 the activity method replaces the deprecated window flags.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                // for compatibility reasons
                //noinspection deprecation
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        if (Build.VERSION.SDK_INT >= 14) getActionBar().setHomeButtonEnabled(true);

        notebookRecordingsView = (ListView)findViewById(R.id.notebookreplay_notebook_recordings_view);
        notebookSplitView = findViewById(R.id.notebookreplay_notebook_split_view);
        notebookContentView = (NotebookContentView)findViewById(R.id.notebookreplay_notebook_content_view);
        surfaceView = (SurfaceView)findViewById(R.id.notebookreplay_surface_view);
        // The content view is given the surface view to draw the replay on.
        notebookContentView.setSurfaceViewForReplay(surfaceView);
        overScrollTypeStretch = notebookContentView.getOverScrollType() == NotebookContentView.OverScrollType.Stretch;
        // Remote control is turned off in this view, so the replay drives page changes.
        notebookContentView.disableRemoteControl();
        notebookRecordingsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int iPos, long id) {
                // Taps are ignored until event handling is enabled. onCreate leaves it disabled.
                if (!acceptMotionSelectedAndKeyEvents) return;
                if (!(view instanceof LinearLayout)) return;
                final LinearLayout li = (LinearLayout) view;
                final Drawable liBackground = li.getBackground();
                // Clamps the reported position so it never goes past the last recording in the
                // list.
                iPos = Math.min(Math.max(iPos, 0), notebookRecordings.size()-1);
                final Recording recording = notebookRecordings.get(iPos);
                // Trash mode is one-shot: it ends with the first tap, and the trash icon returns
                // to its normal state.
                if (trashMode) {
                    trashMode = false;
                    if (menuItemsSet) setMenuIcon(trashItem, useDarkTheme?R.drawable.ic_menu_trash_dark:R.drawable.ic_menu_trash);
                    Snack.cancel(Snack.Type.Info);
                    // The tapped row is flashed in the highlight colour. Its original background
                    // is put back after 2 seconds.
                    li.setBackgroundColor(highlightColor);
                    li.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                li.setBackground(liBackground);
                            } else {
                                li.setBackgroundDrawable(liBackground);
                            }
                        }
                    }, 2000);
                    String title = getString(R.string.notebookreplay_recording,recording.getNumber());
                    // The recording's comment, if it has one, names it in the question. Otherwise
                    // its numbered title is used.
                    String comment = recording.readCommentFromFile();
                    Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                    builder.setMessage(getString(R.string.general_delete_recording_message,comment!=null?comment:title))
                        .setCancelable(true)
                        .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                if (notebook != null) notebook.deleteRecording(recording.getNumber());
                                // The size and the scroll position are read before the list is
                                // rebuilt. That lets the view return to the same row and offset
                                // afterwards.
                                int size = notebookRecordings.size();
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                // setSelectionFromTop measures from inside the padding, so the
                                // padding is subtracted from the child's top.
                                top -= notebookRecordingsView.getPaddingTop();
                                createNotebookRecordings(-1, -1, false);
                                if (size > 0) {
                                    // If the first visible index is past the old size, the view
                                    // jumps to the last row instead.
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                                if (menuItemsSet && size == 0) {
                                    setMenuIcon(trashItem, useDarkTheme?R.drawable.ic_menu_trash_disabled_dark:R.drawable.ic_menu_trash_disabled).setEnabled(false);
                                    setMenuIcon(shareItem, useDarkTheme?R.drawable.ic_menu_share_disabled_dark:R.drawable.ic_menu_share_disabled).setEnabled(false);
                                    searchItem.setVisible(false).setEnabled(false);
                                    searchForPageItem.setVisible(false).setEnabled(false);
                                }
                            }
                        })
                        .setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                // Every way of closing the dialog rebuilds the list the same way
                                // and restores the scroll position.
                                int size = notebookRecordings.size();
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                top -= notebookRecordingsView.getPaddingTop();
                                createNotebookRecordings(-1, -1, false);
                                if (size > 0) {
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                                int size = notebookRecordings.size();
                                int index = notebookRecordingsView.getFirstVisiblePosition();
                                int top = notebookRecordingsView.getChildAt(0)!=null?notebookRecordingsView.getChildAt(0).getTop():0;
                                top -= notebookRecordingsView.getPaddingTop();
                                createNotebookRecordings(-1, -1, false);
                                if (size > 0) {
                                    if (index < size) {
                                        notebookRecordingsView.setSelectionFromTop(index, top);
                                    } else {
                                        notebookRecordingsView.setSelection(Math.max(size-1,0));
                                    }
                                }
                            }
                        });
                    Communication communication = builder.create();
                    communication.setTitle(R.string.notebookreplay_delete_recording_title);
                    communication.setIcon(useDarkTheme?R.drawable.ic_dialog_question_dark:R.drawable.ic_dialog_question);
                    communicationShown = communication;
                    communication.show();
                } else if (shareMode) {
                    shareMode = false;
                    if (menuItemsSet) setMenuIcon(shareItem, useDarkTheme?R.drawable.ic_menu_share_dark:R.drawable.ic_menu_share);
                    Snack.cancel(Snack.Type.Info);
                    li.setBackgroundColor(highlightColor);
                    li.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                li.setBackground(liBackground);
                            } else {
                                li.setBackgroundDrawable(liBackground);
                            }
                        }
                    }, 2000);
                    // Sharing happens only when the recording's audio file exists. Otherwise the
                    // tap just ends share mode.
                    if (notebook != null) {
                        File audiofile = notebook.getRecordingAudioFile(recording.getNumber());
                        if (audiofile != null && audiofile.exists()) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("audio/3gp");
                            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(NotebookReplayActivity.this,audiofile));

                            // The intent is resolved first, so the chooser never opens without any
                            // app to receive the audio. If nothing resolves, the highlight is
                            // removed at once and a dialog explains why.
                            if (getPackageManager().resolveActivity(i, 0x10000) != null) {
                                // Cleared before another activity is started for sharing.
                                drawOnSurfaceView = false;
                                try {
                                    // Each kind of failure to start the chooser ends in the same
                                    // error message.
                                    startActivity(Intent.createChooser(i, getString(R.string.notebookreplay_share_recording_title)));
                                } catch (ActivityNotFoundException e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                } catch (Exception e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                } catch (Error e) {
                                    Snack.makeText(NotebookReplayActivity.this, R.string.notebookreplay_share_recording_abort_toast, Snack.Type.Error).show();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    li.setBackground(liBackground);
                                } else {
                                    li.setBackgroundDrawable(liBackground);
                                }
                                Communication.Builder builder = new Communication.Builder(NotebookReplayActivity.this);
                                builder.setMessage(R.string.notebookreplay_share_recording_noapp_message)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                communicationShown = null;
                                            }
                                        });
                                Communication communication = builder.create();
                                communication.setTitle(R.string.notebookreplay_share_recording_noapp_title);
                                communication.setIcon(R.drawable.ic_dialog_error_active);
                                communicationShown = communication;
                                communication.show();
                            }
                        }
                    }
                } else {
                    if (notebook != null) {
                        // Whether the recording was open is read before cleanUpNotebookRecordings.
                        // A tap on the recording that is already open therefore only cleans up and
                        // does not reopen it.
                        boolean isOpen = recording.isOpen();
                        cleanUpNotebookRecordings();
                        if (!isOpen) {
                            recording.open(true);
                            // The page count is taken before validation. The difference afterwards
                            // is how many pages validatePages dropped; for example, 12 before and
                            // 10 after reports two missing pages.
                            int nr = recording.getNumberOfPagesInRemoteControls();
                            if (recording.validatePages(notebook)) {
                                int diff = nr - recording.getNumberOfPagesInRemoteControls();
                                if (diff > 0) {
                                    Snack.makeText(NotebookReplayActivity.this, diff==1?R.string.notebookreplay_page_missing_toast:R.string.notebookreplay_pages_missing_toast).show();
                                }
                                // The remote control file is rewritten only when validatePages
                                // returns true.
                                recording.writeRemoteControlFile();
                            }
                            int millis = recording.getDuration();
                            // A negative duration gives the row only a visible status, with no
                            // slider, no time text and no replay menu item.
                            if (millis >= 0) {
                                final TextView name = (TextView)li.findViewById(R.id.recordingadapter_name);
                                TextView time = (TextView)li.findViewById(R.id.recordingadapter_time);
                                // A short tap on the name or time flashes the row for 50 ms and
                                // closes the open recording through cleanup. A long tap flashes it
                                // for 400 ms and edits the comment.
                                name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 50);
                                        cleanUpNotebookRecordings();
                                    }
                                });
                                name.setClickable(true);
                                name.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 400);
                                        editComment(recording, name);
                                        return true;
                                    }
                                });
                                name.setLongClickable(true);
                                time.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 50);
                                        cleanUpNotebookRecordings();
                                    }
                                });
                                time.setClickable(true);
                                time.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        li.setBackgroundColor(highlightColor);
                                        li.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 16) {
                                                    li.setBackground(liBackground);
                                                } else {
                                                    li.setBackgroundDrawable(liBackground);
                                                }
                                            }
                                        }, 400);
                                        editComment(recording, name);
                                        return true;
                                    }
                                });
                                time.setLongClickable(true);
                                SeekBar sb = (SeekBar)li.findViewById(R.id.recordingadapter_slider);
                                sb.setVisibility(View.VISIBLE);
                                // The slider starts at zero for a freshly opened recording.
                                sb.setProgress(0);
                                TextView status = (TextView)li.findViewById(R.id.recordingadapter_status);
                                status.setVisibility(View.VISIBLE);
                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay,0,0,0);
                                // The total time is rounded to the nearest second before splitting
                                // into minutes and seconds. For example, 59500 ms gives 59999 →
                                // "0:59", and 59501 ms gives 60000 → "1:00".
                                status.setText(String.format(Locale.ENGLISH, "0:00/%d:%02d",(millis+499)/1000/60,(millis+499)/1000%60));
                                // The replay menu item appears only after the menu items exist.
                                if (menuItemsSet) replayItem.setVisible(true);
                            } else {
                                TextView status = (TextView)li.findViewById(R.id.recordingadapter_status);
                                status.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        notebookRecordingsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int iPos, long id) {
                // A long tap is consumed even when it is ignored, so no ordinary click follows it.
                if (!acceptMotionSelectedAndKeyEvents) return true;
                if (!(view instanceof LinearLayout)) return true;
                LinearLayout li = (LinearLayout) view;
                iPos = Math.min(Math.max(iPos, 0), notebookRecordings.size()-1);
                Recording recording = notebookRecordings.get(iPos);
                TextView name = (TextView)li.findViewById(R.id.recordingadapter_name);
                editComment(recording, name);
                return true;
            }
        });
        notebookRecordingsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Returning false lets the key go on to other handlers while events are disabled
                // or the notebook is not ready.
                if (!acceptMotionSelectedAndKeyEvents) return false;
                if (notebook == null) return false;
                if (notebookContentView == null) return false;
                if (notebookContentView.isNotReady()) return false;
                boolean down = event.getAction()==KeyEvent.ACTION_DOWN;
                // Only space, the headset hook and the media play, pause and stop keys are
                // handled. All other keys pass through.
                boolean mediaKey = keyCode==KeyEvent.KEYCODE_SPACE||keyCode==KeyEvent.KEYCODE_HEADSETHOOK||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE||keyCode==KeyEvent.KEYCODE_MEDIA_STOP||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY||keyCode==KeyEvent.KEYCODE_MEDIA_PAUSE;
                if (!mediaKey) return false;
                if (down) {
                    int nr = -1;
                    int millis = -1;
                    boolean active = false;
                    boolean paused = false;
                    // the last open recording counts
                    for (Recording recording : notebookRecordings) {
                        if (recording.isOpen()) {
                            nr = recording.getNumber();
                            millis = recording.getDuration();
                            active = recording.isActive();
                            // A recording counts as paused only while it is active.
                            paused = recording.isActive() && recording.isPaused();
                        }
                    }
                    if (nr != -1) {
                        if (millis >= 0) {
                            boolean doSomething = false;
                            // Play/pause-style keys always toggle. Stop and pause act only on a
                            // replay that is running. Play acts only when nothing is running or
                            // the replay is paused.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_SPACE:
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    doSomething = true;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    doSomething = active&&!paused;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    doSomething = !active||paused;
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    doSomething = active&&!paused;
                                    break;
                            }
                            if (doSomething) {
                                boolean found = false;
                                // scroll the open recording into view and toggle its replay
                                for (int i=0;i<notebookRecordingsView.getChildCount();i++) {
                                    View li = notebookRecordingsView.getChildAt(i);
                                    if (li instanceof LinearLayout) {
                                        TextView status = (TextView) (((LinearLayout) li).findViewById(R.id.recordingadapter_status));
                                        if (status.getVisibility() == View.VISIBLE) {
                                            Rect rect = new Rect();
                                            if (li.getLocalVisibleRect(rect)) {
                                                // A positive top in the visible rect means the row's
                                                // top is clipped, so the list scrolls up by that
                                                // much.
                                                if (rect.top > 0) {
                                                    notebookRecordingsView.smoothScrollBy(-rect.top, 300);
                                                } else {
                                                    // The bottom is compared with the row height, capped
                                                    // at the list height. For example, a 200 px row
                                                    // whose visible bottom is 150 gives -50, and the
                                                    // list scrolls down by 50 px.
                                                    rect.bottom -= Math.min(li.getHeight(), notebookRecordingsView.getHeight());
                                                    if (rect.bottom < 0) notebookRecordingsView.smoothScrollBy(-rect.bottom, 300);
                                                }
                                                // The status click toggles the replay, as if the
                                                // user had tapped it.
                                                status.performClick();
                                                found = true;
                                            }
                                            // The search stops at the first row with a visible
                                            // status, even when that row is not on screen. In that
                                            // case the fallback below runs.
                                            break;
                                        }
                                    }
                                }
                                if (!found) {
                                    // Recording numbers are used as list positions minus one, so
                                    // recording nr is brought to position nr-1.
                                    notebookRecordingsView.setSelection(nr-1);
                                    // The retry waits 100 ms so the list can lay out the newly
                                    // selected rows before they are searched.
                                    notebookRecordingsView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This is checked again because event handling may
                                            // have been turned off during the delay.
                                            if (!acceptMotionSelectedAndKeyEvents) return;
                                            for (int i=0;i<notebookRecordingsView.getChildCount();i++) {
                                                View li = notebookRecordingsView.getChildAt(i);
                                                if (li instanceof LinearLayout) {
                                                    TextView status = (TextView) ((LinearLayout) li).findViewById(R.id.recordingadapter_status);
                                                    if (status.getVisibility() == View.VISIBLE) {
                                                        Rect rect = new Rect();
                                                        if (li.getLocalVisibleRect(rect)) {
                                                            if (rect.top > 0) {
                                                                notebookRecordingsView.smoothScrollBy(-rect.top, 5);
                                                            } else {
                                                                rect.bottom -= Math.min(li.getHeight(), notebookRecordingsView.getHeight());
                                                                if (rect.bottom < 0) notebookRecordingsView.smoothScrollBy(-rect.bottom, 5);
                                                            }
                                                        }
                                                        // Here the status is clicked even when its row is
                                                        // not within the visible rect.
                                                        status.performClick();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }, 100);
                                }
                                return true;
                            }
                        }
                    } else if (keyCode==KeyEvent.KEYCODE_HEADSETHOOK||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY) {
                        createNotebookRecordings(1, 0, false);
                    }
                }
                // Both the down and up events of a handled media key are consumed, so neither
                // reaches other handlers.
                return true;
            }
        });
        // The highlight colour is picked from three colour resources, one of which the helper
        // chooses.
        highlightColor = LectureNotes.getColor_ICSJB_HC(this, R.color.recording_highlight, R.color.recording_highlight_icsjb, R.color.recording_highlight_hc);
    }

}
