/*
 * Represents one numbered video recording kept in a named storage directory. When constructed, it
 * can measure the duration from the recorded audio file and the frame size and rate from a small
 * binary file. Playback calls go to a VideoView attached with setVideoView, but each call first
 * drops that view if its getVideoId no longer equals this number, so a view reused for another
 * video is not driven. Pause and hold positions are tracked locally so they can be reported
 * without asking the view. It also reads and writes the video's comment file, checks whether an
 * audio file has stopped growing, and stores several flags that it only hands back.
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
import java.io.RandomAccessFile;

public class Video {

    private final static boolean log = false;


    private final static String TAG = "LectureNotes";

    public interface OnSeekCompleteListener{
        void onSeekComplete();
    }

    private final Context context;

    /**
     * Directory name relative to external storage; the second constructor prefixes it with a
     * non-empty sub directory, and getBaseName strips that prefix again.
     */
    private final String name;
    private final int number;

    /**
     * Set to null by any playback method that finds the view now shows another video id;
     * setVideoView must then be called again before playback works.
     */
    private VideoView videoView = null;
    private boolean paused = false;
    private boolean temporarilyPaused = false;
    private boolean holding = false;

    /**
     * Milliseconds since the epoch; stays 0 unless the constructor was asked to measure duration.
     */
    private long creationDate = 0;
    private int pausedPosition = 0;
    private int holdingPosition = 0;

    /**
     * Milliseconds; -1 means not measured or the audio file was still empty, and 0 means the
     * measurement failed.
     */
    private int duration = -1;

    /**
     * These stay -1 until read from the frame size file.
     */
    private int width = -1;
    private int height = -1;
    private int frameRate = -1;

    private File directory = null;
    /**
     * Last seen length and the time it last changed, used by isAudioFileNotGrowing; a timestamp of
     * 0 means no file has been chosen yet.
     */
    private long audioFileLength = 0;
    private File audioFileLengthFile = null;
    private long audioFileLengthTimeStamp = 0;

    private boolean open = false;
    private boolean noHandler = false;
    private long handlerCounter = 0;

    private boolean containerFileExists = false;

    /**
     * Stored by playAsSoonAsVideoViewIsSet and only returned by the getters; setVideoView does not
     * act on them.
     */
    private boolean playAsSoonAsVideoViewIsSet = false;
    private int playAsSoonAsVideoViewIsSetTime = 0;
    private boolean playAsSoonAsVideoViewIsSetPaused = false;

    private OnSeekCompleteListener onSeekCompleteListener = null;


    public Video(Context context, String name, int number, boolean measureDuration, boolean measureWidthHeightAndFrameRate) {
        this.context = context;
        this.name = name;
        this.number = number;

        VideoSetup(measureDuration, measureWidthHeightAndFrameRate);
    }


    public Video(Context context, String subDir, String name, int number, boolean measureDuration, boolean measureWidthHeightAndFrameRate) {
        this.context = context;

        if (!subDir.isEmpty()) this.name = subDir + File.separator + name;
        else this.name = name;

        this.number = number;

        VideoSetup(measureDuration, measureWidthHeightAndFrameRate);
    }


    public static boolean getDisableAudioMinder(Context context) {
        boolean disableAudioMinder = false;

        // Only the file's presence counts; its contents are not read.
        File file = ExternalStorage.getFile(context, ".lv", "disable_audio_minder");
        if (file != null && file.exists()) disableAudioMinder = true;

        return disableAudioMinder;
    }


    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }


    /**
     * Relies on VideoSetup having set directory. The duration comes from preparing a MediaPlayer
     * on the audio file. An empty file sets -1, since it may still be written. Any failure sets 0
     * and shows an error. A missing file shows an error and leaves duration unchanged.
     */
    private void measureDuration() {
        File file = new File(directory, Notebook.getVideoAudioFilename(number));

        if (file.exists()) {
            if (file.length() > 0) {
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                }
                catch (IOException e) {
                    Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
                    duration = 0;
                }
                catch (Exception  | Error e) {
                    Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
                    duration = 0;
                }
            }
            else { // file not written yet
                duration = -1;
            }
        }
        else {
            Snack.makeText(context, R.string.general_cannot_determine_duration_toast, Snack.Type.Error).show();
        }
    }


    /**
     * RandomAccessFile.readInt reads 32-bit big-endian ints, here in the order width, height,
     * frame rate, and each is taken as an absolute value. A file shorter than 12 bytes ends in an
     * exception after the earlier ints were already assigned. An empty file resets all three to
     * -1.
     */
    private void measureWidthHeightAndFrameRate() {
        File file = new File(directory, Notebook.getVideoFrameSizeFilename(number));

        if (file.exists()) {
            if (file.length() > 0) {
                try {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                    width = Math.abs(randomAccessFile.readInt());
                    height = Math.abs(randomAccessFile.readInt());
                    frameRate = Math.abs(randomAccessFile.readInt());
                    randomAccessFile.close();
                }
                catch (IOException e) {
                    Snack.makeText(context, R.string.general_cannot_determine_video_parameters_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e) {
                    Snack.makeText(context, R.string.general_cannot_determine_video_parameters_toast, Snack.Type.Error).show();
                }
            }
            else { // file not written yet
                width = -1;
                height = -1;
                frameRate = -1;
            }
        }
        else {
            Snack.makeText(context, R.string.general_cannot_determine_video_parameters_toast, Snack.Type.Error).show();
        }
    }


    public void play() {
        // Every playback method repeats this check, so a view now bound to another video id is
        // never controlled through this object.
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        if (videoView != null) {
            File file = new File(directory, Notebook.getVideoFilesFilename(number));

            // Replay starts from the video file rather than the audio file, and the pause state is
            // reset because playback begins anew.
            videoView.startReplay(file.getAbsolutePath());

            paused = false;
            pausedPosition = 0;
        }

        // Holding is cleared even when no view is attached.
        holding = false;
        holdingPosition = 0;
    }


    public void pause() {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        if (videoView != null) {
            // pauseReplay is called on every call while the local flag toggles. The first call
            // records the current position, e.g. 12000, as pausedPosition, and the next call
            // clears both.
            videoView.pauseReplay();

            if (paused) {
                paused = false;
                pausedPosition = 0;
            }
            else {
                paused = true;
                pausedPosition = videoView.getCurrentReplayPosition();
            }
        }
    }


    /**
     * Calls pause, so the pause state toggles whatever the argument is; the argument only sets
     * temporarilyPaused.
     */
    public void temporarilyPause(boolean temporarilyPause) {
        pause();
        temporarilyPaused = temporarilyPause;
    }


    public boolean isActive() {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        // False whenever no matching view is attached.
        boolean running = false;
        if (videoView != null) running = videoView.isReplayRunning();

        return running;
    }


    public boolean isPaused() {
        return paused;
    }


    public boolean isTemporarilyPaused() {
        return temporarilyPaused;
    }


    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }


    /**
     * Seeks only within [0, duration), e.g. 0..59999 for a duration of 60000. With duration -1 or
     * 0, no seek ever happens.
     */
    public void seekTo(int time) {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        if (videoView != null && time >= 0 && time < duration) {
            // One-shot listener: it clears itself after notifying, so onSeekCompleteListener fires
            // at most once per seekTo.
            videoView.setOnSeekReplayCompleteListener(new VideoView.OnSeekReplayCompleteListener() {

                @Override
                public void onSeekReplayComplete(){
                    if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
                    videoView.setOnSeekReplayCompleteListener(null);    // to remove the listener
                }
            });
            videoView.seekReplay(time);

            // While paused, the stored position follows the seek so getCurrentPosition reports the
            // target at once.
            if (paused) pausedPosition = time;
        }
    }


    public int getCurrentPosition() {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        int currentPosition = 0;

        if (videoView != null) {
            // While paused, the recorded position is returned instead of asking the view; without
            // a matching view the result is 0.
            if (paused) currentPosition = pausedPosition;
            else currentPosition = videoView.getCurrentReplayPosition();
        }

        return currentPosition;
    }


    public void stop() {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        if (videoView != null) videoView.stopReplay();

        // Stopping clears both the hold state and the pause state, even without a view.
        holding = false;
        holdingPosition = 0;

        paused = false;
        pausedPosition = 0;
    }


    public void stopAndHold() {
        if (videoView != null && videoView.getVideoId() != number) {
            videoView=null;
        }

        if (videoView != null) {
            holding = true;
            // The position is read before the replay is stopped and held.
            holdingPosition = videoView.getCurrentReplayPosition();
            videoView.stopAndHoldReplay();
        }
        else {
            holding = false;
            holdingPosition = 0;
        }

        paused = false;
        pausedPosition = 0;
    }


    public boolean isHolding() {
        return holding;
    }


    public int getHoldingPosition() {
        // 0 whenever not holding.
        int holdingPosition = 0;
        if (holding) holdingPosition = this.holdingPosition;
        return holdingPosition;
    }


    /**
     * Starts the timing window now but keeps the last seen length, so the first check of a new
     * file compares it with the previous file's length.
     */
    public void setAudioFileForMinder(File audioFile) {
        audioFileLengthFile = audioFile;
        audioFileLengthTimeStamp = SystemClock.elapsedRealtime();
    }


    /**
     * Returns true only once the file has kept the same length for more than 5000 ms of elapsed
     * time. Each length change restarts the timer: e.g. length 1000 at t and still 1000 at t +
     * 6000 gives true, but 1200 at t + 3000 restarts the window. Without setAudioFileForMinder,
     * the first call watches this video's audio file. A failed length read counts as unchanged,
     * and a missing file gives false.
     */
    public boolean isAudioFileNotGrowing() {
        if (audioFileLengthTimeStamp == 0) {
            audioFileLengthFile = new File(directory, Notebook.getVideoAudioFilename(number));
            audioFileLengthTimeStamp = SystemClock.elapsedRealtime();
        }

        boolean audioFileNotGrowing = false;
        try {
            if (audioFileLengthFile.exists()) {
                long fileLength = audioFileLength;
                try {
                    fileLength = audioFileLengthFile.length();
                } catch (Exception | Error e) {} // do nothing
                if (fileLength != audioFileLength) {
                    audioFileLength = fileLength;
                    audioFileLengthTimeStamp = SystemClock.elapsedRealtime();
                } else if (SystemClock.elapsedRealtime() - audioFileLengthTimeStamp > 5000) {
                    audioFileNotGrowing = true;
                }
            }
        } catch (Exception | Error e) {} // do nothing

        return audioFileNotGrowing;
    }


    /**
     * A null comment deletes the file and still returns true; otherwise the file is overwritten.
     * On a write failure it shows an error and returns false.
     */
    public boolean writeCommentToFile(String comment) {
        boolean success = true;

        File file = new File(directory, Notebook.getVideoCommentFilename(number));

        if (comment != null) {
            try {
                FileWriter fw = new FileWriter(file);
                fw.write(comment);
                fw.close();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                success = false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                success = false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                success = false;
            }
        } else if (file.exists()) file.delete();

        return success;
    }


    /**
     * Lines are joined with "\n" and no trailing newline, so line endings come back normalized. An
     * empty file gives an empty string; a missing or unreadable file gives null.
     */
    public String readCommentFromFile() {
        String comment = null;

        File file = new File(directory, Notebook.getVideoCommentFilename(number));

        if (file.exists()) {
            try {
                StringBuilder builder = new StringBuilder(1000);
                BufferedReader reader = new BufferedReader(new FileReader(file));

                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                    while ((line = reader.readLine()) != null) {
                        builder.append("\n").append(line);
                    }
                }
                reader.close();
                comment = builder.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }

        return comment;
    }


    /**
     * Same reading as the instance method, but finds the file by storage directory name without a
     * Video object; returns null when storage yields no file.
     */
    public static String readCommentFromFile(Context context, String externalStorageDirectory, int number) {
        File file = ExternalStorage.getFile(context, externalStorageDirectory, Notebook.getVideoCommentFilename(number));

        String comment = null;

        if (file != null && file.exists()) {
            try {
                StringBuilder builder = new StringBuilder(1000);
                BufferedReader reader = new BufferedReader(new FileReader(file));

                String line = reader.readLine();
                if (line != null) {
                    builder.append(line);
                    while ((line = reader.readLine()) != null) {
                        builder.append("\n").append(line);
                    }
                }
                reader.close();
                comment = builder.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }

        return comment;
    }


    /**
     * Resets every measured value first, then resolves the directory and measures only what was
     * requested. If the directory cannot be resolved, nothing is measured, so duration and sizes
     * stay -1 and creationDate stays 0.
     */
    private void VideoSetup(boolean measureDuration, boolean measureWidthHeightAndFrameRate) {
        creationDate = 0;

        duration = -1;
        width = -1;
        height = -1;
        frameRate = -1;

        directory = ExternalStorage.getDirectory(context, name);
        if (directory != null) {
            if (measureDuration) {
                File file = new File(directory, Notebook.getVideoAudioFilename(number));
                if (file.exists()) {
                    // Taken from the audio file's modification time, in milliseconds.
                    creationDate = file.lastModified();
                    measureDuration();
                } else {
                    // E.g. 1234567 ms becomes 1234000.
                    creationDate = (System.currentTimeMillis() / 1000L) * 1000L; // creation date set to now, rounded to full seconds
                }
            }

            if (measureWidthHeightAndFrameRate) {
                File videoFrameSizeFile = new File(directory, Notebook.getVideoFrameSizeFilename(number));
                // Measured only when the frame size file exists, so the missing-file message in
                // measureWidthHeightAndFrameRate is not shown from here.
                if (videoFrameSizeFile.exists()) measureWidthHeightAndFrameRate();
            }
        } else directory = new File(""); // storage directory not available
    }


    public String getName() {
        return name; // containing sub directory (if applicable)
    }


    /**
     * E.g. "a/b" gives "b"; a name with no separator is returned whole.
     */
    public String getBaseName() {
        int lastIndexOfSeparator = name.lastIndexOf(File.separator);
        String baseName;

        if (lastIndexOfSeparator == -1) baseName = name;
        else baseName = name.substring(lastIndexOfSeparator + 1); // name without sub directory (if applicable)

        return baseName;
    }


    /**
     * open, noHandler, handlerCounter and containerFileExists are only stored and returned by this
     * class; it takes no action on them.
     */
    public void open(boolean open) {
        this.open = open;
    }


    public boolean isOpen() {
        return open;
    }


    public void noHandler(boolean no) {
        noHandler = no;
    }


    public boolean noHandler() {
        return noHandler;
    }

    /**
     * The counter is only ever incremented; getHandlerCounter exposes its current value.
     */
    public void newHandler() {
        handlerCounter++;
    }


    public long getHandlerCounter() {
        return handlerCounter;
    }


    public boolean containerFileExists() {
        return containerFileExists;
    }


    public void containerFileExists(boolean exists) {
        containerFileExists = exists;
    }


    public int getNumber() {
        return number;
    }


    public long getCreationDate() {
        return creationDate;
    }


    public int getDuration() {
        return duration;
    }


    public int getWidth() {
        return width;
    }


    public int getHeight() {
        return height;
    }


    public int getFrameRate() {
        return frameRate;
    }


    public void playAsSoonAsVideoViewIsSet(boolean playAsSoonAsVideoViewIsSet, int playAsSoonAsVideoViewIsSetTime, boolean playAsSoonAsVideoViewIsSetPaused) {
        this.playAsSoonAsVideoViewIsSet = playAsSoonAsVideoViewIsSet;
        this.playAsSoonAsVideoViewIsSetTime = playAsSoonAsVideoViewIsSetTime;
        this.playAsSoonAsVideoViewIsSetPaused = playAsSoonAsVideoViewIsSetPaused;
    }


    public boolean getPlayAsSoonAsVideoViewIsSet() {
        return playAsSoonAsVideoViewIsSet;
    }


    public int getPlayAsSoonAsVideoViewIsSetTime() {
        return playAsSoonAsVideoViewIsSetTime;
    }


    public boolean getPlayAsSoonAsVideoViewIsSetPaused() {
        return playAsSoonAsVideoViewIsSetPaused;
    }
}
