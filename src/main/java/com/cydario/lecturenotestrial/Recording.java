/*
 * Wraps one numbered audio recording and its two side files: an event file of timed RemoteControl
 * entries and a free-text comment file, all resolved inside one storage directory. The constructor
 * calls recordingSetup, which loads or creates the event file and can measure the audio length
 * with a throwaway MediaPlayer. Playback runs through one MediaPlayer held in a field, with paused
 * and pausedPosition tracking the toggle state. A forward-only iterator over the event list lets
 * getRemoteControl report, for a rising playback position, the next entry due. Every I/O or player
 * failure is caught and shown as an error Snack instead of being thrown.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Recording {

   private static final String TAG = "LectureNotes";

   private static final boolean log = false;

   private MediaPlayer mediaPlayer = null;
   private boolean paused = false;  // true if paused
   /**
    * Set only by temporarilyPause; pause, play and stop leave it unchanged.
    */
   private boolean temporarilyPaused = false;

   private OnCompletionListener onCompletionListener = null;

   private final Context context;
   private final String name;
   private final int number;

   /**
    * Creation time truncated to whole seconds; the first line of the event file.
    */
   private long creationDate = 0;
   /**
    * Always creationDate plus a sub-second remainder taken from the wall clock in recordingSetup
    * or readRemoteControlFile, so it differs from creationDate by 0 to 999 ms.
    */
   private long remoteControlStartTime = 0;

   /**
    * Meaningful only while paused; getCurrentPosition returns it instead of asking the player, and
    * seekTo updates it.
    */
   private int pausedPosition = 0;
   /**
    * Milliseconds: -1 means not measured or an empty audio file, 0 means measurement failed;
    * seekTo treats both as no valid range.
    */
   private int duration = -1;

   private File directory = null;
   private long audioFileLength = 0L;
   /**
    * Both audio-growth fields are filled lazily on the first isAudioFileNotGrowing call; a zero
    * timestamp marks "not started yet".
    */
   private File audioFileLengthFile = null;
   private long audioFileLengthTimeStamp = 0L;

   private boolean open = false;
   private boolean noHandler = false;
   private long handlerCounter = 0;

   /**
    * Kept in read or insertion order; getRemoteControl walks it in that same order.
    */
   private final ArrayList<RemoteControl> remoteControls = new ArrayList<>();
   /**
    * An ArrayList iterator throws ConcurrentModificationException on next() if the list was
    * structurally changed after the iterator was created, so play and seekTo build a fresh one
    * each time.
    */
   private Iterator<RemoteControl> remoteControlIterator = null;
   private RemoteControl currentRemoteControl = null;

   public Recording(Context context, String name, int number, boolean measureDuration) {
      this.context = context;
      this.name = name;
      this.number = number;
      recordingSetup(measureDuration);
   }

   /**
    * An empty baseDirectory uses name alone; otherwise base "course" and name "lecture" give
    * "course" + separator + "lecture", which getBaseName later splits again.
    */
   public Recording(Context context, String baseDirectory, String name, int number, boolean measureDuration) {
      this.context = context;
      this.name = baseDirectory.isEmpty() ? name : baseDirectory + File.separator + name;
      this.number = number;
      recordingSetup(measureDuration);
   }

   /**
    * True only when the marker file exists; a null result from ExternalStorage counts as false.
    */
   public static boolean getDisableAudioMinder(Context context) {
      File disableAudioMinderFile = ExternalStorage.getFile(context, ".lr", "disable_audio_minder");
      return disableAudioMinderFile != null && disableAudioMinderFile.exists();
   }

   /**
    * Overwrites the whole file: creationDate on the first line, then one toString line per entry,
    * the format readRemoteControlFile reads back with fromString.
    */
   public void writeRemoteControlFile() {
      File recordingRemoteControlFile = new File(directory, Notebook.getRecordingRemoteControlFilename(number));
      try {
         FileWriter fileWriter = new FileWriter(recordingRemoteControlFile);
         fileWriter.write(Long.toString(creationDate) + "\n");
         for (RemoteControl remoteControl : remoteControls)
            fileWriter.write(remoteControl.toString() + "\n");
         fileWriter.close();
      } catch (IOException e) {
         Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
      } catch (Exception e) {
         Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
      } catch (Error e) {
         Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
      }
   }

   /**
    * Clears the list first, so on a read error only the entries read before the failure remain; a
    * missing file leaves the list empty and creationDate unchanged.
    */
   public void readRemoteControlFile() {
      remoteControls.clear();
      File recordingRemoteControlFile = new File(directory, Notebook.getRecordingRemoteControlFilename(number));
      if (recordingRemoteControlFile.exists()) {
         try {
            BufferedReader reader = new BufferedReader(new FileReader(recordingRemoteControlFile));
            String line = reader.readLine();
            if (line != null) {  // first line is creation date
               creationDate = Long.parseLong(line);
               long now = System.currentTimeMillis();
               // Adds the sub-second part of now to creationDate: now 10,500,250 and creationDate
               // 10,000,000 give 10,500,250 - (10,500,000 - 10,000,000) = 10,000,250.
               remoteControlStartTime = now - (now / 1000L * 1000L - creationDate);
               line = reader.readLine();
               while (line != null) {
                  RemoteControl r = RemoteControl.fromString(line);
                  remoteControls.add(r);
                  line = reader.readLine();
               }
            } else {
               // An empty file has no date line, so the file's modification time stands in and no
               // entries are loaded.
               creationDate = recordingRemoteControlFile.lastModified();
               long now = System.currentTimeMillis();
               remoteControlStartTime = now - (now / 1000L * 1000L - creationDate);
            }
            reader.close();
         } catch (NumberFormatException e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
         } catch (IOException e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingRemoteControlFile.getName()), Snack.Type.Error).show();
         }
      }
   }

   public void addRemoteControl(RemoteControl remoteControl) {
      remoteControls.add(remoteControl);
   }

   public int getNumberOfRemoteControls() { return remoteControls.size(); }

   /**
    * Counts distinct page numbers; several entries on one page count once, and an empty list gives
    * 0.
    */
   public int getNumberOfPagesInRemoteControls() {
      HashSet<Integer> set = new HashSet<>();
      for (RemoteControl remoteControl : remoteControls)
         set.add(remoteControl.getPage());
      return set.size();
   }

   public boolean validatePages(Notebook notebook) {
      boolean foundDeadPages = false;
      // Iterates a copy so entries can be removed from the real list inside the loop.
      ArrayList<RemoteControl> remoteControlsCopy = new ArrayList<>(remoteControls);
      for (RemoteControl remoteControl : remoteControlsCopy) {
         // The non-short-circuit |= makes validatePage run on every entry even after one has
         // reported true.
         foundDeadPages |= remoteControl.validatePage(notebook);
         if (remoteControl.getPage() == -1)
            remoteControls.remove(remoteControl);
      }
      return foundDeadPages;
   }

   /**
    * Uses its own short-lived player, so it never touches the playback player; a missing file
    * shows an error but leaves duration as it was.
    */
   private void measureDuration() {
      File recordingAudioFile = new File(directory, Notebook.getRecordingAudioFilename(number));
      if (recordingAudioFile.exists()) {
         if (recordingAudioFile.length() > 0L) {
            try {
               MediaPlayer mp = new MediaPlayer();
               mp.setDataSource(recordingAudioFile.getAbsolutePath());
               mp.prepare();
               duration = mp.getDuration();
               mp.release();
            } catch (IOException e) {
               Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
               duration = 0;
            } catch (Exception e) {
               Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
               duration = 0;
            } catch (Error e) {
               Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
               duration = 0;
            }
         } else {
            // A zero-length file is treated as not measurable rather than as an error.
            duration = -1;
         }
      } else {
         Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
      }
   }

   /**
    * Creates a new player on every call; a player left from an earlier call is released first.
    */
   public void play() {
      // The audio file must exist and be non-empty, otherwise only the error Snack is shown and
      // any current player stays as it is.
      File recordingAudioFile = new File(directory, Notebook.getRecordingAudioFilename(number));
      if (recordingAudioFile.exists() && recordingAudioFile.length() > 0L) {
         try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recordingAudioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            paused = false;
            pausedPosition = 0;
            // Restarts the event cursor so getRemoteControl begins from the first entry for the
            // new playback.
            remoteControlIterator = remoteControls.iterator();
            currentRemoteControl = null;
            // On natural end the player is stopped and released before the outer listener learns
            // this recording's number, so isActive is already false inside that callback.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mp) {
                  stop();
                  if (onCompletionListener != null)
                     onCompletionListener.onCompletion(number);
               }
            });
         } catch (IOException e) {
            // After any failure mediaPlayer is null, so isActive reports false.
            releasePlayer();
            Snack.makeText(context, R.string.general_cannot_play_toast, Snack.Type.Error).show();
         } catch (Exception e) {
            releasePlayer();
            Snack.makeText(context, R.string.general_cannot_play_toast, Snack.Type.Error).show();
         } catch (Error e) {
            releasePlayer();
            Snack.makeText(context, R.string.general_cannot_play_toast, Snack.Type.Error).show();
         }
      } else {
         Snack.makeText(context, R.string.general_cannot_play_toast, Snack.Type.Error).show();
      }
   }

   /**
    * Swallows release errors and always clears the field when it was set.
    */
   private void releasePlayer() {
      if (mediaPlayer != null) {
         try {
            mediaPlayer.release();
         } catch (Exception e) {
            // ignore
         }
         mediaPlayer = null;
      }
   }

   /**
    * Toggles: a paused player resumes and clears pausedPosition, a playing one pauses and stores
    * its position; without a player nothing happens.
    */
   public void pause() {
      if (mediaPlayer != null) {
         try {
            if (paused) {
               mediaPlayer.start();
               paused = false;
               pausedPosition = 0;
            } else {
               mediaPlayer.pause();
               paused = true;
               pausedPosition = mediaPlayer.getCurrentPosition();
            }
         } catch (IllegalStateException e) {
            Snack.makeText(context, R.string.general_cannot_pause_toast, Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, R.string.general_cannot_pause_toast, Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, R.string.general_cannot_pause_toast, Snack.Type.Error).show();
         }
      }
   }

   // toggles pause and remembers whether this pause is only temporary
   public void temporarilyPause(boolean temporarilyPaused) {
      pause();
      this.temporarilyPaused = temporarilyPaused;
   }

   public boolean isActive() { return mediaPlayer != null; }
   public boolean isPaused() { return paused; }
   public boolean isTemporarilyPaused() { return temporarilyPaused; }

   /**
    * Ignores positions outside 0 to duration-1; with duration -1 or 0 every position is rejected.
    */
   public void seekTo(int newPausedPosition) {
      if (mediaPlayer != null && newPausedPosition >= 0 && newPausedPosition < duration) {
         try {
            mediaPlayer.seekTo(newPausedPosition);
            // While paused the reported position follows the seek immediately, since
            // getCurrentPosition does not query the player then.
            if (paused)
               pausedPosition = newPausedPosition;
            // The cursor is reset because getRemoteControl only moves forward; after a backward
            // seek it would otherwise skip earlier entries.
            remoteControlIterator = remoteControls.iterator();
            currentRemoteControl = null;
         } catch (IllegalStateException e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
         }
      }
   }

   /**
    * Returns 0 with no player or on error, so callers cannot tell "at start" from "not playing".
    */
   public int getCurrentPosition() {
      if (mediaPlayer != null) {
         try {
            return paused ? pausedPosition : mediaPlayer.getCurrentPosition();
         } catch (IllegalStateException e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
            return 0;
         } catch (Exception e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
            return 0;
         } catch (Error e) {
            Snack.makeText(context, R.string.general_cannot_seek_to_toast, Snack.Type.Error).show();
            return 0;
         }
      }
      else
         return 0;
   }

   /**
    * Fields are reset before release, and mediaPlayer is cleared after the try so isActive turns
    * false even when stopping fails.
    */
   public void stop() {
      if (mediaPlayer != null) {
         try {
            mediaPlayer.stop();
            paused = false;
            pausedPosition = 0;
            remoteControlIterator = null;
            currentRemoteControl = null;
            mediaPlayer.release();
         } catch (IllegalStateException e) {
            Snack.makeText(context, R.string.general_cannot_stop_toast, Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, R.string.general_cannot_stop_toast, Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, R.string.general_cannot_stop_toast, Snack.Type.Error).show();
         }
         mediaPlayer = null;
      }
   }

   /**
    * Returns true only after the file length has stayed the same for more than 5000 ms on the
    * elapsed clock; a missing file or any error yields false.
    */
   public boolean isAudioFileNotGrowing() {
      // The first call records the start time; audioFileLength is still 0, so a non-empty file
      // counts as a change on that same call.
      if (audioFileLengthTimeStamp == 0L) {
         audioFileLengthFile = new File(directory, Notebook.getRecordingAudioFilename(number));
         audioFileLengthTimeStamp = SystemClock.elapsedRealtime(); // milliseconds since boot, includes sleep time
      }
      try {
         if (audioFileLengthFile.exists()) {
            // Defaults to the last known length, so a failed length read looks like "unchanged".
            long fileLength = audioFileLength;
            try {
               fileLength = audioFileLengthFile.length();
            } catch (Exception e) {
               // ignore
            } catch (Error e) {
               // ignore
            }
            // Example: length 4096 at t=0 resets the timestamp; still 4096 at t=6000 gives 6000 >
            // 5000 and true; at t=3000 it would give false.
            if (fileLength != audioFileLength) {
               audioFileLength = fileLength;
               audioFileLengthTimeStamp = SystemClock.elapsedRealtime(); // milliseconds since boot, includes sleep time
            } else {
               long now = SystemClock.elapsedRealtime(); // milliseconds since boot, includes sleep time
               if (now - audioFileLengthTimeStamp > 5000L)
                  return true;
            }
         }
      } catch (Exception e) {
         // ignore, just assume file is still growing
      } catch (Error e) {
         // ignore, just assume file is still growing
      }
      return false;
   }

   /**
    * A null comment means remove: the file is deleted if present and true is returned; false comes
    * only from a failed write.
    */
   public boolean writeCommentToFile(String comment) {
      boolean result = false;
      File recordingCommentFile = new File(directory, Notebook.getRecordingCommentFilename(number));
      if (comment != null) {
         try {
            FileWriter fileWriter = new FileWriter(recordingCommentFile);
            fileWriter.write(comment);
            fileWriter.close();
            result = true;
         } catch (IOException e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         }
      } else {
         if (recordingCommentFile.exists())
            recordingCommentFile.delete();
         result = true;
      }
      return result;
   }

   /**
    * Returns null when the file is missing or unreadable and an empty string for an empty file.
    */
   public String readCommentFromFile() {
      File recordingCommentFile = new File(directory, Notebook.getRecordingCommentFilename(number));
      if (recordingCommentFile.exists()) {
         try {
            StringBuilder result = new StringBuilder(1000);
            BufferedReader reader = new BufferedReader(new FileReader(recordingCommentFile));
            String line = reader.readLine();
            if (line != null) {
               result.append(line);
               line = reader.readLine();
               while (line != null) {
                  // readLine drops line terminators, so lines are rejoined with "\n" and a
                  // trailing newline in the file is not kept.
                  result.append("\n").append(line);
                  line = reader.readLine();
               }
            }
            reader.close();
            return result.toString();
         } catch (IOException e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         } catch (Exception e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         } catch (Error e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
         }
      }
      return null;
   }

   /**
    * Static variant for callers without a Recording; the path comes from ExternalStorage with
    * baseDirectory, and a null File gives null like a missing file.
    */
   public static String readCommentFromFile(Context context, String baseDirectory, int number) {
      File recordingCommentFile = ExternalStorage.getFile(context, baseDirectory, Notebook.getRecordingCommentFilename(number));
      if (recordingCommentFile != null) {
         if (recordingCommentFile.exists()) {
            try {
               StringBuilder result = new StringBuilder(1000);
               BufferedReader reader = new BufferedReader(new FileReader(recordingCommentFile));
               String line = reader.readLine();
               if (line != null) {
                  result.append(line);
                  line = reader.readLine();
                  while (line != null) {
                     result.append("\n").append(line);
                     line = reader.readLine();
                  }
               }
               reader.close();
               return result.toString();
            } catch (IOException e) {
               Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
               Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
               Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, recordingCommentFile.getName()), Snack.Type.Error).show();
            }
         }
      }
      return null;
   }

   /**
    * Returns the first entry at or after currentPosition from the cursor onward, or null when none
    * is left or playback has no cursor.
    */
   public RemoteControl getRemoteControl(int currentPosition) {
      // The cursor starts unfilled after play or seekTo, so the first call pulls the first entry
      // here.
      if (currentRemoteControl == null && remoteControlIterator != null && remoteControlIterator.hasNext())
         currentRemoteControl = remoteControlIterator.next();
      // Entries earlier than the position are skipped for good; repeated calls with rising
      // positions each move the cursor only forward.
      while (currentRemoteControl != null && currentRemoteControl.getTime() < currentPosition) {
         if (remoteControlIterator != null && remoteControlIterator.hasNext())
             currentRemoteControl = remoteControlIterator.next();
         else
             currentRemoteControl = null;
      }
      return currentRemoteControl;
   }

   /**
    * Matches page and both tile coordinates; the result is a new list, so callers may change it
    * without touching the stored entries.
    */
   public List<RemoteControl> getRemoteControlsForTile(int page, int tile_x, int tile_y) {
      ArrayList<RemoteControl> list = new ArrayList<>();
      // Copying first means the loop does not iterate the live list that other methods may change.
      ArrayList<RemoteControl> remoteControlsCopy = new ArrayList<>(remoteControls);
      for (RemoteControl remoteControl : remoteControlsCopy) {
         if (remoteControl.getPage() == page && remoteControl.getTileX() == tile_x && remoteControl.getTileY() == tile_y)
            list.add(remoteControl);
      }
      return list;
   }

   public List<RemoteControl> getRemoteControlsForPage(int page) {
      ArrayList<RemoteControl> list = new ArrayList<>();
      ArrayList<RemoteControl> remoteControlsCopy = new ArrayList<>(remoteControls);
      for (RemoteControl remoteControl : remoteControlsCopy) {
         if (remoteControl.getPage() == page)
            list.add(remoteControl);
      }
      return list;
   }

   /**
    * Sets fields in a fixed order: defaults, then the directory, then event data, then duration,
    * since the later steps build file paths from directory.
    */
   private void recordingSetup(boolean measure) {
      creationDate = 0L;
      remoteControlStartTime = 0L;
      duration = -1;
      directory = ExternalStorage.getDirectory(context, name);
      if (directory != null) {
         File recordingRemoteControlFile = new File(directory, Notebook.getRecordingRemoteControlFilename(number));
         // An existing event file is loaded; otherwise a new one is written with the current time,
         // which fixes creationDate for this recording.
         if (recordingRemoteControlFile.exists())
            readRemoteControlFile();
         else {
            // Example: now 10,500,250 gives creationDate 10,500,000 and start time 10,500,250, the
            // same 250 ms offset readRemoteControlFile rebuilds later.
            long now = System.currentTimeMillis();
            creationDate = now / 1000L * 1000L;
            remoteControlStartTime = now;
            writeRemoteControlFile();
         }

         // Measuring is optional and runs only when the audio file exists; otherwise duration
         // stays -1.
         if (measure) {
            File recordingAudioFile = new File(directory, Notebook.getRecordingAudioFilename(number));
            if (recordingAudioFile.exists())
               measureDuration();
         }
      } else {
         // Keeps directory non-null so the later new File(directory, ...) calls do not fail.
         directory = new File("");
      }
   }

   public void setOnCompletionListener(OnCompletionListener listener) { onCompletionListener = listener; }

   public String getName() { return name; }

   /**
    * Returns the part after the last separator, or the whole name when none exists.
    */
   public String getBaseName() {
      int lastSlash = name.lastIndexOf(File.separator);
      return lastSlash == -1 ? name : name.substring(lastSlash + 1);
   }

   public void open(boolean open) { this.open = open; }
   public boolean isOpen() { return open; }
   public void noHandler(boolean noHandler) { this.noHandler = noHandler; }
   public boolean noHandler() { return noHandler; }
   /**
    * Only increments; the current count is read back through getHandlerCounter.
    */
   public void newHandler() { handlerCounter += 1L; }
   public long getHandlerCounter() { return handlerCounter; }

   public int getNumber() {
      return number;
   }

   public long getCreationDate() {
      return creationDate;
   }

   public long getRemoteControlStartTime() {
      return remoteControlStartTime;
   }

   /**
    * Holds whatever recordingSetup measured; playback never updates it.
    */
   public int getDuration() {
      return duration;
   }

   /**
    * Called after playback reaches its end and this recording has been stopped, with the recording
    * number as the argument.
    */
   public interface OnCompletionListener {
      void onCompletion(int recordingNumber);
   }
}
