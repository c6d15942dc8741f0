// Stand-in for the multi-image-selector library's MultiImageSelectorActivity (me.nereo, not served
// by any registry): a picker that lists the image files of one folder, lets the user tick them
// (or take a photo with the camera), and returns the chosen paths.
// Setting read: JVM system property "image.dir" = the folder listed; when unset, the device's
// pictures folder (Environment.DIRECTORY_PICTURES). The folder is not searched recursively.
// Result: RESULT_OK with the paths as a String ArrayList extra EXTRA_RESULT ("select_result"),
// and the first path as the intent's data Uri. In multi mode the result is the whole selection,
// the paths passed in as already selected included unless the user unticked them.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {

    /** Max number of images in multi mode, int. */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** MODE_SINGLE or MODE_MULTI, int. */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** Whether the camera button is offered, boolean. */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** The chosen paths in the result, String ArrayList. */
    public static final String EXTRA_RESULT = "select_result";
    /** Paths shown as already chosen in multi mode, String ArrayList. */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;
    private static final String STATE_CAMERA_FILE = "camera_file";

    private int mMode;
    private int mMaxCount;
    private final List<String> mPaths = new ArrayList<>();
    private ListView mListView;
    private Button mBtnDone;
    private File mCameraFile;

    public static void startSingleSelect(Fragment fragment, int requestCode, boolean showCamera) {
        fragment.startActivityForResult(intent(fragment.getActivity(), MODE_SINGLE, 1, showCamera, null), requestCode);
    }

    public static void startMultiSelect(Activity activity, int requestCode, int maxCount, boolean showCamera,
                                        ArrayList<String> selected) {
        activity.startActivityForResult(intent(activity, MODE_MULTI, maxCount, showCamera, selected), requestCode);
    }

    public static void startMultiSelect(Fragment fragment, int requestCode, int maxCount, boolean showCamera,
                                        ArrayList<String> selected) {
        fragment.startActivityForResult(intent(fragment.getActivity(), MODE_MULTI, maxCount, showCamera, selected), requestCode);
    }

    private static Intent intent(Context context, int mode, int maxCount, boolean showCamera, ArrayList<String> selected) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        if (selected != null) {
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, selected);
        }
        return intent;
    }

    /** The folder whose images are listed: system property image.dir, else the pictures folder. */
    private static File imageDir() {
        String dir = System.getProperty("image.dir");
        if (dir != null && dir.trim().length() > 0) {
            return new File(dir.trim());
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Intent in = getIntent();
        mMode = in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        mMaxCount = Math.max(1, in.getIntExtra(EXTRA_SELECT_COUNT, 9));
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            mCameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
        ArrayList<String> selected = in.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (mMode == MODE_MULTI && selected != null) {
            mPaths.addAll(selected);
        }
        File dir = imageDir();
        // The images come from listing one folder's files, newest first, unlike the library, which
        // finds them through the MediaStore.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                if (f.isFile() && isImage(f.getName()) && !mPaths.contains(f.getAbsolutePath())) {
                    mPaths.add(f.getAbsolutePath());
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (in.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });
            bar.addView(camera);
        }
        if (mMode == MODE_MULTI) {
            mBtnDone = new Button(this);
            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(checkedPaths());
                }
            });
            bar.addView(mBtnDone);
        }
        root.addView(bar);

        // A plain list of file names stands in for the library's grid of image thumbnails.
        mListView = new ListView(this);
        String[] names = new String[mPaths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(mPaths.get(i)).getName();
        }
        mListView.setAdapter(new ArrayAdapter<>(this, mMode == MODE_MULTI
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        if (mMode == MODE_MULTI) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (int i = 0; selected != null && i < selected.size(); i++) {
                mListView.setItemChecked(i, true);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMode == MODE_SINGLE) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(mPaths.get(position));
                    finishWith(one);
                    return;
                }
                if (mListView.isItemChecked(position) && checkedPaths().size() > mMaxCount) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有图片：" + dir.getAbsolutePath());
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);
        mListView.setEmptyView(empty);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
                || n.endsWith(".bmp") || n.endsWith(".webp");
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < mPaths.size(); i++) {
            if (mListView.isItemChecked(i)) {
                result.add(mPaths.get(i));
            }
        }
        return result;
    }

    private void updateDone() {
        if (mBtnDone != null) {
            int n = checkedPaths().size();
            mBtnDone.setText("完成(" + n + "/" + mMaxCount + ")");
            mBtnDone.setEnabled(n > 0);
        }
    }

    private void openCamera() {
        if (mMode == MODE_MULTI && checkedPaths().size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = imageDir();
        dir.mkdirs();
        mCameraFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new IllegalStateException("no camera");
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            mCameraFile = null;
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The new photo is returned at once, added to what is ticked in multi mode.
        if (resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
            ArrayList<String> result = mMode == MODE_MULTI ? checkedPaths() : new ArrayList<String>();
            result.add(mCameraFile.getAbsolutePath());
            finishWith(result);
        } else if (mCameraFile != null && mCameraFile.exists() && mCameraFile.length() == 0) {
            mCameraFile.delete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        if (!paths.isEmpty()) {
            data.setData(Uri.fromFile(new File(paths.get(0))));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
