/*
 * Turns a list of Video items into list rows. Each row shows a name line, an italic line with a
 * timestamp and video properties, and either a player or a reduced "broken" layout. getView reuses
 * or inflates the row, wires tap highlighting, fills both text lines, and then calls setUpAsPlayer
 * when the duration is non-negative and setUpAsBroken otherwise. The player is a VideoView
 * display, a SeekBar counted in whole seconds, and a status text whose left icon switches between
 * replay and pause; most icon changes are also reported to OnStatusChangedListener. While a video
 * is active, a SimpleHandler on the main looper polls it about every 10 ms, and each polling loop
 * stops once video.getHandlerCounter() no longer matches the value captured when the loop started.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class VideoAdapter
    extends
        ArrayAdapter<Video>
{
    //region Log
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    //endregion
    
    //region Variables
    private final int resource;
    /**
     * May be null: every event handler checks it and drops the event when acceptEvent() returns
     * false.
     */
    private OnAcceptEventTalker onAcceptEventTalker;
    /**
     * Called without a null check each time the status icon is switched in response to playback,
     * so it must be non-null for any row that becomes a player.
     */
    private OnStatusChangedListener onStatusChangedListener;
    private OnClickListener onClickListener;
    /**
     * Called from both long-click handlers with the video and the row's name view, so it must be
     * non-null for rows with an open video and a non-negative duration.
     */
    private OnLongClickListener onLongClickListener;
    /**
     * One shared holder is handed to every display along with that row's video number.
     */
    private VideoSnapshot videoSnapshot;
    private final boolean darkPaperColor;
    /**
     * When true, " (MP4)" is appended to the info line of any video for which
     * containerFileExists() returns true.
     */
    private final boolean showContainerFile;
    /**
     * Background colour flashed on the row while one of its text views is tapped or long-pressed.
     */
    private final int highlightColor;
    //endregion
    
    //region Contructor
    public VideoAdapter(Context context, int resource, List<Video> videoList, OnAcceptEventTalker onAcceptEventTalker, OnStatusChangedListener onStatusChangedListener, OnClickListener onClickListener, OnLongClickListener onLongClickListener, VideoSnapshot videoSnapshot, boolean darkPaperColor, boolean showContainerFile)
    {
        // The superclass keeps the list as the adapter's data; resource is also stored here
        // because getView inflates rows itself.
        super(context, resource, videoList);
        
        this.resource = resource;
        this.onAcceptEventTalker = onAcceptEventTalker;
        this.onStatusChangedListener = onStatusChangedListener;
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
        this.videoSnapshot = videoSnapshot;
        this.darkPaperColor = darkPaperColor;
        this.showContainerFile = showContainerFile;
        
        // Resolved once from three colour resources through LectureNotes.getColor_ICSJB_HC, so
        // every row flashes the same colour.
        highlightColor = LectureNotes.getColor_ICSJB_HC(context, R.color.video_highlight, R.color.video_highlight_icsjb, R.color.video_highlight_hc);
    }
    //endregion
    
    //region Method: setUpAsPlayer
    private void setUpAsPlayer(LinearLayout layout, final Video video, final boolean useDarkTheme)
    {
        // Treated as milliseconds throughout: it is turned into seconds with (ms + 499) / 1000,
        // and seeks multiply slider seconds by 1000.
        final int duration = video.getDuration();
        
        final VideoView display = (VideoView)layout.findViewById(R.id.videoadapter_display);
        display.setEnabled(true);
        display.setDarkPaperColor(darkPaperColor);
        // Links display and video in both directions; setUpAsBroken undoes this with id -1, a null
        // snapshot and setVideoView(null), which matters because rows are recycled.
        display.setVideoIdAndSnapshot(video.getNumber(), videoSnapshot);
        video.setVideoView(display);
        
        final SeekBar slider = (SeekBar)layout.findViewById(R.id.videoadapter_slider);
        slider.setEnabled(true);
        slider.setProgress(0);
        // Rounds to whole seconds: a duration of 61 600 ms gives (61 600 + 499) / 1000 = 62, so
        // the slider runs from 0 to 62.
        final int max = (duration + 499) / 1000;
        slider.setMax(max);
        
        final TextView status = (TextView)layout.findViewById(R.id.videoadapter_status);
        status.setEnabled(true);
        // With max 62 this shows "0:00/1:02"; minutes are max / 60 and seconds max % 60,
        // zero-padded.
        status.setText(String.format(Locale.ENGLISH,"0:00/%d:%02d", max / 60, max % 60));
        // Replay is the idle icon, meaning "tap to start"; the dark variant is used when
        // useDarkTheme is set.
        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
        
        // Tapping the status toggles playback: an active video goes through pause(), an inactive
        // one is started and gets a new polling loop.
        status.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return; }
                if(video.isActive())
                {
                    // The icon then follows isPaused() read after the call, not an assumption
                    // about what pause() did, so a call that resumes playback ends with the pause
                    // icon.
                    video.pause();
                    if(video.isPaused())
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(REPLAY, true);
                    }
                    else
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(PAUSE, true);
                    }
                }
                else
                {
                    video.play();
                    status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                    onStatusChangedListener.onStatusChanged(PAUSE, true);
                    
                    // newHandler() is called before the counter is captured, so any loop started
                    // earlier for this video sees a different counter on its next poll and ends
                    // itself.
                    video.newHandler();
                    final long handlerCounter = video.getHandlerCounter();
                    // The constructor already queues the first message. The null check in
                    // handleMessage makes that message harmless if it is handled before the
                    // listener is set, and it is rescheduled anyway.
                    final SimpleHandler handler = new SimpleHandler();
                    handler.setOnSignalListener(new SimpleHandler.OnSignalListener()
                    {
                        // lastPaused starts from the state at creation, so only a later change
                        // calls the listener. lastPosition starts at -1 so the first poll always
                        // moves the slider.
                        boolean lastPaused = video.isPaused();
                        int lastPosition = -1;
                        public void onSignal()
                        {
                            if(handlerCounter == video.getHandlerCounter())
                            {
                                // The video stopped, for example at its end: polling stops, and if
                                // it is still open the slider returns to 0 unless the video is
                                // holding. The replay icon is shown enabled or disabled to match
                                // the status view, which is disabled during a seek.
                                if(!video.isActive())
                                {
                                    handler.end();
                                    if(video.isOpen())
                                    {
                                        if(!video.isHolding())
                                        {
                                            slider.setProgress(0);
                                        }
                                        if(status.isEnabled())
                                        {
                                            status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                                            onStatusChangedListener.onStatusChanged(REPLAY, true);
                                        }
                                        else
                                        {
                                            status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                                            onStatusChangedListener.onStatusChanged(REPLAY, false);
                                        }
                                    }
                                }
                                else
                                {
                                    boolean isPaused = video.isPaused();
                                    // Acting only on a change keeps the 10 ms poll from calling
                                    // the listener and reloading the icon on every tick.
                                    if(isPaused != lastPaused)
                                    {
                                        if(isPaused)
                                        {
                                            if(status.isEnabled())
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(REPLAY, true);
                                            }
                                            else
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(REPLAY, false);
                                            }
                                        }
                                        else
                                        {
                                            if(status.isEnabled())
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(PAUSE, true);
                                            }
                                            else
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_disabled_dark : R.drawable.ic_menu_pause_disabled, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(PAUSE, false);
                                            }
                                        }
                                        lastPaused = isPaused;
                                    }
                                    int position = video.getCurrentPosition();
                                    if(position != lastPosition)
                                    {
                                        // Position is rounded to the nearest second, e.g. 12 600
                                        // ms becomes 13. Skipping unchanged positions avoids
                                        // redundant label updates through onProgressChanged.
                                        slider.setProgress((position + 499) / 1000);
                                        lastPosition = position;
                                    }
                                }
                            }
                            else
                            {
                                // A newer loop owns this video now, so this one stops without
                                // touching the views.
                                handler.end();
                            }
                        }
                    });
                }
            }
        });
        
        // A tap on the picture acts like a tap on the status, plus an animation. performClick runs
        // the status handler, which checks acceptEvent() a second time.
        display.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return; }
                status.performClick();
                display.startClickAnimation();
            }
        });
    
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Also fires for programmatic setProgress calls, so polling keeps the label
                // current. Example: progress 45 with a duration of 61 600 ms gives "0:45/1:02".
                status.setText(String.format(Locale.ENGLISH, "%d:%02d/%d:%02d", progress / 60, progress % 60, (duration + 499) / 1000 / 60, (duration + 499) / 1000 % 60));
            }
            
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Dragging over a playing video pauses it temporarily, so it can be resumed after
                // the seek; a video that is already paused is left alone.
                if(video.isActive() && !video.isPaused())
                {
                    video.temporarilyPause(true);
                }
            }
            
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if(video.isActive())
                {
                    // All three controls stay disabled until the seek completes, so no new tap or
                    // drag can start while the video is seeking.
                    display.setEnabled(false);
                    slider.setEnabled(false);
                    status.setEnabled(false);
                    // Not temporarily paused means the video was already paused before the drag,
                    // so a disabled replay icon is shown; otherwise a disabled pause icon shows
                    // that playback will resume.
                    if(!video.isTemporarilyPaused())
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(REPLAY, false);
                    }
                    else
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_disabled_dark : R.drawable.ic_menu_pause_disabled, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(PAUSE, false);
                    }
                    // One-shot listener: it re-enables the controls, resumes a temporarily paused
                    // video, sets the icon from the resulting state and then unregisters itself.
                    video.setOnSeekCompleteListener(new Video.OnSeekCompleteListener()
                    {
                        public void onSeekComplete()
                        {
                            display.setEnabled(true);
                            slider.setEnabled(true);
                            status.setEnabled(true);
                            if(video.isTemporarilyPaused())
                            {
                                video.temporarilyPause(false);
                            }
                            if(video.isPaused())
                            {
                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                                onStatusChangedListener.onStatusChanged(REPLAY, true);
                            }
                            else
                            {
                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                                onStatusChangedListener.onStatusChanged(PAUSE, true);
                            }
                            video.setOnSeekCompleteListener(null);
                        }
                    });
                    // Slider seconds back to milliseconds, e.g. progress 45 seeks to 45 000.
                    video.seekTo(seekBar.getProgress() * 1000);
                }
                else
                {
                    // An inactive video cannot seek, so the dragged slider snaps back to 0.
                    slider.setProgress(0);
                }
            }
            
        });
    
        // Consumes a pending request stored on the video. It is reset to (false, 0, false) first,
        // so binding the same row again does not repeat it; then the video plays, seeks to the
        // stored time and, once the seek completes, is paused again if that was requested.
        if(video.getPlayAsSoonAsVideoViewIsSet())
        {
            int time = video.getPlayAsSoonAsVideoViewIsSetTime();
            final boolean paused = video.getPlayAsSoonAsVideoViewIsSetPaused();
            video.playAsSoonAsVideoViewIsSet(false, 0, false);
            // The slider jumps ahead of the seek, e.g. a stored time of 30 400 ms shows 30
            // seconds.
            slider.setProgress((time + 499) / 1000);
            video.play();
            display.setEnabled(false);
            slider.setEnabled(false);
            status.setEnabled(false);
            if(paused)
            {
                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                onStatusChangedListener.onStatusChanged(REPLAY, false);
            }
            else
            {
                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_disabled_dark : R.drawable.ic_menu_pause_disabled, 0, 0, 0);
                onStatusChangedListener.onStatusChanged(PAUSE, false);
            }
            video.setOnSeekCompleteListener(new Video.OnSeekCompleteListener()
            {
                public void onSeekComplete()
                {
                    display.setEnabled(true);
                    slider.setEnabled(true);
                    status.setEnabled(true);
                    if(paused)
                    {
                        video.pause();
                    }
                    if(video.isPaused())
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(REPLAY, true);
                    }
                    else
                    {
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                        onStatusChangedListener.onStatusChanged(PAUSE, true);
                    }
                    video.setOnSeekCompleteListener(null);
                }
            });
            video.seekTo(time);
        }
        // getView only calls this method for non-negative durations, so this hides the player when
        // the video is closed or its duration is exactly 0.
        if(!video.isOpen() || duration <= 0)
        {
            display.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
        }
        else
        {
            display.setVisibility(View.VISIBLE);
            slider.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            if(video.isActive())
            {
                // A disabled slider means a seek is still running, and its completion listener
                // will set the slider and icon. This resync calls no listener.
                if(slider.isEnabled())
                {
                    slider.setProgress((video.getCurrentPosition() + 499) / 1000);
                    status.setCompoundDrawablesWithIntrinsicBounds(video.isPaused() ? (useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay) : (useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause), 0, 0, 0);
                }
                // Restarts polling for a video that is already active, e.g. after the row was
                // rebuilt or recycled; newHandler() retires the loop started by the earlier
                // binding.
                if(!video.noHandler())
                {
                    video.newHandler();
                    final long handlerCounter = video.getHandlerCounter();
                    final SimpleHandler handler = new SimpleHandler();
                    handler.setOnSignalListener(new SimpleHandler.OnSignalListener()
                    {
                        boolean lastPaused = video.isPaused();
                        int lastPosition = -1;
                        public void onSignal()
                        {
                            if(handlerCounter == video.getHandlerCounter())
                            {
                                if(!video.isActive())
                                {
                                    handler.end();
                                    if(video.isOpen())
                                    {
                                        if(!video.isHolding())
                                        {
                                            slider.setProgress(0);
                                        }
                                        if(status.isEnabled())
                                        {
                                            status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                                            onStatusChangedListener.onStatusChanged(REPLAY, true);
                                        }
                                        else
                                        {
                                            status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                                            onStatusChangedListener.onStatusChanged(REPLAY, false);
                                        }
                                    }
                                }
                                else
                                {
                                    boolean isPaused = video.isPaused();
                                    if(isPaused != lastPaused)
                                    {
                                        if(isPaused)
                                        {
                                            if(status.isEnabled())
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(REPLAY, true);
                                            }
                                            else
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_disabled_dark : R.drawable.ic_menu_replay_disabled, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(REPLAY, false);
                                            }
                                        }
                                        else
                                        {
                                            if(status.isEnabled())
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(PAUSE, true);
                                            }
                                            else
                                            {
                                                status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_pause_disabled_dark : R.drawable.ic_menu_pause_disabled, 0, 0, 0);
                                                onStatusChangedListener.onStatusChanged(PAUSE, false);
                                            }
                                        }
                                        lastPaused = isPaused;
                                    }
                                    // Unlike the loop started from a status tap, this one leaves
                                    // the slider alone while it is disabled, so it cannot fight
                                    // the position of a pending seek.
                                    if(slider.isEnabled())
                                    {
                                        int position = video.getCurrentPosition();
                                        if(position != lastPosition)
                                        {
                                            slider.setProgress((position + 499) / 1000);
                                            lastPosition = position;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                handler.end();
                            }
                        }
                    });
                }
            }
            else
            {
                // An inactive but holding video shows its held position with the replay icon, e.g.
                // a holding position of 8 600 ms puts the slider at 9.
                if(video.isHolding())
                {
                    if(slider.isEnabled())
                    {
                        slider.setProgress((video.getHoldingPosition() + 499) / 1000);
                        status.setCompoundDrawablesWithIntrinsicBounds(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
                    }
                }
            }
        }
    }
    //endregion
    
    //region Method: setUpAsBroken
    private void setUpAsBroken(LinearLayout layout, final Video video, final boolean useDarkTheme)
    {
        final VideoView display = (VideoView)layout.findViewById(R.id.videoadapter_display);
        display.setEnabled(true);
        display.setDarkPaperColor(darkPaperColor);
        // -1 with a null snapshot clears what the display had from an earlier player binding of
        // this recycled row.
        display.setVideoIdAndSnapshot(-1, null);
        video.setVideoView(null);
    
        final SeekBar slider = (SeekBar)layout.findViewById(R.id.videoadapter_slider);
        slider.setEnabled(true);
        
        final TextView status = (TextView)layout.findViewById(R.id.videoadapter_status);
        status.setEnabled(true);
        status.setText("0:00/0:00");
    
        // empty drawable to clear the status icon
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(0);
        shape.setIntrinsicHeight(0);
        status.setCompoundDrawablesWithIntrinsicBounds(shape, null, null, null);
        
        // The listeners are removed because a recycled row could otherwise still control the video
        // it showed before.
        status.setOnClickListener(null);
    
        display.setOnClickListener(null);
        
        slider.setOnSeekBarChangeListener(null);

        // Display and slider are always hidden here; the "0:00/0:00" status stays visible only
        // when the video is open.
        display.setVisibility(View.GONE);
        slider.setVisibility(View.GONE);
        if(!video.isOpen())
        {
            status.setVisibility(View.GONE);
        }
        else
        {
            status.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Class: VideoSnapshot
    public static class VideoSnapshot
    {
        /**
         * Public fields with empty defaults; videoId -1 matches the id that setUpAsBroken passes
         * to a display with no video.
         */
        public Bitmap bitmap = null;
        public Rect rect = null;
        public int videoId = -1;
    }
    //endregion

    //region Constants: status
    public static final int REPLAY = 0;
    /**
     * The two "what" values passed to OnStatusChangedListener: REPLAY when the status shows the
     * replay icon, PAUSE when it shows the pause icon.
     */
    public static final int PAUSE = 1;
    //endregion
    
    //region Class: SimpleHandler
    private static class SimpleHandler
        extends
            Handler
    {
        /**
         * Both codes are handled the same way; SIMPLE_START is only sent from the constructor.
         */
        private static final int SIMPLE_START = 0;
        private static final int SIMPLE_SIGNAL = 1;
        /**
         * Target interval between polls in milliseconds, measured from the start of one poll to
         * the start of the next.
         */
        public static final long SIGNAL_DELAY = 10;
        public interface OnSignalListener { public void onSignal(); }
        private OnSignalListener onSignalListener = null;
        /**
         * Once end() clears it, the current message finishes and nothing further is scheduled;
         * this class offers no way to restart the loop.
         */
        private boolean callAgain = true;
        public SimpleHandler()
        {
            // Bound to the main looper, so onSignal runs on the UI thread whatever thread creates
            // the handler, which lets the listeners touch views.
            super(Looper.getMainLooper());
            sendEmptyMessage(SIMPLE_START);
        }
        public void setOnSignalListener(OnSignalListener onSignalListener)
        {
            this.onSignalListener = onSignalListener;
        }
        public void end()
        {
            callAgain = false;
        }
        @Override
        public void handleMessage(Message msg)
        {
            // Taken before onSignal so the time it spends is deducted from the delay: a 4 ms poll
            // schedules the next in 6 ms, and a 15 ms poll gives max(0, -5) = 0, meaning at once.
            final long actualTime = AnimationUtils.currentAnimationTimeMillis();
            if(msg.what == SIMPLE_START || msg.what == SIMPLE_SIGNAL)
            {
                if(onSignalListener != null)
                {
                    onSignalListener.onSignal();
                }
                if(callAgain)
                {
                    sendEmptyMessageDelayed(SIMPLE_SIGNAL, Math.max(0, SIGNAL_DELAY - (AnimationUtils.currentAnimationTimeMillis() - actualTime)));
                }
            }
        }
    }
    //endregion
    
    //region Interfaces
//region Interface: OnClickListener
    public interface OnClickListener { public void onClick(); }
//endregion
//region Interface: OnLongClickListener
    public interface OnLongClickListener { public void onLongClick(Video video, TextView text); }
//endregion
//region Interface: OnStatusChangedListener
    public interface OnStatusChangedListener { public void onStatusChanged(int what, boolean enabled); }
//endregion
//region Interface: OnAcceptEventTalker
    public interface OnAcceptEventTalker { public boolean acceptEvent(); }
//endregion
    //endregion
    
    //region Method: getView(int, View, ViewGroup)
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = getContext();
        
        //region Get Video item
        final Video video;
        try
        {
            // If the item cannot be fetched, an empty TextView stands in for the row rather than
            // letting the list fail.
            video = getItem(position);
        }
        catch(Exception e)
        {
            return new TextView(context);
        }
        catch(Error e)
        {
            return new TextView(context);
        }
        //endregion

        //region View: view
        final LinearLayout itemView;
        try
        {
            // Only a LinearLayout is reused; anything else is replaced by a new LinearLayout with
            // the layout resource inflated into it and attached.
            if(!(convertView instanceof LinearLayout))
            {
                itemView = new LinearLayout(context);
                ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, itemView, true);
            }
            else
            {
                itemView = (LinearLayout)convertView;
            }
        }
        catch(InflateException e)
        {
            // Failures of the message itself are swallowed so the fallback row is still returned.
            try { Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();              }
            catch(Exception e2) { }
            catch(Error e2) { }

            // The fallback shows the same default label the name view uses when a video has no
            // comment.
            TextView textView1 = new TextView(context);
            textView1.setText(context.getString(R.string.notebookvideoreplay_video, video.getNumber()));
            return textView1;
        }
        catch(Exception e)
        {
            try { Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();              }
            catch(Exception e2) { }
            catch(Error e2) { }

            TextView textView1 = new TextView(context);
            textView1.setText(context.getString(R.string.notebookvideoreplay_video, video.getNumber()));
            return textView1;
        }
        catch(Error e)
        {
            try { Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();              }
            catch(Exception e2) { }
            catch(Error e2) { }

            TextView textView1 = new TextView(context);
            textView1.setText(context.getString(R.string.notebookvideoreplay_video, video.getNumber()));
            return textView1;
        }
        //endregion

        //region Views from View.hierarchy: nameView, timeAndInfoView
        final TextView nameView        = (TextView)itemView.findViewById(R.id.videoadapter_name);
        final TextView timeAndInfoView = (TextView)itemView.findViewById(R.id.videoadapter_time_and_video_information);
        //endregion
        
        //region get duration
        int duration = video.getDuration();
        //endregion
        
        //region if duration >= 0 and video is open
        if(duration >= 0 && video.isOpen())
        {
            // Read before any flash, so the handlers can put back the row's own background after
            // showing highlightColor.
            final Drawable itemViewBackgroundDrawable = itemView.getBackground();
            
            nameView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return; }
                    // The row flashes for 50 ms on a click and for 400 ms on a long click. API 16
                    // and later use setBackground; older versions use setBackgroundDrawable.
                    itemView.setBackgroundColor(highlightColor);
                    itemView.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if(Build.VERSION.SDK_INT >= 16) { itemView.setBackground(itemViewBackgroundDrawable); } else { itemView.setBackgroundDrawable(itemViewBackgroundDrawable); }
                        }
                    }, 50);
                    onClickListener.onClick();
                }
            });
            nameView.setClickable(true);
            nameView.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return false; }
                    itemView.setBackgroundColor(highlightColor);
                    itemView.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if(Build.VERSION.SDK_INT >= 16) { itemView.setBackground(itemViewBackgroundDrawable); } else { itemView.setBackgroundDrawable(itemViewBackgroundDrawable); }
                        }
                    }, 400);
                    // Returning true consumes the long press, so no click follows it.
                    onLongClickListener.onLongClick(video, nameView);
                    return true;
                }
            });
            nameView.setLongClickable(true);
            timeAndInfoView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return; }
                    itemView.setBackgroundColor(highlightColor);
                    itemView.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if(Build.VERSION.SDK_INT >= 16) { itemView.setBackground(itemViewBackgroundDrawable); } else { itemView.setBackgroundDrawable(itemViewBackgroundDrawable); }
                        }
                    }, 50);
                    onClickListener.onClick();
                }
            });
            timeAndInfoView.setClickable(true);
            timeAndInfoView.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    if(onAcceptEventTalker != null && !onAcceptEventTalker.acceptEvent()) { return false; }
                    itemView.setBackgroundColor(highlightColor);
                    itemView.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if(Build.VERSION.SDK_INT >= 16) { itemView.setBackground(itemViewBackgroundDrawable); } else { itemView.setBackgroundDrawable(itemViewBackgroundDrawable); }
                        }
                    }, 400);
                    // Long-pressing the info line also passes nameView, so the receiver always
                    // gets the name view whichever line was pressed.
                    onLongClickListener.onLongClick(video, nameView);
                    return true;
                }
            });
            timeAndInfoView.setLongClickable(true);
        }
        else
        {
            // Cleared as well as made non-clickable, so a recycled row does not act on taps for a
            // closed or broken video.
            nameView.setOnClickListener(null);
            nameView.setClickable(false);
            nameView.setOnLongClickListener(null);
            nameView.setLongClickable(false);
            timeAndInfoView.setOnClickListener(null);
            timeAndInfoView.setClickable(false);
            timeAndInfoView.setOnLongClickListener(null);
            timeAndInfoView.setLongClickable(false);
        }
        //endregion

        //region set up nameView text
        //region read comment from file
        String comment = video.readCommentFromFile();
        //endregion
        nameView.setText(comment == null ? context.getString(R.string.notebookvideoreplay_video, video.getNumber()) : comment);
        //endregion
        
        //region set up timeAndInfoView text
        //region get creation date
        String info = StringTools.getVideoTimeStamp(video.getCreationDate());
        //endregion
        
        //region if duration >= 0
        if(duration >= 0)
        {
            //region get video properties
            final int width = video.getWidth();
            final int height = video.getHeight();
            final int frameRate = video.getFrameRate();
            //endregion
            
            //region if video properties are defined
            if(width != -1 && height != -1 && frameRate != -1)
            {
                //region add video proporties to info
                if(VideoEncoder.isStandardSize(width, height))
                {
                    // Standard sizes lead with the height, e.g. 1280 by 720 at 30 fps gives "720p
                    // (1280 × 720) @ 30 fps", using non-breaking spaces so the parts do not wrap
                    // apart.
                    info += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dp (%d\u00A0\u00D7\u00A0%d) @ %d\u00A0fps", height, width, height, frameRate);
                }
                else
                {
                    info += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%d\u00A0\u00D7\u00A0%d @ %d\u00A0fps", width, height, frameRate);
                }
                //endregion
                
                //region add duration to info
                int seconds = (duration + 499) / 1000;
                if(seconds / 60 > 0)
                {
                    info += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dm\u00A0%ds", seconds / 60, seconds % 60);
                }
                else
                {
                    info += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%ds", seconds % 60);
                }
                //endregion
                
                if(showContainerFile && video.containerFileExists())
                {
                    info += " (MP4)";
                }
            }
            //endregion
        }
        //endregion

        //region set text
        Spannable spannable = new SpannableStringBuilder(info);
        // The whole info line is set in italics, and the exclusive bounds keep the span from
        // growing at either end.
        spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeAndInfoView.setText(spannable);
        //endregion
        //endregion
        
        //region show display and slider
        if(duration >= 0)
        {
            //region set up as player
            setUpAsPlayer(itemView, video, LectureNotesPrefs.getUseDarkTheme(context));
            //endregion
        }
        else
        {
            //region set up as broken
            setUpAsBroken(itemView, video, LectureNotesPrefs.getUseDarkTheme(context));
            //endregion
        }
        //endregion
        
        //region return view
        return itemView;
        //endregion
    }
    //endregion
}
