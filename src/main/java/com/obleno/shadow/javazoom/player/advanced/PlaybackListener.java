package com.obleno.shadow.javazoom.player.advanced;

/**
 * Both callbacks are empty, so subclasses override only the events they need.
 */
public abstract class PlaybackListener {
	public void playbackStarted(PlaybackEvent evt) {
	}

	public void playbackFinished(PlaybackEvent evt) {
	}
}
