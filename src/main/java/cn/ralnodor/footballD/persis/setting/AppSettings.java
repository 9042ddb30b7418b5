/*
 * Gives typed access to the private SharedPreferences file "AppSettingPrefs". The outer getters
 * read each key and apply its default when the key is absent. SettingsEditor, obtained from
 * openEditor, exposes writable fields under the same key strings and holds writes until its apply
 * is called. Reader and writer must use the same string and type for each key. Three keys differ
 * from their method names ("isJoinChannlEver", "isEverinitWater", "mLbsCity") and must stay as
 * written for stored values to remain readable.
 */
package cn.ralnodor.footballD.persis.setting;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppSettings extends SharedPreferencesHelper {

	/**
	 * MODE_PRIVATE limits the file to this app; every instance opens the same file by name, so all
	 * of them share its values.
	 */
	public AppSettings(Context context) {
		super(context.getSharedPreferences("AppSettingPrefs",
				Context.MODE_PRIVATE));
	}

	/**
	 * Each call returns a new editor. Puts made through it are batched until its apply, so one
	 * editor can change several keys together.
	 */
	public SettingsEditor openEditor() {
		return new SettingsEditor(getSharedPreferences());
	}

	/**
	 * Every field method returns a field whose put hands back this editor, which allows chains
	 * like openEditor().newAtCountPref().put(3).apply().
	 */
	public static final class SettingsEditor extends EditorHelper<SettingsEditor> {

		SettingsEditor(SharedPreferences preferences) {
			super(preferences);
		}

		public StringPrefEditorField<SettingsEditor> uuidPref() {
			return stringField("uuid");
		}

		/**
		 * The editor has no defaults because it only writes; defaults come from the matching
		 * getters below.
		 */
		public IntPrefEditorField<SettingsEditor> newCommentCountPref() {
			return intField("newCommentCount");
		}

		public IntPrefEditorField<SettingsEditor> newAtCountPref() {
			return intField("newAtCount");
		}

		public IntPrefEditorField<SettingsEditor> newCustomCountPref() {
			return intField("newCustomCount");
		}

		/**
		 * Each key must always be written with the type its getter reads; an int key stored as
		 * another type makes the getter throw ClassCastException.
		 */
		public IntPrefEditorField<SettingsEditor> clearCommentCountPref() {
			return intField("clearCommentCount");
		}

		public IntPrefEditorField<SettingsEditor> clearAtCountPref() {
			return intField("clearAtCount");
		}

		public IntPrefEditorField<SettingsEditor> clearCustomCountPref() {
			return intField("clearCustomCount");
		}

		public IntPrefEditorField<SettingsEditor> newFollowCountPref() {
			return intField("newFollowCount");
		}

		public StringPrefEditorField<SettingsEditor> splashImagePathPref() {
			return stringField("splashImagePath");
		}

		/**
		 * Splash times are stored as long values, and the getters return 0 for any that are unset.
		 */
		public LongPrefEditorField<SettingsEditor> splashStartTimePref() {
			return longField("splashStartTime");
		}

		public LongPrefEditorField<SettingsEditor> splashExpireTimePref() {
			return longField("splashExpireTime");
		}

		public LongPrefEditorField<SettingsEditor> splashLastRequestTimePref() {
			return longField("splashLastRequestTime");
		}

		public IntPrefEditorField<SettingsEditor> splashLocalVersionPref() {
			return intField("splashLocalVersion");
		}

		public IntPrefEditorField<SettingsEditor> allGuideStorePref() {
			return intField("allGuideStore");
		}

		public BooleanPrefEditorField<SettingsEditor> existShortcutPref() {
			return booleanField("existShortcut");
		}

		public LongPrefEditorField<SettingsEditor> buildDatePref() {
			return longField("buildDate");
		}

		public BooleanPrefEditorField<SettingsEditor> notifyInBarPref() {
			return booleanField("notifyInBar");
		}

		public BooleanPrefEditorField<SettingsEditor> notifySoundPref() {
			return booleanField("notifySound");
		}

		public BooleanPrefEditorField<SettingsEditor> notifyShakePref() {
			return booleanField("notifyShake");
		}

		public BooleanPrefEditorField<SettingsEditor> notifyCommentTypePref() {
			return booleanField("notifyCommentType");
		}

		public BooleanPrefEditorField<SettingsEditor> notifyAtMeTypePref() {
			return booleanField("notifyAtMeType");
		}

		public BooleanPrefEditorField<SettingsEditor> notifySystemTypePref() {
			return booleanField("notifySystemType");
		}

		public BooleanPrefEditorField<SettingsEditor> notifyGprsTypePref() {
			return booleanField("notifyGprsType");
		}

		public LongPrefEditorField<SettingsEditor> lastUpdateTimePref() {
			return longField("lastUpdateTime");
		}

		public LongPrefEditorField<SettingsEditor> lastUpdateWebTimePref() {
			return longField("lastUpdateWebTime");
		}

		public LongPrefEditorField<SettingsEditor> lastUpdateJoinDayTimePref() {
			return longField("lastUpdateJoinDayTime");
		}

		/**
		 * The key keeps the spelling "isJoinChannlEver" that isJoinChannelEver reads; changing
		 * only one side would split them into two keys.
		 */
		public BooleanPrefEditorField<SettingsEditor> joinChannelEverPref() {
			return booleanField("isJoinChannlEver");
		}

		public BooleanPrefEditorField<SettingsEditor> addTopicEverPref() {
			return booleanField("isAddTopicEver");
		}

		public LongPrefEditorField<SettingsEditor> lastUpdateWaterTimePref() {
			return longField("lastUpdateWaterTime");
		}

		/**
		 * Written under "isEverinitWater", the same key isEverInitWater reads.
		 */
		public BooleanPrefEditorField<SettingsEditor> everInitWaterPref() {
			return booleanField("isEverinitWater");
		}

		/**
		 * Stored under "mLbsCity", which getLbsCity reads back with a default of "".
		 */
		public StringPrefEditorField<SettingsEditor> lbsCityPref() {
			return stringField("mLbsCity");
		}

	}

	/**
	 * Reads "" until a uuid has been written.
	 */
	public StringPrefField getUuid() {
		return stringField("uuid", "");
	}

	/**
	 * Counters read 0 until they are written.
	 */
	public IntPrefField getNewCommentCount() {
		return intField("newCommentCount", 0);
	}

	public IntPrefField getNewAtCount() {
		return intField("newAtCount", 0);
	}

	public IntPrefField getNewCustomCount() {
		return intField("newCustomCount", 0);
	}

	public IntPrefField getNewFollowCount() {
		return intField("newFollowCount", 0);
	}

	public IntPrefField getClearCommentCount() {
		return intField("clearCommentCount", 0);
	}

	public IntPrefField getClearAtCount() {
		return intField("clearAtCount", 0);
	}

	public IntPrefField getClearCustomCount() {
		return intField("clearCustomCount", 0);
	}

	public StringPrefField getSplashImagePath() {
		return stringField("splashImagePath", "");
	}

	public LongPrefField getSplashStartTime() {
		return longField("splashStartTime", 0L);
	}

	public LongPrefField getSplashExpireTime() {
		return longField("splashExpireTime", 0L);
	}

	public LongPrefField getSplashLastRequestTime() {
		return longField("splashLastRequestTime", 0L);
	}

	public IntPrefField getSplashLocalVersion() {
		return intField("splashLocalVersion", 0);
	}

	public IntPrefField getAllGuideStore() {
		return intField("allGuideStore", 0);
	}

	/**
	 * Reads false until a value is stored.
	 */
	public BooleanPrefField getExistShortcut() {
		return booleanField("existShortcut", false);
	}

	public LongPrefField getBuildDate() {
		return longField("buildDate", 0l);
	}

	/**
	 * Notification toggles default to true, so on a fresh install every one reads as enabled until
	 * a false is written.
	 */
	public BooleanPrefField getNotifyInBar() {
		return booleanField("notifyInBar", true);
	}

	public BooleanPrefField getNotifySound() {
		return booleanField("notifySound", true);
	}

	public BooleanPrefField getNotifyShake() {
		return booleanField("notifyShake", true);
	}

	public BooleanPrefField getNotifyCommentType() {
		return booleanField("notifyCommentType", true);
	}

	public BooleanPrefField getNotifyAtMeType() {
		return booleanField("notifyAtMeType", true);
	}

	public BooleanPrefField getNotifySystemType() {
		return booleanField("notifySystemType", true);
	}

	public BooleanPrefField getNotifyGprsType() {
		return booleanField("notifyGprsType", true);
	}

	/**
	 * These timestamps read 0 until they are stored.
	 */
	public LongPrefField getLastUpdateTime() {
		return longField("lastUpdateTime", 0l);
	}

	public LongPrefField getLastUpdateWebTime() {
		return longField("lastUpdateWebTime", 0l);
	}

	public LongPrefField getLastUpdateJoinDayTime() {
		return longField("lastUpdateJoinDayTime", 0l);
	}

	/**
	 * The method name and its key are spelled differently; the key "isJoinChannlEver" is the one
	 * that matches the editor.
	 */
	public BooleanPrefField isJoinChannelEver() {
		return booleanField("isJoinChannlEver", false);
	}

	public BooleanPrefField isAddTopicEver() {
		return booleanField("isAddTopicEver", false);
	}

	/**
	 * Unlike the other timestamps, this defaults to a fixed non-zero constant, so an unset value
	 * never reads as 0.
	 */
	public LongPrefField getLastUpdateWaterTime() {
		return longField("lastUpdateWaterTime", 1434433278000l);
	}

	/**
	 * Reads false until it is written.
	 */
	public BooleanPrefField isEverInitWater() {
		return booleanField("isEverinitWater", false);
	}

	public StringPrefField getLbsCity() {
		return stringField("mLbsCity", "");
	}

}
