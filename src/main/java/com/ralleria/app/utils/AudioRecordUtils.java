package com.ralleria.app.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音 (AMR through MediaRecorder). A recorder that cannot start is dropped quietly: stop() and
 * getAmplitude() then do nothing.
 */
public class AudioRecordUtils {

	private MediaRecorder recorder;

	/**
	 * 开始录音 into new File(savePath, fileName); the folder is made when missing.
	 */
	public void start(String savePath, String fileName) {
		stop();
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(new File(dir, fileName).getAbsolutePath());
			r.prepare();
			r.start();
			recorder = r;
		} catch (Exception e) {
			e.printStackTrace();
			r.release();
		}
	}

	/** 停止录音 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// stop() right after start() has no data to write
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	/** 当前音量 (0 when not recording) */
	public double getAmplitude() {
		if (recorder == null)
			return 0;
		try {
			return recorder.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}
}
