package com.evberel.android.app.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * An action offered on the child screen: an id, a label and an icon.
 */
public class Action {

    private final int id;

    @StringRes
    private final int name;

    @DrawableRes
    private final int icon;

    public Action(int id, @StringRes int name, @DrawableRes int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getID() {
        return id;
    }

    @StringRes
    public int getName() {
        return name;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }
}
