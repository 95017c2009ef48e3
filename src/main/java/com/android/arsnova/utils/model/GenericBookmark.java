package com.android.arsnova.utils.model;

import com.google.gson.annotations.Expose;

/**
 * A browser shortcut: an id, the name shown and the URL opened.
 */
public class GenericBookmark {

    @Expose
    protected int mIdBookmark;

    @Expose
    protected String mNameBookmark;

    @Expose
    protected String mUrlBookmark;

    public GenericBookmark() {
    }

    public GenericBookmark(int id, String nameBookmark, String urlBookmark) {
        mIdBookmark = id;
        mNameBookmark = nameBookmark;
        mUrlBookmark = urlBookmark;
    }

    public String getNameBookmark() {
        return mNameBookmark;
    }

    public String getUrlBookmark() {
        return mUrlBookmark;
    }
}
