/*
 * Describes an app by package name, class name and a resource ID. Two apps are equal when their
 * package names match or, failing that, when their class names match.
 */
package com.android.arsnova.utils.model;

public class OverlayApp {
    protected final String mPackageName, mClassName;
    protected final int mExplainResId;

    public OverlayApp(String packageName, String className, int explainResId) {
        mPackageName = packageName;
        mClassName   = className;
        mExplainResId = explainResId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        OverlayApp objApp;

        try {
            // Any argument that is not an OverlayApp fails this cast and yields false.
            objApp = (OverlayApp) obj;
        } catch (ClassCastException e) {
            return false;
        }

        // Compare with mPackageName; the class name is only compared when both package names are set
        if (objApp.mPackageName != null && mPackageName != null) {
            // Matching package names decide at once; otherwise equal class names also count, so
            // two apps from different packages that share a class name are equal.
            if (mPackageName.equals(objApp.mPackageName)) return true;

            return objApp.mClassName != null && mClassName != null && mClassName.equals(objApp.mClassName);
        }

        return false;
    }


    /*
    Getter
     */

    public String getClassName() {
        return mClassName;
    }

    public int getExplainResId() {
        return mExplainResId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
