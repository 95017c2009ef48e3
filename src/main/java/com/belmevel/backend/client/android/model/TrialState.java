package com.belmevel.backend.client.android.model;

import java.util.Map;

/**
 * POJO class that contains the state of the trial period for a given device.
 */
public class TrialState {

   /**
    * Map keys read by fromMap; all three are required.
    */
   public static final String KEY_DEVICE_ID = "device_id";

   public static final String KEY_TRIAL_START = "device_install_timestamp";

   public static final String KEY_TRIAL_LENGTH = "trial_length_seconds";

   /**
    * The identifier of the device.
    */
   private String deviceId;

   /**
    * The timestamp of the application first execution.
    */
   private long trialStart;

   /**
    * The length (in seconds) of the trial (>= 0).
    */
   private long trialLength;

   public TrialState(String deviceId, long trialStart, long trialLength) {

      this.deviceId = deviceId;
      this.trialStart = trialStart;
      this.trialLength = trialLength;
   }

   /**
    * Creates a {@link TrialState} object from a map. In this map, all the keys (see {@link #KEY_DEVICE_ID}, {@link #KEY_TRIAL_START} and
    * {@link #KEY_TRIAL_LENGTH}) must be present, otherwise this method returns {@code null}.
    * 
    * @param dataMap
    *           A map of values.
    * 
    * @return The corresponding {@link TrialState} object, or null if error.
    */
   public static TrialState fromMap(Map<String, String> dataMap) {

      // A null map, a missing key or a number that does not parse all return null.
      if (dataMap == null) {
         return null;
      } else {
         String deviceId = dataMap.get(KEY_DEVICE_ID);
         if (deviceId == null) {
            return null;
         }

         String trialStartStr = dataMap.get(KEY_TRIAL_START);
         if (trialStartStr == null) {
            return null;
         }
         long trialStart;
         try {
            // Empty, non-numeric or out-of-range text throws NumberFormatException here and gives
            // a null result.
            trialStart = Long.parseLong(trialStartStr);
         } catch (NumberFormatException e) {
            return null;
         }

         String trialLengthStr = dataMap.get(KEY_TRIAL_LENGTH);
         if (trialLengthStr == null) {
            return null;
         }
         long trialLenght;
         try {
            // The length is stored exactly as parsed; no range check is made here.
            trialLenght = Long.parseLong(trialLengthStr);
         } catch (NumberFormatException e) {
            return null;
         }

         return new TrialState(deviceId, trialStart, trialLenght);
      }
   }

   /**
    * @return The identifier of the device.
    */
   public String getDeviceID() {

      return deviceId;
   }

   /**
    * @return The length of the trial (>= 0).
    */
   public long getTrialLenght() {

      return trialLength;
   }

   /**
    * @return The timestamp of the application first execution.
    */
   public long getTrialStart() {

      return trialStart;
   }

   @Override
   public String toString() {

      return "Device ID: " + deviceId + " - Trial Start: " + trialStart + " - Trial Lenght: " + trialLength;
   }
}
