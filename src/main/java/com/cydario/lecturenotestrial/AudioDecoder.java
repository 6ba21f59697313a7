/*
 * Plays an audio file through a MediaPlayer fed from the descriptor of the RandomAccessFile given
 * at construction. start creates and starts the player, while stop releases and clears it, also
 * when playback completes; isRunning reports whether a player exists. pause, seekTo and
 * getDuration act on that player, with failures turned into false or -1.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.RandomAccessFile;

@SuppressWarnings("WeakerAccess")
public class AudioDecoder {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final RandomAccessFile audioRandomAccessFile;
	private MediaPlayer mediaPlayer = null;

	@SuppressWarnings("UnusedDeclaration")
	public AudioDecoder(RandomAccessFile raf) {
		this.audioRandomAccessFile = raf;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static int getSkipDecoders(Context context) {
		int skip = 0;
		File f = ExternalStorage.getFile(context, "", "audio_skip_decoder");
		if ((f != null) && f.exists())  skip = 1;
		return skip;
	}

	public boolean start() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioRandomAccessFile.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			return true;
		} catch (Exception e1) {
		} catch (Error e2) {
		}
		// Any failure in setup or start releases the player and leaves isRunning false.
		mediaPlayer.release();
		mediaPlayer = null;
		return false;
	}

	/**
	 * Without a running player a temporary one is prepared just to read the duration in
	 * milliseconds; -1 means it could not be read.
	 */
	public int getDuration() {
		int d;
		if (mediaPlayer == null) {
			// temporary player, only to read the duration
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(audioRandomAccessFile.getFD());
				player.prepare();
				d = player.getDuration();
				player.release();
				return d;
			} catch (Exception e1) {
			} catch (Error e2) {
			}
		} else {
			try {
				d = mediaPlayer.getDuration();
				return d;
			} catch (Exception e1) {
			} catch (Error e2) {
			}
		}
		return -1;
	}

	/**
	 * Pauses on true and resumes on false; returns false with no player or when the call throws.
	 */
	public boolean pause(boolean pause) {
		if (mediaPlayer != null) {
			try {
				if (pause) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
				return true;
			} catch (Exception e1) {
			} catch (Error e2) {
			}
		}
		return false;
	}

	public boolean seekTo(int msec) {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.seekTo(msec);
				return true;
			} catch (Exception e1) {
			} catch (Error e2) {
			}
		}
		return false;
	}

	public boolean stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e1) {
			} catch (Error e2) {
			}
			mediaPlayer = null;
		}
		return false;
	}

	public boolean isRunning() {
		return(mediaPlayer != null);
	}
}
