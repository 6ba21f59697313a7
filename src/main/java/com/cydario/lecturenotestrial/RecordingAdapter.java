/*
 * Builds list rows for audio recordings: each row has a name, a line with the timestamp and
 * length, and, for playable recordings, a seek bar and a status text whose left icon toggles
 * playback. getView reuses or inflates a row and wires click and long-click handlers on the name
 * and time views. It then hands the row to setUpAsPlayer when the duration is zero or more, or to
 * setUpAsBroken when it is negative. While a recording plays, a SimpleHandler loop on the main
 * looper polls it about every 10 ms to keep the icon, the slider and an optional
 * NotebookContentView in step. Each loop captures the recording's handler counter after
 * newHandler() and ends itself once that counter no longer matches.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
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

public class RecordingAdapter extends ArrayAdapter<Recording>
{
private static final String TAG = "LectureNotes";
private static final boolean log = false;
    
private OnStatusChangedListener onStatusChangedListener;    
private NotebookContentView notebookContentView;
private OnClickListener onClickListener;
private OnLongClickListener onLongClickListener;
private OnUpdateListener onUpdateListener;
private OnAcceptEventTalker onAcceptEventTalker;
/**
 * Layout resource inflated into a fresh LinearLayout whenever getView cannot reuse a LinearLayout
 * row.
 */
private final int resource;
/**
 * Row background shown briefly on click or long click, picked once by
 * LectureNotes.getColor_ICSJB_HC from three color resources.
 */
private final int highlightColor;

/**
 * Both values name the icon the status text now shows. REPLAY is reported when playback is paused
 * or over, and PAUSE while it is playing.
 */
public static final int REPLAY=0;
public static final int PAUSE=1;

public static interface OnStatusChangedListener
{
 /*
  * 'status' can be REPLAY or PAUSE
  */
 public void onStatusChanged(int status);
}//interface OnStatusChangedListener

/**
 * Fired after the name or time view is clicked and the row has been highlighted. It carries no
 * recording, so callers must track which row is meant.
 */
public static interface OnClickListener
{
 public void onClick();
}//interface OnClickListener

/**
 * The TextView passed is always the name view, even when the long click landed on the time view.
 */
public static interface OnLongClickListener
{
 public void onLongClick(Recording recording, TextView recordingName);
}//interface OnLongClickListener

public static interface OnUpdateListener
{
 public void onUpdate();
}//interface OnUpdateListener

/**
 * Consulted by the status click and by the name and time click and long-click handlers. Seek bar
 * touches do not ask it.
 */
public static interface OnAcceptEventTalker
{
 /*
  * Returning false makes the adapter ignore the click
  */
 public boolean acceptEvent();
}//interface OnAcceptEventTalker

/*
  - 'onStatusChangedListener' and 'onClickListener' must not be null
  - 'onUpdateListener', 'onLongClickListener', 'onAcceptEventTalker' and 'notebookContentView' can be null.
*/
public RecordingAdapter(Context context, int resource, List<Recording> objects, OnAcceptEventTalker onAcceptEventTalker, OnStatusChangedListener onStatusChangedListener, OnClickListener onClickListener, OnLongClickListener onLongClickListener, OnUpdateListener onUpdateListener, NotebookContentView notebookContentView)
{
 // The ArrayAdapter keeps the list, and getItem(position) reads recordings from it.
 super(context, resource, objects);
 this.resource = resource;
 this.onAcceptEventTalker = onAcceptEventTalker;
 this.onStatusChangedListener = onStatusChangedListener;
 this.onClickListener = onClickListener;
 this.onLongClickListener = onLongClickListener;
 this.onUpdateListener = onUpdateListener;
 this.notebookContentView = notebookContentView;
 // Computed once here, so a theme change after construction does not alter the highlight.
 highlightColor = LectureNotes.getColor_ICSJB_HC(context, R.color.recording_highlight, R.color.recording_highlight_icsjb, R.color.recording_highlight_hc);
}//constructor

/**
 * Binds the slider and status views of a row to one recording. The slider works in whole seconds,
 * with its max set to the rounded length, while the Recording API works in milliseconds. Because
 * rows are recycled, the status and slider listeners are replaced on every call, and their
 * visibility is set for every path.
 */
