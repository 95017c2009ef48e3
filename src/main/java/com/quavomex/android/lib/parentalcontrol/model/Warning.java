/*
 * Holds a warning (title and text) aimed at a device manufacturer, model and Android version
 * range. Gson fills it from a JSON array using the @SerializedName keys, and Android moves it
 * between components as a Parcelable. Only the title and text have getters; the device and version
 * fields are only carried through JSON and parcels.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Warning implements Parcelable {

    public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel source) {
            return new Warning(source);
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
    @SerializedName("android_version_end")
    protected String mEndVersion;
    @SerializedName("android_version_start")
    protected String mStartVersion;
    @SerializedName("device_manufacturer")
    protected String mManufacturer;
    @SerializedName("device_model")
    protected String mModel;
    @SerializedName("warning_content")
    protected String mWarningContent;
    @SerializedName("warning_title")
    protected String mWarningTitle;

    /**
     * Reads six strings in the order writeToParcel writes them: manufacturer, model, start
     * version, end version, content, title. That order must also match the six-argument
     * constructor's parameters. Changing either side alone would shift values into the wrong
     * fields.
     */
    public Warning(Parcel in) {
        this(in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString());
    }

    public Warning(String manufacturer, String model, String startVersion, String endVersion, String warningContent, String warningTitle) {
        mManufacturer = manufacturer;
        mModel = model;
        mStartVersion = startVersion;
        mEndVersion = endVersion;
        mWarningContent = warningContent;
        mWarningTitle = warningTitle;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<Warning> type so that Gson builds
     * Warning elements. A null or empty json gives null rather than an empty list.
     */
    public static List<Warning> loadListFromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Warning>>() {
        }.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return mWarningContent;
    }

    public String getTitle(){
        return mWarningTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mManufacturer);
        dest.writeString(mModel);
        dest.writeString(mStartVersion);
        dest.writeString(mEndVersion);
        dest.writeString(mWarningContent);
        dest.writeString(mWarningTitle);
    }
}
