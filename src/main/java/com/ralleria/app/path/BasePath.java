package com.ralleria.app.path;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.image.MultiImageActivity;
import com.ralleria.app.activity.more.WebViewActivity;
import com.ralleria.app.path.model.DetailPage;
import com.ralleria.app.path.model.InputPage;
import com.ralleria.app.path.model.SimpleBackPage;

import java.util.ArrayList;

/**
 * 界面管理基类
 */
public class BasePath {
	/**
	 * Operate-type codes sent as BUNDLE_KEY_TYPE and BUNDLE_KEY_DISPLAY_OPERATE. The helpers in
	 * this package pass NONE to create a new record and SHOW to edit an existing one.
	 */
	public final static int LISTVIEW_OPERATE_NONE = 0;
	public final static int LISTVIEW_OPERATE_SHOW = 1;
	public final static int LISTVIEW_OPERATE_RESULT = 2;

	/**
	 * 显示webView
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param url
	 *            链接地址
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showWebViewActivity(Activity context, String title, String url, int[] startingLocation) {
		// WebViewActivity takes the title and URL as top-level extras. It is not one of the
		// page-enum screens, so nothing is wrapped in BUNDLE_KEY_ARGS.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("BUNDLE_KEY_TITLE", title);
		intent.putExtra("BUNDLE_KEY_URL", url);
		// The reveal origin is optional. When it is null, the extra is left out, and the receiving
		// screen must cope with its absence.
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		context.startActivity(intent);
		// Zero for both resources removes the system enter and exit animation. It must follow
		// startActivity directly to apply to this transition.
		context.overridePendingTransition(0, 0);
	}

	/**
	 * 显示图片界面
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            图片地址
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showImage(Activity context, String url, int[] startingLocation) {
		// Opens the same IMAGE page as the Context overload below. This version can also pass a
		// reveal origin, and it turns off the default transition.
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_URL", url);
		showSimpleBack(context, SimpleBackPage.IMAGE, args, startingLocation);
	}

	/**
	 * 显示图片界面
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            图片地址
	 */
	public static void showImage(Context context, String url) {
		// This version works from any Context. It cannot pass a reveal origin or turn off the
		// transition animation.
		Bundle args = new Bundle();
		args.putString("BUNDLE_KEY_URL", url);
		showSimpleBack(context, SimpleBackPage.IMAGE, args);
	}

