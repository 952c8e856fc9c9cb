package com.zensarel.itrack.utils;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays one raw sound at a time, once through; stopSound() ends it early. */
public class newMediaUtils {

	private Context mContext;
	private MediaPlayer mPlayer = null;

	public newMediaUtils(Context context) {
		mContext = context;
	}

	public void playSound(int rawId) {
		// Any earlier player is released first, so sounds never overlap and only one MediaPlayer
		// is held.
		stopSound();
		mPlayer = MediaPlayer.create(mContext, rawId); // null when the sound cannot be opened
		if (mPlayer != null)
			mPlayer.start();
	}

	public void stopSound() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
