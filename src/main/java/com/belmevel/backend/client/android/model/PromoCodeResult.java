/*
 * Holds the server's answer to a promo code check and builds it from a map of strings. fromMap
 * reads five keys, parses the install timestamp and trial length as long and the success flag as
 * boolean, and returns null when the map is null, a value is missing, or a number fails to parse;
 * the getters and toString then expose the stored values.
 */
package com.belmevel.backend.client.android.model;

import java.util.Map;

/**
 * POJO representing the result of a promo code check by the server.
 */
public class PromoCodeResult {

   public static final String KEY_DEVICE_ID = "deviceId";

   public static final String KEY_INSTALL_TIMESTAMP = "install";

   public static final String KEY_TRIAL_LENGHT_SECONDS = "trial";

   public static final String KEY_SUCCESS = "success";

   public static final String KEY_CODE_ID = "codeId";

   private String deviceId;

   private long trialStart;

   private long trialLength;

   private boolean success;

   private String code;

   public PromoCodeResult(String deviceId, long trialStart, long trialLength, boolean success, String codeId) {

      this.deviceId = deviceId;
      this.trialStart = trialStart;
      this.trialLength = trialLength;
      this.success = success;
      // The codeId argument ends up in the code field, which getCode returns.
      this.code = codeId;
   }

   /**
    * Every key is required, but Boolean.parseBoolean never fails, so any success value other than
    * "true" (case-insensitive) gives false, not null. Example: {deviceId=d1, install=1000,
    * trial=60, success=yes, codeId=c} yields a result with success false.
    */
   public static PromoCodeResult fromMap(Map<String, String> dataMap) {

      if (dataMap == null) {
         return null;
      } else {
         String deviceid = dataMap.get(KEY_DEVICE_ID);
         if (deviceid == null) {
            return null;
         }

         String trialstartStr = dataMap.get(KEY_INSTALL_TIMESTAMP);
         if (trialstartStr == null) {
            return null;
         }
         long trialStart;
         try {
            // A value such as "12a", or one beyond the long range, makes parseLong throw, and the
            // whole result becomes null.
            trialStart = Long.parseLong(trialstartStr);
         } catch (NumberFormatException e) {
            return null;
         }

         String triallengthStr = dataMap.get(KEY_TRIAL_LENGHT_SECONDS);
         if (triallengthStr == null) {
            return null;
         }
         long trialLenght;
         try {
            trialLenght = Long.parseLong(triallengthStr);
         } catch (NumberFormatException e) {
            return null;
         }

         String successStr = dataMap.get(KEY_SUCCESS);
         if (successStr == null) {
            return null;
         }
         boolean success = Boolean.parseBoolean(successStr);

         String codeId = dataMap.get(KEY_CODE_ID);
         if (codeId == null) {
            return null;
         }

         return new PromoCodeResult(deviceid, trialStart, trialLenght, success, codeId);
      }
   }

   public String getCode() {

      return code;
   }

   public String getDeviceID() {

      return deviceId;
   }

   /**
    * Returns the value parsed from the "trial" key as is; fromMap applies no range check, so it
    * may be negative.
    */
   public long getTrialLenght() {

      return trialLength;
   }

   public long getTrialStart() {

      return trialStart;
   }

   public boolean isSuccess() {

      return success;
   }

   @Override
   public String toString() {

      return "Device ID: " + deviceId + " - Trial Start: " + trialStart + " - Trial Lenght: " + trialLength + " - Success: " + success + " - Promo Code: " + code;
   }
}
