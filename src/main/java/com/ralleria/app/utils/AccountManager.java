/*
 * Shows one-off account expiry reminders for the cached user and remembers the last reminder stage
 * in a stored property. checkAccountExpire compares the user's expiry date with today and picks a
 * stage. It shows a NoticeAlertDialog through showAlertDialog unless the stored stage says that
 * reminder was already shown, then records the new stage with setExpireLevel. getExpireLevel and
 * setExpireLevel share the "perf_voice" property and store each stage as its number.
 */
package com.ralleria.app.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.view.NoticeAlertDialog;
import com.ralleria.app.model.entity.User;

import java.util.Date;

public class AccountManager {

	private final static String SP_PERF_VOICE = "perf_voice";

	/**
	 * Each stage number equals the constant's declaration position, which getExpireLevel relies on
	 * to map a stored number back through values().
	 */
	public enum ExpireLevel {
		none(0),
		level_3(1),
		level_7(2),
		level_30(3);

		private final int num;

		private ExpireLevel(int level) {
			this.num = level;
		}
	}

	private static AccountManager accountManager;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static AccountManager getAccountManager() {
		if (accountManager == null) {
			accountManager = new AccountManager();
		}
		return accountManager;
	}

	public void checkAccountExpire(Context context) {
		// Does nothing unless the user is in the memory cache, getIfBestselling() returns 0 and an
		// expiry date is set.
		if (AppContext.instance().hasMemCache("temp_user_my")) {
			User user = (User) AppContext.instance().getMemCache("temp_user_my");
			if (user.getIfBestselling() == 0 && StringUtils.isNotEmpty(user.getExpireDate())) {
				Date today = DateUtil.getFirstHourOfDate(new Date());
				Date expire = DateUtil.stringToDate(user.getExpireDate(), "yyyy-MM-dd");
				long diffDays = DateUtil.DateDiff(expire, today);
				ExpireLevel level = getExpireLevel();
				// Example: at 30 days with level_30 stored, the dialog shows and level_7 is
				// stored, so a second check that day stays silent.
				if (diffDays == 30) {
					if (!ExpireLevel.level_7.equals(level)) {
						showAlertDialog(context, "您的帐号即将在" + diffDays + "天后到期，请与您的管理员联系！");
					}
					setExpireLevel(ExpireLevel.level_7);
				} else if (diffDays == 7) {
					if (!ExpireLevel.level_3.equals(level)) {
						showAlertDialog(context, "您的帐号即将在" + diffDays + "天后到期，请与您的管理员联系！");
					}
					setExpireLevel(ExpireLevel.level_3);
				} else if (diffDays <= 3) {
					if (!ExpireLevel.none.equals(level)) {
						showAlertDialog(context, true, "您的帐号即将在" + diffDays + "天后到期，请与您的管理员联系！");
					}
				} else {
					if (!ExpireLevel.level_30.equals(level)) {
						setExpireLevel(ExpireLevel.level_30);
					}
				}
			}
		}
	}

	public void showAlertDialog(Context context, String content) {
		showAlertDialog(context, false, content);
	}

	public void showAlertDialog(Context context, boolean showHaveRead, String content) {
		final NoticeAlertDialog dialog = new NoticeAlertDialog(context, content, showHaveRead);
		dialog.setCancelable(true);
		dialog.setTitle(R.string.notice);
		if (showHaveRead) {
			dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog1, int which) {
					// Only a ticked have-read box stores none and silences the final reminder;
					// otherwise the stage is kept.
					boolean haveRead = dialog.getChecked();
					if (haveRead) {
						setExpireLevel(ExpireLevel.none);
					}
					dialog1.dismiss();
				}
			});
		} else {
			dialog.setPositiveButton(R.string.sure, null);
		}

		dialog.show();
	}

	public ExpireLevel getExpireLevel() {
		String s = AppContext.instance().getProperty(SP_PERF_VOICE);
		if (StringUtils.isEmpty(s)) {
			// An empty property counts as level_30, the same as a fresh cycle.
			return ExpireLevel.level_30;
		} else {
			return ExpireLevel.values()[StringUtils.toInt(s)];
		}
	}

	public void setExpireLevel(ExpireLevel level) {
		AppContext.instance().setProperty(SP_PERF_VOICE, String.valueOf(level.num));
	}

}
