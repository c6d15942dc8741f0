/*
 * Downloads a URL to a file under savePath on external storage and reports each stage to a
 * Handler. It streams the response into a temp file named from the current time, sends DOWN_UPDATE
 * messages carrying percent progress, then renames the temp file to the final name and sends
 * DOWN_OVER or DOWN_ERROR. If the final file already exists nothing is fetched and the value 3
 * (DOWN_OVER) is sent; if storage is not mounted, DOWN_NOSDCARD is sent. run() does blocking
 * network and file I/O.
 */
package com.ralleria.app.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于具体文件下载的线程
 */
public class DownLoadRunnable implements Runnable {

    // 下载出错位置
    public static final int DOWN_ERROR = 0;
    // 无SDCARD
    public static final int DOWN_NOSDCARD = 1;
    // 下载更新
    public static final int DOWN_UPDATE = 2;
    // 下载完成
    public static final int DOWN_OVER = 3;

    // 下载的地址
    private String fileUrl;
    // 文件名
    private String fileName;
    // 保存路径
    private String savePath;

    /**
     * Receives every status message; arg1 carries the percent only for DOWN_UPDATE.
     */
    private Handler mHandler;

    public DownLoadRunnable(String mFileUrl, String mFileName, String mSavePath, Handler mHandler) {
        this.fileUrl = mFileUrl;
        this.fileName = mFileName;
        this.savePath = mSavePath;
        this.mHandler = mHandler;
    }

    public void run() {
        FileOutputStream mFos = null;
        InputStream mIs = null;
        HttpURLConnection conn = null;
        File mFile = null;
        try {
            // 判断SD卡是否挂载
            String storageState = Environment.getExternalStorageState();
            String filePath = null;
            String tmpFilePath = null;
            // The current millisecond time plus ".tmp" keeps a partial download off the final name
            // until the rename.
            String tmpFileName = System.currentTimeMillis() + ".tmp";
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                File mFileDir = new File(savePath);
                if (!mFileDir.exists()) {
                    mFileDir.mkdirs();
                }
                // Paths are plain string concatenation, so savePath needs a trailing separator for
                // the files to land inside the directory created above.
                filePath = savePath + fileName;
                tmpFilePath = savePath + tmpFileName;
            }
            // filePath stays null when storage is not mounted, which routes to DOWN_NOSDCARD.
            if (filePath != null && filePath != "") {
                // 如果文件不存在,则从网络上下载
                File file = new File(filePath);
                System.out.println(filePath);
                if (!file.exists()) {
                    System.out.println("不存在文件");
                    // 下载函数
                    System.out.println(tmpFilePath);
                    mFile = new File(tmpFilePath);
                    mFos = new FileOutputStream(mFile);

                    URL myURL = new URL(fileUrl);
                    conn = (HttpURLConnection) myURL.openConnection();
                    conn.connect();
                    int mLength = conn.getContentLength();
                    mIs = conn.getInputStream();
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = mIs.read(buf);
                        if (numread > 0) {
                            count += numread;
                        }
                        // 实际下载进度
                        int mFileProgress = (int) (((float) count / mLength) * 100);
                        // 更新进度
                        Message mDownProgressMsg = new Message();
                        mDownProgressMsg.what = DOWN_UPDATE;
                        mDownProgressMsg.arg1 = mFileProgress;
                        // Progress is count / length * 100, truncated; e.g. 512 of 2048 bytes
                        // gives 25. Messages go out only when the server gave a positive length,
                        // since getContentLength returns -1 when the length is unknown.
                        if (mLength > 0) {
                            mHandler.sendMessage(mDownProgressMsg);
                        }
                        // read returns -1 at end of stream; by then the final progress message has
                        // already been sent, and the temp file is renamed to the final name.
                        if (numread <= 0) {
                            // 表示下载完成,临时文件变成正式文件
                            if (mFile.renameTo(file)) {
                                mHandler.sendEmptyMessage(DOWN_OVER);
                            } else {
                                mHandler.sendEmptyMessage(DOWN_ERROR);
                            }
                            break;
                        }
                        mFos.write(buf, 0, numread);
                    } while (true);
                    mFos.close();
                    mIs.close();
                } else {
                    System.out.println("已存在文件");
                    mHandler.sendEmptyMessage(3);
                }
            } else {
                mHandler.sendEmptyMessage(DOWN_NOSDCARD);
            }
        } catch (Exception e) {
            // Any failure, whether a bad URL, a network error or a file error, is reported as
            // DOWN_ERROR.
            mHandler.sendEmptyMessage(DOWN_ERROR);
        } finally {
            closeQuietly(mFos);
            closeQuietly(mIs);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp path no longer exists, so this removes only a
            // partial file left by an error or a failed rename.
            if (mFile != null && mFile.exists()) {
                mFile.delete();
            }
        }
    }

    /**
     * Swallows close errors so that finally can still release the remaining resources.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
