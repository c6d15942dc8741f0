package com.ralleria.app.utils;

import android.media.MediaPlayer;
import android.widget.TextView;

/**
 * 语音播放 (MediaPlayer over a url or a file path). The listener hears starPlay when sound
 * starts and stopPlay when it ends, is stopped, or cannot be played.
 */
public class AudioPlayerUtils {

	public interface OnPlayListener {
		void stopPlay();

		void starPlay();
	}

	private MediaPlayer player;
	private OnPlayListener onPlayListener;

	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	public boolean isPlaying() {
		return player != null;
	}

	/**
	 * 开始播放; once the clip is ready its length in seconds is shown in audioTime.
	 */
	public void startPlay(String path, final TextView audioTime) {
		stopPlay();
		final MediaPlayer p = new MediaPlayer();
		player = p;
		try {
			p.setDataSource(path);
			p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (player != mp)
						return;
					if (audioTime != null && mp.getDuration() > 0)
						audioTime.setText(Math.round(mp.getDuration() / 1000f) + "\"");
					mp.start();
					if (onPlayListener != null)
						onPlayListener.starPlay();
				}
			});
			p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (player == mp)
						stopPlay();
				}
			});
			p.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (player == mp)
						stopPlay();
					return true;
				}
			});
			p.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	/** 停止播放 */
	public void stopPlay() {
		if (player != null) {
			MediaPlayer p = player;
			player = null;
			try {
				p.stop();
			} catch (Exception e) {
				// not started yet
			}
			p.release();
			if (onPlayListener != null)
				onPlayListener.stopPlay();
		}
	}
}