private void setUpAsPlayer(final LinearLayout recordingAdapterOuterLayout, final Recording recording, final boolean useDarkTheme)
{
 final int duration = recording.getDuration();    //In ms
 final SeekBar slider = (SeekBar)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_slider);
 //Setup the seek bar
 slider.setProgress(0);
 // Adding 499 before the integer division rounds to the nearest second, with half-seconds under
 // 500 ms going down. For example, 61499 ms gives 61998/1000 = 61 s, shown as 1:01, and 499 ms
 // gives 0 s.
 int length_s=((duration+499)/1000);    //Rounded to seconds
 slider.setMax(length_s);
 final TextView status = (TextView)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_status);
 // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. %02d pads the seconds, so
 // 61 s becomes "1:01".
 String progressString = String.format(Locale.ENGLISH, "0:00/%d:%02d", length_s/60, length_s%60);
 status.setText(progressString);
 status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
 // Play/pause toggle on the status text; the slider and the other views are refreshed by the
 // polling loop, not here.
 status.setOnClickListener(new View.OnClickListener()
 {
  @Override public void onClick(View v)
  {
   if(onAcceptEventTalker != null)
     if(!onAcceptEventTalker.acceptEvent())
       return;
   // When a recording is active, pause() is followed by an isPaused() check, and the icon and the
   // reported status follow whichever state results. The code does not assume pause() always ends
   // in the paused state.
   if(recording.isActive())
   {
    recording.pause();
    if(recording.isPaused())
    {
     status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
     onStatusChangedListener.onStatusChanged(REPLAY);
    }//if(recording.isPaused())
    else
    {
     status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
     onStatusChangedListener.onStatusChanged(PAUSE);
    }//if(recording.isPaused()) else ...
   }//if(recording.isActive())
   else
   {
    // When playback is not active, it starts from here and the icon switches to pause at once,
    // before the first poll.
    recording.play();
    status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
    onStatusChangedListener.onStatusChanged(PAUSE);
    // Before the loop starts, the notebook view gets the remote control found at position 0 ms,
    // with 0 passed as both the current and the previous position.
    if(notebookContentView != null)
    {
     RemoteControl remoteControl = recording.getRemoteControl(0);
     if(remoteControl != null)
     {
      notebookContentView.remoteControl(0, 0, remoteControl);
      notebookContentView.refresh();
     }//if(remoteControl != null)
    }//if(notebookContentView != null)
    // newHandler() comes before the counter is read, so the new loop captures the current value.
    // Any older loop compares against that same counter and stops when it no longer matches.
    recording.newHandler();
    final long handlerCounter = recording.getHandlerCounter();
    SimpleHandler simpleHandler = new SimpleHandler();
    simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener()
    {
     // Per-loop state. lastPaused starts from the state right after play(), so the first tick
     // reports nothing unless that state has changed. lastProgress is -1 until the first tick, and
     // nextRemoteControl remembers the last non-null remote control found.
     private boolean lastPaused = recording.isPaused();
     private int lastProgress = -1;
     private RemoteControl nextRemoteControl = null;    //null-> "no remote control"
     
     @Override public void onSignal()
     {
      // A mismatched counter means this loop is stale, and it ends itself without touching any
      // views.
      if(handlerCounter == recording.getHandlerCounter())
      {
       if(recording.isActive())
       {
        //Handle the REPLAY&PAUSE buttons
        boolean newPaused = recording.isPaused();
        // Status listeners and onUpdate fire only when the paused flag changes between ticks, not
        // on every 10 ms signal.
        if(newPaused != lastPaused)
        {
         if(newPaused)
         {
          status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
          onStatusChangedListener.onStatusChanged(REPLAY);
         }//if(newPaused)
         else
         {
          status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
          onStatusChangedListener.onStatusChanged(PAUSE);
         }//if(newPaused) else ...
         lastPaused = newPaused;
         if(onUpdateListener != null)
           onUpdateListener.onUpdate();
        }//if(newPaused != lastPaused)
        //Handle the seek bar
        int newProgress = recording.getCurrentPosition();
        // Work runs only when the position in milliseconds has moved. The slider gets the rounded
        // seconds, so 1499 ms shows as 1 and 1500 ms as 2.
        if(newProgress != lastProgress)
        {
         int progress_s = ((newProgress + 499) / 1000);
         slider.setProgress(progress_s);
         if(notebookContentView != null)
         {
          RemoteControl currentRemoteControl = recording.getRemoteControl(newProgress);
          if(currentRemoteControl != null)
          {
           // Both branches end with nextRemoteControl holding the current remote control, so it
           // always tracks the latest non-null value found.
           if(nextRemoteControl == null)
             nextRemoteControl = currentRemoteControl;
           else if(!currentRemoteControl.equals(nextRemoteControl))
             nextRemoteControl = currentRemoteControl;
           // On the first tick lastProgress is still -1, so no position range is sent and only
           // refresh() runs. After that, the range from lastProgress to newProgress in
           // milliseconds is passed along.
           if(lastProgress != -1)
             notebookContentView.remoteControl(newProgress, lastProgress, nextRemoteControl);
           notebookContentView.refresh();
          }//if(currentRemoteControl != null)
         }//if(notebookContentView != null)
         lastProgress = newProgress;
        }//if(newProgress != lastProgress)
       }//if(recording.isActive())
       else
       {
        //===Recording is over===
        simpleHandler.end();
        // When playback is no longer active, the loop is told to stop. If the recording is still
        // open, the slider returns to 0 and the replay icon is shown. onUpdate fires in both
        // cases.
        if(recording.isOpen())
        {
         slider.setProgress(0);
         status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
         onStatusChangedListener.onStatusChanged(REPLAY);
        }//if(recording.isOpen())
        if(onUpdateListener != null)
          onUpdateListener.onUpdate();
       }//if(recording.isActive()) else ...
      }//if(handlerCounter == recording.getHandlerCounter())
      else
        simpleHandler.end();
     }//onSignal()
    });//setOnSignalListener()
   }//if(recording.isActive()) else ...
   // onUpdate runs after every accepted click, in addition to any calls made later by the loop.
   if(onUpdateListener != null)
     onUpdateListener.onUpdate();
  }//onClick(View v)
 });
 // Slider progress is in seconds, so the time text shows the whole-second position against the
 // rounded length.
 slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
 {
  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
   // The total is recomputed from duration with the same +499 rounding used for setMax, so both
   // numbers agree.
   String progressString = String.format(Locale.ENGLISH, "%d:%02d/%d:%02d", progress/60, progress%60, ((duration+499)/1000)/60, ((duration+499)/1000)%60);
   status.setText(progressString);
  }//onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)

  @Override public void onStartTrackingTouch(SeekBar seekBar)
  {
   // Only a recording that is actually playing is temporarily paused while the user drags. A
   // paused recording stays paused.
   if(recording.isActive() && !recording.isPaused())
   {
    recording.temporarilyPause(true);
   }//if(recording.isActive() && !recording.isPaused())
  }//onStartTrackingTouch(SeekBar seekBar)  

  @Override public void onStopTrackingTouch(SeekBar seekBar)
  {
   if(recording.isActive())
   {
    // Progress in seconds is multiplied by 1000 to get the seek position in milliseconds, so 75
    // becomes 75000 ms.
    recording.seekTo((seekBar.getProgress()*1000));
    // Playback resumes only if the drag was the cause of the pause. The icon then follows the
    // resulting state.
    if(recording.isTemporarilyPaused())
      recording.temporarilyPause(false);
    if(recording.isPaused())
    {
     status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
     onStatusChangedListener.onStatusChanged(REPLAY);
    }//if(recording.isPaused())
    else
    {
     status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
     onStatusChangedListener.onStatusChanged(PAUSE);
    }//if(recording.isPaused()) else ...
   }//if(recording.isActive())
   else
     slider.setProgress(0);
   if(onUpdateListener != null)
     onUpdateListener.onUpdate();
  }//onStopTrackingTouch(SeekBar seekBar)
 });
 // Initial state of the row. The player views are shown only for an open recording with a positive
 // length. A zero-length or closed recording hides both views.
 if(recording.isOpen())
 {
  if(duration > 0)
  {
   //Player specific
   slider.setVisibility(View.VISIBLE);
   status.setVisibility(View.VISIBLE);
   // For a recording already playing or paused, for example when a row is re-bound while
   // scrolling, the slider and icon are restored from its current position and paused flag.
   if(recording.isActive())
   {
    int progress = recording.getCurrentPosition();
    int progress_s = ((progress+499)/1000);
    slider.setProgress(progress_s);
    if(recording.isPaused())
      status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
    else
      status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
    // A new polling loop starts only when noHandler() is false. It works the same way as the one
    // started by the status click, including the counter check that retires an earlier loop.
    if(!recording.noHandler())
    {
     /*
      * Continue playing: keep the slider updated with a handler loop
     */
     recording.newHandler();
     final long handlerCounter = recording.getHandlerCounter();
     SimpleHandler simpleHandler = new SimpleHandler();
     simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener()
     {
      // Same per-loop state as in the play branch: lastPaused starts from the state at bind time,
      // and lastProgress -1 marks the first tick.
      private boolean lastPaused = recording.isPaused();
      private int lastProgress = -1;
      private RemoteControl nextRemoteControl = null;    //null-> "no remote control"
      
      @Override public void onSignal()
      {
       if(handlerCounter == recording.getHandlerCounter())
       {
        if(recording.isActive())
        {
         //Handle the REPLAY&PAUSE buttons
         boolean newPaused = recording.isPaused();
         if(newPaused != lastPaused)
         {
          if(newPaused)
          {
           status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
           onStatusChangedListener.onStatusChanged(REPLAY);
          }//if(newPaused)
          else
          {
           status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_pause_dark:R.drawable.ic_menu_pause), 0, 0, 0);
           onStatusChangedListener.onStatusChanged(PAUSE);
          }//if(newPaused) else ...
          lastPaused = newPaused;
          if(onUpdateListener != null)
            onUpdateListener.onUpdate();
         }//if(newPaused != lastPaused)
         //Handle the seek bar
         int newProgress = recording.getCurrentPosition();
         if(newProgress != lastProgress)
         {
          int progress_s = ((newProgress + 499) / 1000);
          slider.setProgress(progress_s);
          if(notebookContentView != null)
          {
           RemoteControl currentRemoteControl = recording.getRemoteControl(newProgress);
           if(currentRemoteControl != null)
           {
            if(nextRemoteControl == null)
              nextRemoteControl = currentRemoteControl;
            else if(!currentRemoteControl.equals(nextRemoteControl))
              nextRemoteControl = currentRemoteControl;
            // As in the play branch, the first tick only refreshes the notebook view. Later ticks
            // pass the range from the previous position to the new one.
            if(lastProgress != -1)
              notebookContentView.remoteControl(newProgress, lastProgress, nextRemoteControl);
            notebookContentView.refresh();
           }//if(currentRemoteControl != null)
          }//if(notebookContentView != null)
          lastProgress = newProgress;
         }//if(newProgress != lastProgress)
        }//if(recording.isActive())
        else
        {
         //===Recording is over===
         simpleHandler.end();
         // When playback ends, the loop stops. An open recording is reset to position 0 with the
         // replay icon, and onUpdate fires either way.
         if(recording.isOpen())
         {
          slider.setProgress(0);
          status.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme?R.drawable.ic_menu_replay_dark:R.drawable.ic_menu_replay), 0, 0, 0);
          onStatusChangedListener.onStatusChanged(REPLAY);
         }//if(recording.isOpen())
         if(onUpdateListener != null)
            onUpdateListener.onUpdate();
        }//if(recording.isActive()) else ...
       }//if(handlerCounter == recording.getHandlerCounter())
       else
         simpleHandler.end();
      }//onSignal()
     });//setOnSignalListener()
    }//if(!recording.noHandler())
   }//if(recording.isActive())
  }//if(duration > 0)
  else
  {
   // Zero duration falls here: the row keeps its name and time but shows no player controls.
   slider.setVisibility(View.GONE);
   status.setVisibility(View.GONE);
  }//if(duration > 0) else ...
 }//if(recording.isOpen())
 else
 {
  slider.setVisibility(View.GONE);
  status.setVisibility(View.GONE);
 }//if((recording.isOpen()) else ...
}//setUpAsPlayer()

