package com.ralleria.app.activity.more.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.selvivio.customwidget.tableview.TableView_2;
import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.base.v3.BaseFragment;
import com.ralleria.app.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 设置: whether to look for a new version at start-up, and clearing the cached data (the list and
 * detail caches CacheManager keeps in the files folder, and the image cache in the cache folder).
 */
public class SettingFragment extends BaseFragment {

    private static final String SETTING_SCREEN = "SettingScreen";

    /** Property read by AppContext.isCheckUp(); anything but "false" means on. */
    private static final String PROP_CHECKUP = "perf_checkup";

    /** First bytes of every file CacheManager writes with an ObjectOutputStream. */
    private static final int SERIAL_MAGIC = 0xACED;

    private TableView_2 mTableCheckUp;
    private TableView_2 mTableClearCache;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_setting, container, false);
        mTableCheckUp = (TableView_2) view.findViewById(R.id.setting_table_checkup);
        mTableClearCache = (TableView_2) view.findViewById(R.id.setting_table_clear_cache);

        // The row itself toggles the switch; the switch stores the choice.
        mTableCheckUp.getTableToggleButton().setChecked(AppContext.instance().isCheckUp());
        mTableCheckUp.getTableToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppContext.instance().setProperty(PROP_CHECKUP, String.valueOf(isChecked));
            }
        });

        mTableClearCache.setOnClickListener(this);
        showCacheSize();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_table_clear_cache) {
            UIHelper.showSureDialog(getActivity(), 0, R.string.setting_clear_cache_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearCache(getActivity());
                    showCacheSize();
                    AppContext.showToastShort(R.string.setting_clear_cache_done);
                }
            });
        }
    }

    private void showCacheSize() {
        Context context = getActivity();
        long size = cacheDirSize(context.getCacheDir());
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (isDataCache(file)) {
                    size += file.length();
                }
            }
        }
        mTableClearCache.showRightText(formatSize(size));
    }

    private static void clearCache(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (isDataCache(file)) {
                    file.delete();
                }
            }
        }
        deleteChildren(context.getCacheDir());
    }

    /** Only serialized objects are cache; other files in the folder are left alone. */
    private static boolean isDataCache(File file) {
        if (!file.isFile() || file.length() < 2) {
            return false;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return in.readUnsignedShort() == SERIAL_MAGIC;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    private static long cacheDirSize(File dir) {
        long size = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? cacheDirSize(file) : file.length();
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteChildren(file);
                }
                file.delete();
            }
        }
    }

    /** 0 gives "0KB", 2048 gives "2KB", 3 MB gives "3.0MB". */
    private static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format("%.1fMB", bytes / 1024f / 1024f);
        }
        return (bytes / 1024) + "KB";
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SETTING_SCREEN);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SETTING_SCREEN);
        MobclickAgent.onPause(getActivity());
    }
}
