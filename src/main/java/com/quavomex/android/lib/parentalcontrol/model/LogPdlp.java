package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Un LogPdlp correspond à un log de la bibliothèque PDLP.
 *
 */
public class LogPdlp implements Parcelable, Comparable<LogPdlp> {

	/**
	 * Parcelable requires this static creator. It rebuilds an instance through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<LogPdlp> CREATOR = new Parcelable.Creator<LogPdlp>() {
		@Override
		public LogPdlp createFromParcel(Parcel in) {
			return new LogPdlp(in);
		}

		@Override
		public LogPdlp[] newArray(int size) {
			return new LogPdlp[size];
		}
	};

	/**
	 * Le niveau du log.
	 */
	@SerializedName("level")
	protected String mLevel;

	/**
	 * Le tag du log.
	 */
	@SerializedName("tag")
	protected String mTag;

	/**
	 * Le message du log.
	 */
	@SerializedName("mMessage")
	protected String mMessage;

	/**
	 * Le timestamp du log.
	 */
	@SerializedName("timestamp")
	protected long mTimestamp;

	public LogPdlp(Parcel in) {
		// Arguments are evaluated left to right, so this reads level, tag, message, then
		// timestamp. That order must match writeToParcel.
		this(in.readString(), in.readString(), in.readString(), in.readLong());
	}

	public LogPdlp(String level, String tag, String message, long timestamp) {
		super();
		this.mLevel = level;
		this.mTag = tag;
		this.mMessage = message;
		this.mTimestamp = timestamp;
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static LogPdlp fromJson(String json) {
		// The message is read from the JSON key "mMessage", unlike the other fields, as set by its
		// @SerializedName.
		Gson gson = new Gson();
		return gson.fromJson(json, LogPdlp.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp}
	 */
	public static List<LogPdlp> loadListFromJson(String json) {
		Gson gson = new Gson();
		Type t = new TypeToken<List<LogPdlp>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<LogPdlp> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} en String au
	 * format JSON.
	 * @param log l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.LogPdlp} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(LogPdlp log) {
		Gson gson = new Gson();
		return gson.toJson(log);
	}

	@Override
	public int compareTo(LogPdlp another) {
		// Orders by ascending timestamp, oldest first.
		return mTimestamp < another.mTimestamp ? -1 : (mTimestamp == another.mTimestamp ? 0 : 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			LogPdlp model = (LogPdlp) o;
			String message = model.mMessage;
			String tag = model.mTag;
			String level = model.mLevel;
			// All three strings must be non-null and equal, and the timestamps identical. A log
			// with any null string equals no log, not even itself.
			return message != null &&
					mMessage != null &&
					mMessage.equals(message) &&
					level != null &&
					mLevel != null &&
					mLevel.equals(level) &&
					tag != null &&
					mTag != null &&
					mTag.equals(tag) &&
					mTimestamp == model.mTimestamp;
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = mLevel != null ? mLevel.hashCode() : 0;
		result = 31 * result + (mTag != null ? mTag.hashCode() : 0);
		result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
		result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
		return result;
	}

	/**
	 * Le niveau du log.
	 * @return le niveau
	 */
	public String getLevel() {
		return mLevel;
	}

	/**
	 * Le message du log.
	 * @return le message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Le tag du log.
	 * @return le tag
	 */
	public String getTag() {
		return mTag;
	}

	/**
	 * Le timestamp du log.
	 * @return le timestamp
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * Définit le niveau du log.
	 * @param level le niveau
	 */
	public void setLevel(String level) {
		this.mLevel = level;
	}

	/**
	 * Définit le message du log.
	 * @param message le message
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * Définit le tag du log.
	 * @param tag le tag
	 */
	public void setTag(String tag) {
		this.mTag = tag;
	}

	/**
	 * Définit le timestamp du log.
	 * @param timestamp le timestamp
	 */
	public void setTimestamp(Long timestamp) {
		// A null argument throws a NullPointerException when unboxed into the long field.
		this.mTimestamp = timestamp;
	}

	@Override
	public String toString() {
		// The timestamp is left out of the text.
		return mLevel + " " + mTag + " " + mMessage;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must mirror the read order in LogPdlp(Parcel).
		dest.writeString(mLevel);
		dest.writeString(mTag);
		dest.writeString(mMessage);
		dest.writeLong(mTimestamp);
	}
}
