/*
 * Writes Serializable objects to app-private files with Java serialization and reads them back,
 * returning null whenever a read fails. Whether a file counts as cached depends on its age, taken
 * from its last-modified time, compared against a window. The window is zero for the plain cache,
 * five minutes for active data and six hours for dictionary data. The isRead helpers add a full
 * deserialization to that age check, so true means the file is both young enough and readable.
 */
package com.ralleria.app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 缓存管理器
 */
public class CacheManager {

    /**
     * 缓存时间 *
     */
    private final static int CACHE_TIME = 0;

    /**
     * 数据字典缓存时间 *
     */
    private final static int CACHE_TIME_DICT = 60 * 60 * 6 * 1000;


    /**
     * 活跃数据缓存时间 *
     */
    private final static int CACHE_TIME_ACTIVE = 60 * 5 * 1000;


    /**
     * 保存对象
     *
     * @param ser
     *            要保存的对象
     * @param file
     *            保存的文件名
     * @return true 保存成功 false 保存失败
     */
    public static boolean saveObject(Context context, Serializable ser,
                                     String file) {
        // Both streams start as null so the finally block can close whatever was opened. Closing a
        // null stream throws, and the empty catch swallows it.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
            // previous object.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The object stream is closed before the file stream it wraps.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读取对象
     *
     * @param file
     *            缓存文件名
     * @return 读取到的对象，失败返回 null
     */
    public static Serializable readObject(Context context, String file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // A missing file raises FileNotFoundException, which is ignored and ends in the null
            // return below.
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                // Only InvalidClassException, such as a serialVersionUID mismatch, deletes the
                // file. Other failures keep it and still return null.
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean isReadDataCache(Context context, String cachefile) {
        // Because of short-circuiting, deserialization runs only when the file exists and passes
        // the age check.
        return isExistDataCache(context, cachefile)
                && readObject(context, cachefile) != null;
    }

    public static boolean isReadDictDataCache(Context context, String cachefile) {
        return isExistDictDataCache(context, cachefile)
                && readObject(context, cachefile) != null;
    }

    public static boolean isReadActiveDataCache(Context context, String cachefile) {
        return isExistActiveDataCache(context, cachefile)
                && readObject(context, cachefile) != null;
    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public static boolean isExistDataCache(Context context, String cachefile) {
        return isExistDataCache(context, cachefile, CACHE_TIME);
    }


    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public static boolean isExistDictDataCache(Context context, String cachefile) {
        return isExistDataCache(context, cachefile, CACHE_TIME_DICT);
    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public static boolean isExistActiveDataCache(Context context, String cachefile) {
        return isExistDataCache(context, cachefile, CACHE_TIME_ACTIVE);
    }

    /**
     * 判断缓存是否存在
     *
     * @param context
     * @param cachefile
     * @return
     */
    public static boolean isExistDataCache(Context context, String cachefile, int timeFailureTime) {
        boolean exist = false;
        // A null context reports no cache instead of failing.
        if (context == null)
            return false;
        File data = context.getFileStreamPath(cachefile);
        // The age in milliseconds must not exceed the window. With the 300000 ms active window, a
        // file written 240000 ms ago passes and one written 360000 ms ago does not. With the zero
        // window, only an age of zero or less passes.
        if (data.exists() && (System.currentTimeMillis() - data.lastModified()) <= timeFailureTime)
            exist = true;
        return exist;
    }
}
