package com.ralleria.app.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音 (AMR through MediaRecorder). A recorder that cannot start is dropped quietly: stop() and
 * getAmplitude() then do nothing.
 */
public class AudioRecordUtils {

	private MediaRecorder recorder;
	private FileOutputStream out;

	/**
	 * 开始录音 into new File(savePath, fileName); the folder is made when missing. The file is opened
	 * here and handed to the recorder, so it exists as soon as recording starts.
	 */
	public void start(String savePath, String fileName) {
		stop();
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		try {
			out = new FileOutputStream(new File(dir, fileName));
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(out.getFD());
			r.prepare();
			r.start();
			recorder = r;
		} catch (Exception e) {
			e.printStackTrace();
			r.release();
			close();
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
		close();
	}

	private void close() {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			out = null;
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
