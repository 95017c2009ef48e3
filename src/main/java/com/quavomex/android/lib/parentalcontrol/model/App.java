/*
 * Models one application entry of a control list: a name, a package, and allowed, sub app,
 * critical and browser flags. Entries convert to and from JSON with Gson and pass between
 * components as a Parcelable. Equality uses only the package name, while natural order uses only
 * the display name. sort orders a list by name, then moves each sub app behind the entry sharing
 * its package, so hosts and their sub apps end up next to each other.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class App implements Parcelable, Comparable<App> {
    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    @SerializedName("name")
    protected String mName;
    @SerializedName("package")
    protected String mPackageName;
    @SerializedName("allowed")
    protected boolean mIsAllowed;
    @SerializedName("subapp")
    protected boolean mIsSubApp;
    @SerializedName("critical")
    protected boolean mIsCritical;
    @SerializedName("browser")
    protected boolean mIsBrowser;


    /**
     * Not written to the Parcel, so a parceled copy comes back with a null password. It has no
     * SerializedName, so Gson uses the field name as its JSON key.
     */
    protected String mPassword = null;

    public App(String mPackageName, String mName, boolean mIsAllowed, boolean mIsSubApp, boolean mIsCritical, boolean mIsBrowser) {
        this.mName = mName;
        this.mPackageName = mPackageName;
        this.mIsAllowed = mIsAllowed;
        this.mIsSubApp = mIsSubApp;
        this.mIsCritical = mIsCritical;
        this.mIsBrowser = mIsBrowser;
    }

    public App(Parcel in) {
        // Reads in the order writeToParcel writes: package, then name, then the four flags as
        // ints, where any non-zero value means true.
        this(in.readString(),
                in.readString(),
                in.readInt() != 0,
                in.readInt() != 0,
                in.readInt() != 0,
                in.readInt() != 0);
    }

    public static App fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, App.class);
    }

    public static List<App> loadListFromJson(String value) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<App>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<App> list) {
        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static List<App> sort(List<App> list) {
        if ((list != null) && !list.isEmpty()) {
            // Sorting by name first fixes the order of the hosts. The sub apps are then pulled out
            // through the iterator, so removing them does not break the loop.
            Collections.sort(list);
            List<App> subApps = new ArrayList<App>();
            Iterator<App> iterator = list.iterator();
            while (iterator.hasNext()) {
                App app = iterator.next();
                if (app.isSubApp()) {
                    subApps.add(app);
                    iterator.remove();
                }
            }
            // place each sub app right after the app with the same package
            for (App subApp : subApps) {
                // i counts entries up to and including the host, so add(i) inserts just after it.
                // Example: list [A(pkg a), B(pkg b)] and sub app S with pkg a gives [A, S, B]. A
                // sub app whose package matches no remaining entry is not put back into the list.
                int i = 0;

                for (App hostApp : list) {
                    ++i;
                    if (hostApp.getPackageName().equals(subApp.getPackageName())) {
                        list.add(i, subApp);
                        // Breaking right after the insert ends the for-each loop before the
                        // changed list is iterated again, which would otherwise throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }

        return list;
    }

    public static String toJson(App value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    @Override
    public int compareTo(App another) {
        // Needs both names to be non-null; the order is case-sensitive String order.
        return mName.compareTo(another.mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object value) {
        if (value == null) {
            return false;
        }

        App object;
        try {
            object = (App) value;
        } catch (ClassCastException ignore) {
            return false;
        }

        // A non-App value fails the cast and gives false. Otherwise both package names must be
        // non-null and equal, so an entry with a null package equals nothing, not even itself.
        return ((object.mPackageName != null) && (mPackageName != null) && mPackageName.equals(object.mPackageName));
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isAllowed() {
        return mIsAllowed;
    }

    public boolean isBrowser() {
        return mIsBrowser;
    }

    public boolean isCritical() {
        return mIsCritical;
    }

    public boolean isSubApp() {
        return mIsSubApp;
    }

    public void setAllowed(boolean value) {
        mIsAllowed = value;
    }

    public void setBrowser(boolean value) {
        mIsBrowser = value;
    }

    public void setCritical(boolean value) {
        mIsCritical = value;
    }

    public void setName(String value) {
        mName = value;
    }

    public void setPackageName(String value) {
        mPackageName = value;
    }

    public void setPaswword(String value) {
        mPassword = value;
    }

    public void setSubApp(boolean value) {
        mIsSubApp = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mName);
        dest.writeInt(mIsAllowed ? 1 : 0);
        dest.writeInt(mIsSubApp ? 1 : 0);
        dest.writeInt(mIsCritical ? 1 : 0);
        dest.writeInt(mIsBrowser ? 1 : 0);
    }
}
