package cn.ralnodor.footballD.persis.setting;

import android.content.Context;
import android.content.SharedPreferences;

import org.a.a.b.c;
import org.a.a.b.d;
import org.a.a.b.e;
import org.a.a.b.f;
import org.a.a.b.g;
import org.a.a.b.h;
import org.a.a.b.i;
import org.a.a.b.k;
import org.a.a.b.l;
import org.a.a.b.m;

public final class AppSettings extends k {

	public AppSettings(Context context) {
		super(context.getSharedPreferences("AppSettingPrefs",
				Context.MODE_PRIVATE));
	}

	public SettingsEditor openEditor() {
		return new SettingsEditor(F());
	}

	public static final class SettingsEditor extends e<SettingsEditor> {

		SettingsEditor(SharedPreferences preferences) {
			super(preferences);
		}

		public l<SettingsEditor> uuidPref() {
			return b("uuid");
		}

		public f<SettingsEditor> newCommentCountPref() {
			return a("newCommentCount");
		}

		public f<SettingsEditor> newAtCountPref() {
			return a("newAtCount");
		}

		public f<SettingsEditor> newCustomCountPref() {
			return a("newCustomCount");
		}

		public f<SettingsEditor> clearCommentCountPref() {
			return a("clearCommentCount");
		}

		public f<SettingsEditor> clearAtCountPref() {
			return a("clearAtCount");
		}

		public f<SettingsEditor> clearCustomCountPref() {
			return a("clearCustomCount");
		}

		public f<SettingsEditor> newFollowCountPref() {
			return a("newFollowCount");
		}

		public l<SettingsEditor> splashImagePathPref() {
			return b("splashImagePath");
		}

		public h<SettingsEditor> splashStartTimePref() {
			return d("splashStartTime");
		}

		public h<SettingsEditor> splashExpireTimePref() {
			return d("splashExpireTime");
		}

		public h<SettingsEditor> splashLastRequestTimePref() {
			return d("splashLastRequestTime");
		}

		public f<SettingsEditor> splashLocalVersionPref() {
			return a("splashLocalVersion");
		}

		public f<SettingsEditor> allGuideStorePref() {
			return a("allGuideStore");
		}

		public c<SettingsEditor> existShortcutPref() {
			return c("existShortcut");
		}

		public h<SettingsEditor> buildDatePref() {
			return d("buildDate");
		}

		public c<SettingsEditor> notifyInBarPref() {
			return c("notifyInBar");
		}

		public c<SettingsEditor> notifySoundPref() {
			return c("notifySound");
		}

		public c<SettingsEditor> notifyShakePref() {
			return c("notifyShake");
		}

		public c<SettingsEditor> notifyCommentTypePref() {
			return c("notifyCommentType");
		}

		public c<SettingsEditor> notifyAtMeTypePref() {
			return c("notifyAtMeType");
		}

		public c<SettingsEditor> notifySystemTypePref() {
			return c("notifySystemType");
		}

		public c<SettingsEditor> notifyGprsTypePref() {
			return c("notifyGprsType");
		}

		public h<SettingsEditor> lastUpdateTimePref() {
			return d("lastUpdateTime");
		}

		public h<SettingsEditor> lastUpdateWebTimePref() {
			return d("lastUpdateWebTime");
		}

		public h<SettingsEditor> lastUpdateJoinDayTimePref() {
			return d("lastUpdateJoinDayTime");
		}

		public c<SettingsEditor> joinChannelEverPref() {
			return c("isJoinChannlEver");
		}

		public c<SettingsEditor> addTopicEverPref() {
			return c("isAddTopicEver");
		}

		public h<SettingsEditor> lastUpdateWaterTimePref() {
			return d("lastUpdateWaterTime");
		}

		public c<SettingsEditor> everInitWaterPref() {
			return c("isEverinitWater");
		}

		public l<SettingsEditor> lbsCityPref() {
			return b("mLbsCity");
		}

	}

	public m getUuid() {
		return a("uuid", "");
	}

	public g getNewCommentCount() {
		return a("newCommentCount", 0);
	}

	public g getNewAtCount() {
		return a("newAtCount", 0);
	}

	public g getNewCustomCount() {
		return a("newCustomCount", 0);
	}

	public g getClearCommentCount() {
		return a("clearCommentCount", 0);
	}

	public g getClearAtCount() {
		return a("clearAtCount", 0);
	}

	public g getClearCustomCount() {
		return a("clearCustomCount", 0);
	}

	public m getSplashImagePath() {
		return a("splashImagePath", "");
	}

	public i getSplashStartTime() {
		return a("splashStartTime", 0L);
	}

	public i getSplashExpireTime() {
		return a("splashExpireTime", 0L);
	}

	public i getSplashLastRequestTime() {
		return a("splashLastRequestTime", 0L);
	}

	public g getSplashLocalVersion() {
		return a("splashLocalVersion", 0);
	}

	public g getAllGuideStore() {
		return a("allGuideStore", 0);
	}

	public d getExistShortcut() {
		return a("existShortcut", false);
	}

	public i getBuildDate() {
		return a("buildDate", 0l);
	}

	public d getNotifyInBar() {
		return a("notifyInBar", true);
	}

	public d getNotifySound() {
		return a("notifySound", true);
	}

	public d getNotifyShake() {
		return a("notifyShake", true);
	}

	public d getNotifyCommentType() {
		return a("notifyCommentType", true);
	}

	public d getNotifyAtMeType() {
		return a("notifyAtMeType", true);
	}

	public d getNotifySystemType() {
		return a("notifySystemType", true);
	}

	public d getNotifyGprsType() {
		return a("notifyGprsType", true);
	}

	public i getLastUpdateTime() {
		return a("lastUpdateTime", 0l);
	}

	public i getLastUpdateWebTime() {
		return a("lastUpdateWebTime", 0l);
	}

	public i getLastUpdateJoinDayTime() {
		return a("lastUpdateJoinDayTime", 0l);
	}

	public d isJoinChannelEver() {
		return a("isJoinChannlEver", false);
	}

	public d isAddTopicEver() {
		return a("isAddTopicEver", false);
	}

	public i getLastUpdateWaterTime() {
		return a("lastUpdateWaterTime", 1434433278000l);
	}

	public d isEverInitWater() {
		return a("isEverinitWater", false);
	}

	public m getLbsCity() {
		return a("mLbsCity", "");
	}

}
