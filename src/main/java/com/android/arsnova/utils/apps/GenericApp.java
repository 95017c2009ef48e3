package com.android.arsnova.utils.apps;

import com.google.gson.annotations.Expose;

/**
 * An app as the lists know it: names, whether it is allowed (1) or not (0), whether it is a
 * browser (1) or not (0), whether it is critical, and its type code (see
 * GenericListAppAnalyzer.getAppType).
 */
public class GenericApp {

    @Expose
    protected String displayedName;

    @Expose
    protected String packageName;

    @Expose
    protected int authorized;

    @Expose
    protected int isBrowser;

    @Expose
    protected boolean critical;

    @Expose
    protected int type;

    public GenericApp() {
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public int getIsBrowser() {
        return isBrowser;
    }

    public String getPackageName() {
        return packageName;
    }

    public int isAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    public void setCriticalApp(boolean critical) {
        this.critical = critical;
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    public void setIsBrowser(int isBrowser) {
        this.isBrowser = isBrowser;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