/*
 * This should hide the slider and set status to 0:00/0:00
*/
private void setUpAsBroken(final LinearLayout recordingAdapterOuterLayout, final Recording recording, boolean useDarkTheme)    //useDarkTheme is unused
{
 // Used when the duration is negative. A recycled row may still carry player listeners and icons,
 // so everything is cleared here rather than assumed empty.
 final SeekBar slider = (SeekBar)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_slider);
 final TextView status = (TextView)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_status);
 status.setText("0:00/0:00");
 // A zero-size ShapeDrawable replaces any play or pause icon left from an earlier binding, so no
 // icon space remains.
 ShapeDrawable emptyDrawable = new ShapeDrawable();
 emptyDrawable.setIntrinsicWidth(0);
 emptyDrawable.setIntrinsicHeight(0);
 status.setCompoundDrawablesWithIntrinsicBounds(emptyDrawable, null, null, null);
 status.setOnClickListener(null);
 slider.setOnSeekBarChangeListener(null);
 slider.setVisibility(View.GONE);
 // The 0:00/0:00 text is visible only while the recording is open.
 if(recording.isOpen())
   status.setVisibility(View.VISIBLE);
 else
   status.setVisibility(View.GONE);
}//setUpAsBroken(...)
  
//Overridden
@Override
public View getView(final int position, View convertView, ViewGroup parent)
{
 // Each fallback below returns a plain TextView instead of throwing, so one bad item cannot break
 // the whole list.
 final Context context = getContext();
 final Recording recording;
 
 //===
 try
 {
  recording = getItem(position);
 }//try
 catch(Exception e) {return(new TextView(context));}
 catch(Error e) {return(new TextView(context));}
  
 //===
 final LinearLayout recordingAdapterOuterLayout;
 // A recycled LinearLayout is reused as is. Any other convertView, including null, leads to a
 // fresh inflation.
 if(convertView instanceof LinearLayout)
 {
  try
  {
   recordingAdapterOuterLayout = (LinearLayout)convertView;
  }//try
  catch(Exception e)
  {
   TextView textView = (TextView)convertView;
   textView.setText(context.getString(R.string.notebookreplay_recording, recording.getNumber()));
   return(textView);
  }//catch(Exception e)
  catch(Error e)
  {
   TextView textView = (TextView)convertView;
   textView.setText(context.getString(R.string.notebookreplay_recording, recording.getNumber()));
   return(textView);
  }//catch(Error e)
 }//if(convertView instanceof LinearLayout)
 else
 {
  try
  {
   // The layout is inflated into a new LinearLayout, so the row returned is that wrapper and
   // findViewById searches the inflated children.
   recordingAdapterOuterLayout = new LinearLayout(context);
   LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   /*
    * attachToRoot == true: the inflated layout is added to recordingAdapterOuterLayout.
   */
   inflater.inflate(resource, recordingAdapterOuterLayout, true);
  }//try
  catch(InflateException e)
  {
   // The Snack is shown in its own try, so a failure to show the message cannot stop the fallback
   // row from being returned.
   try {Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch(Exception | Error f) {}
   TextView textView = new TextView(context);
   textView.setText(context.getString(R.string.notebookreplay_recording, recording.getNumber()));
   return(textView);
  }//catch(InflateException e)
  catch(Exception e)
  {
   try {Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch(Exception | Error f) {}
   TextView textView = new TextView(context);
   textView.setText(context.getString(R.string.notebookreplay_recording, recording.getNumber()));
   return(textView);
  }//catch(Exception e)
  catch(Error e)
  {
   try {Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();} catch(Exception | Error f) {}
   TextView textView = new TextView(context);
   textView.setText(context.getString(R.string.notebookreplay_recording, recording.getNumber()));
   return(textView);
  }//catch(Error e)
 }//if(convertView instanceof LinearLayout) else ...
 final View itemView = recordingAdapterOuterLayout;
 final TextView recordingName = (TextView)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_name);
 TextView recordingTime = (TextView)recordingAdapterOuterLayout.findViewById(R.id.recordingadapter_time);
 // Click handlers are attached only when the duration is zero or more and the recording is open.
 // Otherwise they are removed, since a recycled row may still hold handlers for another recording.
 int duration = recording.getDuration();
 if(duration >= 0 && recording.isOpen())
 {
  // The background is captured before any highlight, so each handler can restore it after the
  // delay.
  final Drawable itemViewBackgroundDrawable = recordingAdapterOuterLayout.getBackground();
  //The Recording clicked
  recordingName.setOnClickListener(new View.OnClickListener()
  {
   @Override public void onClick(View v)
   {
    if(onAcceptEventTalker != null)
      if(!onAcceptEventTalker.acceptEvent())
        return;
    // The highlight color is set at once and the saved background is restored 50 ms later, which
    // gives a brief flash before onClick runs.
    itemView.setBackgroundColor(highlightColor);
    itemView.postDelayed(new Runnable()
    {
     @Override
     public void run()
     {
      // setBackground needs API level 16. Older devices use the deprecated setBackgroundDrawable.
      if(Build.VERSION.SDK_INT >= 16)
        itemView.setBackground(itemViewBackgroundDrawable);
      else
        itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
     }//run()
    }, 50L/*ms*/);
    onClickListener.onClick();    //row clicked (not slider)
   }//onClick(View v)
  });
  recordingName.setClickable(true);
  if(onLongClickListener != null)
  {
   recordingName.setOnLongClickListener(new View.OnLongClickListener()
   {
    @Override public boolean onLongClick(View v)
    {
     if(onAcceptEventTalker != null)
       if(!onAcceptEventTalker.acceptEvent())
         return(false);
     // Long presses keep the highlight for 400 ms instead of 50 ms.
     itemView.setBackgroundColor(highlightColor);
     itemView.postDelayed(new Runnable()
     {
      @Override
      public void run()
      {
       if(Build.VERSION.SDK_INT >= 16)
         itemView.setBackground(itemViewBackgroundDrawable);
       else
         itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
      }//run()
     }, 400L/*ms*/);
     onLongClickListener.onLongClick(recording, (TextView)v);
     // Returning true consumes the long press, so no click follows it.
     return(true);
    }//onLongClick(View v)
   });
   recordingName.setLongClickable(true);
  }//if(onLongClickListener != null)
  else
  {
   // Without a long-click listener, long clicks are turned off fully, which also clears any
   // handler left from a recycled row.
   recordingName.setOnLongClickListener(null);
   recordingName.setLongClickable(false);
  }//if(onLongClickListener != null) else ...
  /*
   * Time clicked: same highlighting as the name, long click reports the name view.
  */
  final Drawable itemViewBackgroundDrawableFinal = itemViewBackgroundDrawable;
  recordingTime.setOnClickListener(new View.OnClickListener()
  {
   @Override public void onClick(View v)
   {
    if(onAcceptEventTalker != null)
      if(!onAcceptEventTalker.acceptEvent())
        return;
    itemView.setBackgroundColor(highlightColor);
    itemView.postDelayed(new Runnable()
    {
     @Override
     public void run()
     {
      if(Build.VERSION.SDK_INT >= 16)
        itemView.setBackground(itemViewBackgroundDrawableFinal);
      else
        itemView.setBackgroundDrawable(itemViewBackgroundDrawableFinal);
     }//run()
    }, 50L/*ms*/);
    // The time view behaves like the name view, so either one fires the same row-level click.
    onClickListener.onClick();    //row clicked
   }//onClick(View v)
  });
  recordingTime.setClickable(true);
  if(onLongClickListener != null)
  {
   recordingTime.setOnLongClickListener(new View.OnLongClickListener()
   {
    @Override public boolean onLongClick(View v)
    {
     if(onAcceptEventTalker != null)
       if(!onAcceptEventTalker.acceptEvent())
         return(false);
     itemView.setBackgroundColor(highlightColor);
     itemView.postDelayed(new Runnable()
     {
      @Override
      public void run()
      {
       if(Build.VERSION.SDK_INT >= 16)
         itemView.setBackground(itemViewBackgroundDrawableFinal);
       else
         itemView.setBackgroundDrawable(itemViewBackgroundDrawableFinal);
      }//run()
     }, 400L/*ms*/);
     onLongClickListener.onLongClick(recording, recordingName);
     return(true);
    }//onLongClick(View v)
   });
   recordingTime.setLongClickable(true);
  }//if(onLongClickListener != null)
  else
  {
   recordingTime.setOnLongClickListener(null);
   recordingTime.setLongClickable(false);
  }//if(onLongClickListener != null) else ...
 }//if(duration >= 0 && recording.isOpen())
 else
 {
  recordingName.setOnClickListener(null);
  recordingName.setClickable(false);
  recordingName.setOnLongClickListener(null);
  recordingName.setLongClickable(false);
  recordingTime.setOnClickListener(null);
  recordingTime.setClickable(false);
  recordingTime.setOnLongClickListener(null);
  recordingTime.setLongClickable(false);
 }//if(duration >= 0 && recording.isOpen()) else ...
 // A stored comment replaces the default numbered label. A null comment falls back to the label
 // built from getNumber().
 String changePending = recording.readCommentFromFile();
 recordingName.setText((changePending == null) ? context.getString(R.string.notebookreplay_recording, recording.getNumber()) : changePending);
 //Common to both BROKEN and unBROKEN recordings
 String creationDate = StringTools.getRecordingTimeStamp(recording.getCreationDate());
 // Length is appended only for a non-negative duration, using the same +499 rounding. 65000 ms
 // gives 65 s, shown as "1m" plus a no-break space plus "5s", while 42000 ms gives "42s".
 if(duration >= 0)
 {
  int length_s = ((duration + 499) / 1000);    //In seconds
  if(length_s / 60 > 0)
    creationDate = creationDate + context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dm\u00a0%ds", length_s / 60, length_s % 60);
  else
    creationDate = creationDate + context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%ds", length_s % 60);
 }//if(duration >= 0)
 Spannable creationDateSpan =  new SpannableStringBuilder(creationDate);
 // A StyleSpanSet made with Typeface.ITALIC covers the whole time text, from index 0 to its
 // length.
 creationDateSpan.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, creationDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 recordingTime.setText(creationDateSpan);
 // The sign of the duration decides the mode: zero or more binds the player, and negative binds
 // the broken layout. The dark-theme preference is read again on every bind.
 if(duration >= 0)
   setUpAsPlayer(recordingAdapterOuterLayout, recording, LectureNotesPrefs.getUseDarkTheme(context));
 else
   setUpAsBroken(recordingAdapterOuterLayout, recording, LectureNotesPrefs.getUseDarkTheme(context));
 return(recordingAdapterOuterLayout);
}//View getView(final int position, View convertView, ViewGroup parent)

/**
 * Repeating tick on the main looper that calls one listener until end() is called. Because it runs
 * on the main thread, onSignal can touch views directly.
 */
private static class SimpleHandler extends Handler
{
 /**
  * Target spacing between the starts of two ticks, in milliseconds.
  */
 public static final long SIGNAL_DELAY=10;    //ms
    
 private static final int SIMPLE_START=0;
 private static final int SIMPLE_SIGNAL=1;
 private OnSignalListener onSignalListener;
 /**
  * Checked after each onSignal. Once false, no further message is queued, and the loop stops after
  * the current tick.
  */
 private boolean callAgain;

 public SimpleHandler()
 {
  // Bound to the main looper so that ticks reach the UI thread whichever thread builds the
  // handler.
  super(Looper.getMainLooper());
  onSignalListener=null;
  // The first message is queued in the constructor, so a listener set right after construction on
  // the same thread is in place before the first tick runs. A tick with no listener only
  // reschedules.
  callAgain=true;
  /*
   * Will send a SIMPLE_START message and the loop will begin.
  */
  sendEmptyMessage(SIMPLE_START);
 }//constructor()

 public static interface OnSignalListener
 {
  public void onSignal();    //Called on the main thread
 }//interface OnSignalListener

 public void setOnSignalListener(OnSignalListener onSignalListener)
 {
  this.onSignalListener=onSignalListener;
 }//setOnSignalListener(OnSignalListener onSignalListener)

 /*
  * Will not send a SIMPLE_SIGNAL message (loop ends).
 */
 public void end()
 {
  callAgain=false;
 }//end()
    
 @Override
 public void handleMessage(Message msg)
 {
  // The time spent in onSignal is subtracted from the delay, so ticks start about 10 ms apart. A 4
  // ms signal waits 6 ms, and a 15 ms signal gives -5, which is clamped to 0 for an immediate
  // resend.
  long t0=AnimationUtils.currentAnimationTimeMillis();
  int what=msg.what;
  if(what == SIMPLE_START || what == SIMPLE_SIGNAL)
  {
   if(onSignalListener != null)
     onSignalListener.onSignal();
   if(callAgain)
     sendEmptyMessageDelayed(SIMPLE_SIGNAL, Math.max(0L, SIGNAL_DELAY-(AnimationUtils.currentAnimationTimeMillis()-t0)));
  }//if(what == SIMPLE_START || what == SIMPLE_SIGNAL)
 }//handleMessage(Message msg)
}//class SimpleHandler
}//public class RecordingAdapter