	/**
	 * 显示多个图片界面
	 * 
	 * @param context
	 *            上下文
	 * @param paths
	 *            集合
	 * @param index
	 *            位置
	 */
	public static void showMultiImage(Context context, ArrayList<String> paths, int index) {
		// Any exception from building or starting the intent is printed and swallowed. The caller
		// gets no sign that the viewer did not open.
		try {
			Intent intent = new Intent(context, MultiImageActivity.class);
			intent.putExtra("BUNDLE_KEY_PATHS", paths);
			intent.putExtra("BUNDLE_KEY_CURRENT", index);
			// Opens the viewer read-only. The for-result variant sets this to true so the list can
			// be changed.
			intent.putExtra("BUNDLE_KEY_EDITABLE", false);
			context.startActivity(intent);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 显示多个图片界面
	 * 
	 * @param fragment
	 *            碎片
	 * @param requestCode
	 *            请求码
	 * @param paths
	 *            集合
	 * @param index
	 *            位置
	 */
	public static void showMultiImageForResult(Fragment fragment, int requestCode, ArrayList<String> paths, int index) {
		try {
			// getActivity() is null while the fragment is detached. Any exception raised here ends
			// in the catch below.
			Intent intent = new Intent(fragment.getActivity(), MultiImageActivity.class);
			intent.putExtra("BUNDLE_KEY_PATHS", paths);
			intent.putExtra("BUNDLE_KEY_CURRENT", index);
			// Editable mode lets the viewer return a changed list to this fragment's
			// onActivityResult under requestCode.
			intent.putExtra("BUNDLE_KEY_EDITABLE", true);
			fragment.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 显示多图上传界面
	 * 
	 * @param context
	 *            上下文
	 * @param targetType
	 *            上传图片的目标类型
	 * @param targetId
	 *            上传图片的目标id
	 * @param paths
	 *            已有的图片路径列表
	 * @param isShowNext
	 *            是否显示下一步按钮
	 * */
	public static void showMultiImageUpload(Context context, int targetType, String targetId, ArrayList<String> paths, boolean isShowNext) {
		Bundle args = new Bundle();
		args.putInt("BUNDLE_KEY_TARGETTYPE", targetType);
		args.putString("BUNDLE_KEY_TARGETID", targetId);
		args.putBoolean("BUNDLE_KEY_SHOWNEXT", isShowNext);
		// The path list travels inside BUNDLE_KEY_ARGS with the other values. A null list is
		// stored as null.
		args.putStringArrayList("BUNDLE_KEY_PATHS", paths);
		showSimpleBack(context, SimpleBackPage.MULTI_IMAGE_UPLOAD, args);
	}

	/**
	 * 显示录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param operateType
	 *            操作类型
	 */
	public static void showInput(Activity context, InputPage page, int operateType) {
		// Null args means the intent carries no BUNDLE_KEY_ARGS extra at all.
		showInput(context, page, operateType, null);
	}

	/**
	 * 显示录入界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param operateType
	 *            操作类型
	 * @param args
	 *            列表数据
	 */
	public static void showInput(Activity context, InputPage page, int operateType, Bundle args) {
		Intent intent = new Intent(context, InputActivity.class);
		// The enum is sent as its getValue() result, and the input activity chooses its page from
		// that value.
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		// The operate type sits at the top level. Callers in this package also put it inside args,
		// so the two copies must stay in step.
		intent.putExtra("BUNDLE_KEY_TYPE", operateType);
		context.startActivity(intent);
	}

	/**
	 * 显示单个实体查看或编辑界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 */
	public static void showDetail(Activity context, DetailPage page) {
		// Every showDetail overload ends in the four-argument version. A null args or
		// startingLocation there only drops the matching extra.
		showDetail(context, page, null, null);
	}

	/**
	 * 显示单个实体查看或编辑界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 */
	public static void showDetail(Activity context, DetailPage page, Bundle args) {
		showDetail(context, page, args, null);
	}

	/**
	 * 显示单个实体查看或编辑界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showDetail(Activity context, DetailPage page, int[] startingLocation) {
		showDetail(context, page, null, startingLocation);
	}

	/**
	 * 显示单个实体查看或编辑界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showDetail(Activity context, DetailPage page, Bundle args, int[] startingLocation) {
		Intent intent = new Intent(context, DetailActivity.class);
		// DetailActivity chooses which page to show from this value. Any new DetailPage constant
		// needs a matching case on the receiving side.
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param fragment
	 *            碎片
	 * @param requestCode
	 *            请求码
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 */
	public static void showSimpleBackForResult(Fragment fragment, int requestCode, SimpleBackPage page, Bundle args) {
		showSimpleBackForResult(fragment, requestCode, page, args, null);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param fragment
	 *            碎片
	 * @param requestCode
	 *            请求码
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showSimpleBackForResult(Fragment fragment, int requestCode, SimpleBackPage page, Bundle args, int[] startingLocation) {
		Intent intent = new Intent(fragment.getActivity(), SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		fragment.startActivityForResult(intent, requestCode);
		// A fragment has no overridePendingTransition, so the host activity turns off the
		// animation. This needs getActivity() to be non-null.
		fragment.getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            请求码
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 */
	public static void showSimpleBackForResult(Activity context, int requestCode, SimpleBackPage page, Bundle args) {
		showSimpleBackForResult(context, requestCode, page, args, null);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            请求码
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showSimpleBackForResult(Activity context, int requestCode, SimpleBackPage page, Bundle args, int[] startingLocation) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		// The result returns to this activity's onActivityResult with requestCode, not to a
		// fragment.
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showSimpleBack(Activity context, SimpleBackPage page, int[] startingLocation) {
		showSimpleBack(context, page, null, startingLocation);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 * @param startingLocation
	 *            跳转界面起始位置
	 */
	public static void showSimpleBack(Activity context, SimpleBackPage page, Bundle args, int[] startingLocation) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		if (startingLocation != null) {
			intent.putExtra("BUNDLE_REVEAL_START_LOCATION", startingLocation);
		}
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 */
	public static void showSimpleBack(Context context, SimpleBackPage page) {
		// Through a plain Context no reveal origin can be passed, and the default activity
		// transition is kept.
		showSimpleBack(context, page, null);
	}

	/**
	 * 显示通用界面
	 * 
	 * @param context
	 *            上下文
	 * @param page
	 *            数据类型
	 * @param args
	 *            列表数据
	 */
	public static void showSimpleBack(Context context, SimpleBackPage page, Bundle args) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		if (args != null) {
			intent.putExtra("BUNDLE_KEY_ARGS", args);
		}
		// There is no overridePendingTransition here, because that method exists only on Activity.
		context.startActivity(intent);
	}
}
