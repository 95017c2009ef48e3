/*
 * Keeps a fixed table of in-app activities, each paired with a name resource, an icon resource and
 * a pseudo package string, and offers static lookups between activity class names and those
 * package strings. The table is filled once from Specifics when the class loads. Every lookup is a
 * linear scan that returns the first matching entry, so with duplicates the earlier entry wins.
 * Name and icon queries by class name first map the class name to its package string, then search
 * again by that string. Activities that extend this class finish as soon as they are paused.
 */
package com.evberel.android.app.videoplayer;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 
 * @goal : base for the internal apps; the activity finishes itself as soon as it is paused.
 *
 */
public abstract class BaseInternalAppActivity extends AppCompatActivity {
	
	//Garder la liste d'applications
	public static class InternalApp {
		/**
		 * Holds a string resource id; the constructor fills it from its code argument.
		 */
		final int nameResId;
		final Class<?> activityClass;
		final String fakePackage;
		final int iconResId;
		
		public InternalApp(Class<?> activityClass, int code, String fakePackage, int iconResId) {
			this.nameResId = code;
			this.activityClass = activityClass;
			this.fakePackage = fakePackage;
			this.iconResId = iconResId;
		}

		public int getNameResId() { return nameResId; }
		public Class<?> getActivityClass() { return activityClass; }
		public String getFakePackage() { return fakePackage; }
		public int getIconResId() { return iconResId; }
	}
	
	/**
	 * Shared by all the static lookups and fixed once the class is loaded; its length is what
	 * getInternalAppCount reports.
	 */
	private final static InternalApp[] internalApps;
	
	static {
		internalApps = Specifics.getInternalApps();
	}
	
	/**
	 * Takes two scans: for MainVideoActivity's fully qualified name the first gives
	 * "com.evberel.videoplayer" and the second gives R.drawable.ic_video_launcher. An unknown
	 * class gives a null package string and so returns 0.
	 */
	public static int getAppIconFromClassName(String name) {
		if (name == null) return 0;
		
		String fakePackage = getFakePackageName(name);
		
		return getAppIconFromFakePackage(fakePackage);
	}

	/**
	 * Returns 0 when the string is null or matches no entry; the name lookup below follows the
	 * same rule.
	 */
	public static int getAppIconFromFakePackage(String name) {
		if (name == null) return 0;
		
        for (InternalApp internalApp : internalApps) {
            if (name.equals(internalApp.fakePackage)) {
                return internalApp.iconResId;
            }
        }
        return 0;
	}
	
    public static int getAppNameFromClassName(String name) {
		if (name == null) return 0;
		
		String fakePackage = getFakePackageName(name);
		
		return getAppNameFromFakePackage(fakePackage); 
	}
    
    public static int getAppNameFromFakePackage(String name) {
		if (name == null) return 0;
		
        for (InternalApp internalApp : internalApps) {
            if (name.equals(internalApp.fakePackage)) {
                return internalApp.nameResId;
            }
        }
        return 0;
	}
	
    public static Class<?> getClassFromFakePackage(String name) {
    	if (name == null) return null;
    	
        for(InternalApp internalApp : internalApps) {
            if(name.equals(internalApp.fakePackage)) {
                return internalApp.activityClass;
            }
        }
        return null;
    }
    
    public static String getClassNameFromFakePackage(String name) {
    	if (name == null) return null;
    	
        for(InternalApp internalApp : internalApps) {
            if(name.equals(internalApp.fakePackage)) {
                return internalApp.activityClass.getName();
            }
        }
        return null;
    }
	
    /**
     * Compares against Class.getName(), so callers must pass the fully qualified class name, not
     * the simple name.
     */
    public static String getFakePackageName(String name) {
    	if (name == null) return null;
    	
        for(InternalApp internalApp : internalApps) {
            if(name.equals(internalApp.activityClass.getName())) {
                return internalApp.fakePackage;
            }
        }
        return null;
    }
    
    public static int getInternalAppCount() {
    	return internalApps.length;
    }
    
    public static boolean isFakePackage(String packageName) {
    	if (packageName == null) return false;
    	
    	for(InternalApp internalApp : internalApps) {
            if(packageName.equals(internalApp.fakePackage)) {
                return true;
            }
        }
    	
    	return false;
    }
    
    public static boolean isInternalApp(String className) {
    	if (className == null) return false;
    	
        for(InternalApp internalApp : internalApps) {
            if(className.equals(internalApp.activityClass.getName())) {
                return true;
            }
        }
        return false;
    }
    
    //startChildActivity : permet de lancer une application sans réelle erreurs
    public static void startChildActivity(Context context, String className) {
    	if (context==null) return;
    	
        Intent intent = null;
        for(InternalApp internalApp : internalApps) {
            if(className.equals(internalApp.activityClass.getName())) {
                intent = new Intent(context, internalApp.activityClass);
                break;
            }
        }
        if(intent != null) {
            // This flag is required when context is not an Activity, such as an application or
            // service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the activity whenever it leaves the foreground, so it is not kept in the back
        // stack.
        finish(); 
    }
}
