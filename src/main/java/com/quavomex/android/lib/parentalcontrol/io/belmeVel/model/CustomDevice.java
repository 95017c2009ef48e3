/*
 * Keeps one process-wide device record and asks the backend for its trial state or redeems a promo
 * code on it. Each query runs as an AtomicNetworkTask: doInBackground retries the blocking
 * store-object call up to MAX_RETRY times and copies the result into the instance's fields.
 * onResult then passes those fields to the caller's listener. onError gives the listener zeroes or
 * false. toJson and fromJson turn the wrapped store object into a string and back.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;

public class CustomDevice extends CustomObject {

    /**
     * Shared instance returned by getInstance; it is created on the first call.
     */
    private static CustomDevice instance;
    /**
     * Trial start and length stay 0 until a trial check or promo code call returns data.
     */
    private long trialStart;
    private long trialLength;
    private String promoCode;
    private boolean promoCodeSuccess;

    /**
     * Receives the trial start and length, or 0 and 0 when the check failed.
     */
    public interface onTrialLoadedListener {
        public void onTrialLoaded(long trialStart, long trialLength);
    }

    /**
     * Receives whether the code was accepted and the trial length after redeeming it.
     */
    public interface onPromoCodeUsedListener{
        public void onPromoCodeIUsed(boolean success, long trialLenght);
    }


    /**
     * MAIN METHODS *
     */
    private CustomDevice(String deviceName) {
        // The table constructor has already created an empty store object, so the name becomes its
        // id.
        this(Tables.DEVICE);

        mStoreObject.putId(deviceName);
        trialStart = 0;
        trialLength = 0;


    }

    private CustomDevice(Tables table) {
        super(table);
    }

    private CustomDevice(StoreObject deviceObject) {
        super(Tables.DEVICE, deviceObject);
    }

    public static CustomDevice getInstance(String name) {
        // Only the name given on the first call is used; later calls return the same device
        // whatever name they pass.
        if (instance == null) {
            instance = new CustomDevice(name);
        }
        return instance;
    }

    public void isDeviceInTrial(final onTrialLoadedListener trialListener) {
        new AtomicNetworkTask<CustomDevice>() {

            @Override
            public void onResult(CustomDevice customDevice) {
                if (trialListener != null) {
                    if (customDevice != null) {
                        // Reads the fields that doInBackground has just written on this same
                        // instance.
                        trialListener.onTrialLoaded(customDevice.trialStart, customDevice.trialLength);
                    } else {
                        trialListener.onTrialLoaded(0, 0);
                    }
                }
            }

            @Override
            public CustomDevice doInBackground() {
                TrialState state = null;
                int retry = MAX_RETRY;
                StoreObjectNetworkException error = null;

                // Ten attempts at most, with a one-second sleep after each of the first nine
                // failures.
                do {
                    --retry;

                    try {
                        state = mStoreObject.checkTrialState();

                        retry = 0;
                    } catch (StoreObjectNetworkException e) {
                        if (retry == 0)
                            error = e;
                        else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                } while (retry > 0);

                // An exception is thrown only when all ten attempts failed; a null state returned
                // without an exception leaves the fields unchanged.
                if (state == null && error != null)
                    throw new CustomException(error.getMessage() != null ? error.getMessage() : "Unknown Error");


                if (state != null) {
                    trialStart = state.getTrialStart();
                    trialLength = state.getTrialLenght();
                }

                // Returns the outer device so that onResult reads the updated fields.
                return CustomDevice.this;
            }

            @Override
            public void onError(Throwable throwable) {
                // Failure reports 0 and 0, the same values a device with no trial data would give.
                if (trialListener != null)
                    trialListener.onTrialLoaded(0, 0);
            }
        }.execute();
    }

    public void usePromoCode(final String code, final onPromoCodeUsedListener callback) {
        new AtomicNetworkTask<CustomDevice>() {

            @Override
            public CustomDevice doInBackground() {
                PromoCodeResult res = null;
                int retry = MAX_RETRY;
                StoreObjectNetworkException error = null;

                // usePromoCode takes no arguments, so the code is put on the store object as the
                // "code" attribute before the call.
                put("code", code);

                do {
                    --retry;

                    try {
                        res = mStoreObject.usePromoCode();

                        retry = 0;
                    } catch (StoreObjectNetworkException e) {
                        if (retry == 0)
                            error = e;
                        else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                } while (retry > 0);

                if (res == null && error != null)
                    throw new CustomException(error.getMessage() != null ? error.getMessage() : "Unknown Error");


                // Stores the new trial window along with the outcome, so later trial queries see
                // the promo-extended values.
                if (res != null) {
                    trialStart = res.getTrialStart();
                    trialLength = res.getTrialLenght();
                    promoCode = res.getCode();
                    promoCodeSuccess = res.isSuccess();
                }

                return CustomDevice.this;
            }

            @Override
            public void onResult(CustomDevice customDevice) {
                if (callback != null) {
                    if (customDevice != null) {
                        // Reports the trial length, not the start, next to the success flag.
                        callback.onPromoCodeIUsed(customDevice.promoCodeSuccess, customDevice.trialLength);
                    } else {
                        callback.onPromoCodeIUsed(false, 0);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null)
                    callback.onPromoCodeIUsed(false, 0);
            }
        }.execute();
    }


    public static String toJson(CustomDevice device) {
        if (device != null && device.mStoreObject != null) {
            // Returns the store object's own JSON, or null when there is no device or store
            // object.
            return (device != null && device.mStoreObject != null) ? device.mStoreObject.toJson() : null;
        } else
            return null;
    }

    public static CustomDevice fromJson(String json) {
        if (json == null) {
            return null;
        }

        // Builds a separate device from the JSON; the shared instance is not replaced.
        return new CustomDevice(StoreObjectFactory.fromJson(json));
    }
}
