/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Prepares the renderers on a thread of its own, then has them work while it plays.
 */
final class ExoPlayerImpl implements ExoPlayer {
	private final Handler eventHandler;
	private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
	private volatile boolean playWhenReady;
	private int playbackState = STATE_IDLE;
	private Thread playbackThread;
	private TrackRenderer[] renderers;

	ExoPlayerImpl() {
		Looper looper = Looper.myLooper();
		eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void prepare(final TrackRenderer... renderers) {
		stop();
		this.renderers = renderers;
		setPlaybackState(STATE_PREPARING);
		playbackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doPlayback(renderers);
			}
		}, "ExoPlayerImplInternal");
		playbackThread.start();
	}

	private void doPlayback(TrackRenderer[] renderers) {
		Thread thread = Thread.currentThread();
		try {
			for (TrackRenderer renderer : renderers) {
				renderer.prepare();
			}
			post(thread, STATE_READY, null);
			while (true) {
				synchronized (this) {
					while (!playWhenReady) {
						wait();
					}
				}
				for (TrackRenderer renderer : renderers) {
					if (!renderer.doSomeWork()) {
						post(thread, STATE_ENDED, null);
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			// Stopped.
		} catch (Exception e) {
			post(thread, STATE_IDLE, new ExoPlaybackException(e));
		} finally {
			for (TrackRenderer renderer : renderers) {
				renderer.release();
			}
		}
	}

	/**
	 * Reports a state of the playback thread's, unless the player was stopped since.
	 */
	private void post(final Thread thread, final int state, final ExoPlaybackException error) {
		eventHandler.post(new Runnable() {
			@Override
			public void run() {
				if (thread != playbackThread) {
					return;
				}
				if (error != null) {
					for (Listener listener : listeners) {
						listener.onPlayerError(error);
					}
				}
				setPlaybackState(state);
			}
		});
	}

	private void setPlaybackState(int state) {
		if (playbackState != state) {
			playbackState = state;
			for (Listener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, state);
			}
		}
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady != playWhenReady) {
			synchronized (this) {
				this.playWhenReady = playWhenReady;
				notifyAll();
			}
			for (Listener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, playbackState);
			}
		}
	}

	@Override
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	/**
	 * Ends the playback thread and closes the renderers' sources at once.
	 */
	@Override
	public void stop() {
		Thread thread = playbackThread;
		if (thread != null) {
			playbackThread = null;
			thread.interrupt();
			for (TrackRenderer renderer : renderers) {
				renderer.release();
			}
		}
		setPlaybackState(STATE_IDLE);
	}

	/**
	 * Stops, and drops the events that are not delivered yet.
	 */
	@Override
	public void release() {
		stop();
		eventHandler.removeCallbacksAndMessages(null);
	}
}
