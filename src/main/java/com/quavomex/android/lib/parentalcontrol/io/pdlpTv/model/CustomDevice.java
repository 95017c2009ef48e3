/*
 * Keeps one process-wide device record, created by the first getInstance call, and converts device
 * records to and from the store's JSON form. The trial and promo-code queries each run an
 * AtomicNetworkTask and report through a small listener interface. A null task result or any error
 * is reported as zero dates and, for promo codes, as not used.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;

public class CustomDevice extends CustomObject {

  /**
   * Created lazily by getInstance; after that, later calls ignore their deviceId argument and
   * return this same object.
   */
  private static CustomDevice instance;
  private long trialStart, trialEnd;
  private boolean promoCodeUsed;

  private CustomDevice(StoreObject object) {
    super(Tables.DEVICE, object);
  }

  private CustomDevice(Tables table) {
    super(table);
  }

  private CustomDevice(String deviceId) {
    this(Tables.DEVICE);
    // The table constructor has already supplied a fresh store object to hold the id.
    mStoreObject.putId(deviceId);
    trialStart = 0;
    trialEnd = 0;
  }

  public static CustomDevice fromJson(String json) {
    if (json == null) return null;
    // Devices built from JSON bypass the singleton, so they are separate from instance.
    StoreObject object = StoreObjectFactory.fromJson(json);
    return new CustomDevice(object);
  }

  public static CustomDevice getInstance(String deviceId) {
    if (instance == null) {
      instance = new CustomDevice(deviceId);
    }

    return instance;
  }

  public static String toJson(CustomDevice object) {
    // Returns null when either the device or its store object is null.
    if (object != null && object.mStoreObject != null) {
      return object.mStoreObject.toJson();
    }
    return null;
  }

  public void isDeviceInTrial(onTrialLoadedListener trialListener) {

    new AtomicNetworkTask<CustomDevice>() {
      @Override public void onResult(CustomDevice device) {
        // A null listener makes the result silently ignored.
        if (trialListener != null) {
          if (device != null) {
            // Reports the trial bounds of the device the task returned, not of this object.
            trialListener.onTrialLoaded(device.trialStart, device.trialEnd);
          } else {
            trialListener.onTrialLoaded(0, 0);
          }
        }
      }

      @Override public CustomDevice doInBackground() {
        return null;
      }

      @Override public void onError(Throwable e) {
        if (trialListener != null) {
          // Any failure is reported to the listener as a zero start and a zero end.
          trialListener.onTrialLoaded(0, 0);
        }
      }
    }.execute();

  }

  public void usePromoCode(String promoCode, onPromoCodeUsedListener promoListener) {

    new AtomicNetworkTask<CustomDevice>() {
      @Override public void onResult(CustomDevice device) {
        if (promoListener != null) {
          if (device != null) {
            // Passes the returned device's promoCodeUsed flag and its trialEnd as the end date.
            promoListener.onPromoCodeIUsed(device.promoCodeUsed, device.trialEnd);
          } else {
            promoListener.onPromoCodeIUsed(false, 0);
          }
        }
      }

      @Override public CustomDevice doInBackground() {
        return null;
      }

      @Override public void onError(Throwable e) {
        if (promoListener != null) {
          // Errors are reported as an unused code with a zero end date.
          promoListener.onPromoCodeIUsed(false, 0);
        }
      }
    }.execute();

  }

  public interface onPromoCodeUsedListener {
    void onPromoCodeIUsed(boolean used, long endDate);
  }

  public interface onTrialLoadedListener {
    void onTrialLoaded(long startDate, long endDate);
  }

}
