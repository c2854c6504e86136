/*
 * Plays a sound on a worker thread while callers read its status at once. play and stop set the
 * status they expect and append a command under the queue's lock; one worker thread, started on
 * demand, carries out the commands in order and ends when it finds the queue empty. That same lock
 * guards the status, the current MediaPlayer and the latest command. A player's outcome (started,
 * error, completed) changes the status only while its command is still the latest and its player
 * still current, so a stale callback never overwrites a newer play or stop.
 */
package com.zenmenix.caixinimage.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedList;

/**
 * Plays one sound URI with MediaPlayer on a worker thread (a command queue, like
 * android.media.AsyncPlayer) and reports where it is: see the STATUS_ codes.
 */
public class StatusAsyncPlayer {

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PREPARING = 1;
	public static final int STATUS_PLAYING = 2;
	/** the clip ended */
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_ERROR = 4;

	private static final int PLAY = 1;
	private static final int STOP = 2;

	private static final class Command {
		int code;
		Context context;
		Uri uri;
		boolean looping;
		int stream;
	}

	private final String mTag;
	private final LinkedList<Command> mCmdQueue = new LinkedList<Command>();
	private Thread mThread;
	/** the last command asked for; only its outcome may change the status */
	private Command mLatest;
	private MediaPlayer mPlayer;
	private int mStatus = STATUS_IDLE;

	public StatusAsyncPlayer(String tag) {
		mTag = tag == null ? "StatusAsyncPlayer" : tag;
	}

	/**
	 * Starts playing uri, replacing whatever this player was playing.
	 */
	public void play(Context context, Uri uri, boolean looping, int stream) {
		Command cmd = new Command();
		cmd.code = PLAY;
		cmd.context = context;
		cmd.uri = uri;
		cmd.looping = looping;
		cmd.stream = stream;
		synchronized (mCmdQueue) {
			// Set before the worker runs, so isPlaying is already true when play returns.
			mStatus = STATUS_PREPARING;
			enqueueLocked(cmd);
		}
	}

	/**
	 * Stops playing and releases the MediaPlayer.
	 */
	public void stop() {
		Command cmd = new Command();
		cmd.code = STOP;
		synchronized (mCmdQueue) {
			mStatus = STATUS_IDLE;
			enqueueLocked(cmd);
		}
	}

	/** true while the clip is being prepared or played */
	public boolean isPlaying() {
		synchronized (mCmdQueue) {
			return mStatus == STATUS_PREPARING || mStatus == STATUS_PLAYING;
		}
	}

	public int getStatus() {
		synchronized (mCmdQueue) {
			return mStatus;
		}
	}

	private void enqueueLocked(Command cmd) {
		// From here on, earlier commands' listeners and success paths leave mStatus alone.
		mLatest = cmd;
		mCmdQueue.add(cmd);
		// runQueue clears mThread under this same lock only after finding the queue empty, so a
		// command added here is either picked up by the running loop or starts a new thread.
		if (mThread == null) {
			mThread = new Thread(mTag) {
				@Override
				public void run() {
					runQueue();
				}
			};
			mThread.start();
		}
	}

	private void runQueue() {
		while (true) {
			Command cmd;
			synchronized (mCmdQueue) {
				// Never empty here: the loop only continues after seeing a command left under the
				// lock.
				cmd = mCmdQueue.removeFirst();
			}
			if (cmd.code == PLAY) {
				startSound(cmd);
			} else {
				releasePlayer();
			}
			synchronized (mCmdQueue) {
				if (mCmdQueue.isEmpty()) {
					mThread = null;
					return;
				}
			}
		}
	}

	private void startSound(final Command cmd) {
		// Releasing first means at most one MediaPlayer is held at a time.
		releasePlayer();
		MediaPlayer player = new MediaPlayer();
		synchronized (mCmdQueue) {
			mPlayer = player;
		}
		try {
			player.setAudioStreamType(cmd.stream);
			player.setDataSource(cmd.context, cmd.uri);
			player.setLooping(cmd.looping);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setStatusIfCurrent(cmd, mp, STATUS_COMPLETED);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.w(mTag, "error " + what + "/" + extra + " playing " + cmd.uri);
					setStatusIfCurrent(cmd, mp, STATUS_ERROR);
					// Returning true marks the error as handled, so no completion callback follows
					// it.
					return true;
				}
			});
			// prepare blocks this worker; later commands wait in the queue meanwhile.
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.w(mTag, "error loading sound for " + cmd.uri, e);
			synchronized (mCmdQueue) {
				if (mPlayer == player) {
					mPlayer = null;
				}
				if (mLatest == cmd) {
					mStatus = STATUS_ERROR;
				}
			}
			player.release();
			return;
		}
		synchronized (mCmdQueue) {
			// Only PREPARING advances; a stop, a newer play or an outcome already recorded stays.
			if (mLatest == cmd && mStatus == STATUS_PREPARING) {
				mStatus = STATUS_PLAYING;
			}
		}
	}

	private void setStatusIfCurrent(Command cmd, MediaPlayer mp, int status) {
		synchronized (mCmdQueue) {
			if (mLatest == cmd && mPlayer == mp) {
				mStatus = status;
			}
		}
	}

	private void releasePlayer() {
		MediaPlayer player;
		synchronized (mCmdQueue) {
			// Taken and cleared under the lock, released outside it, so callbacks checking mPlayer
			// see null.
			player = mPlayer;
			mPlayer = null;
		}
		if (player != null) {
			player.release();
		}
	}
}
