package com.belmevel.backend.client.android.model;

import java.util.Map;

/**
 * POJO class that contains the state of in-app purchase for a given configuration.
 */
public class InAppState {

   /**
    * Map keys read by fromMap; only the configuration ID and premium keys are required.
    */
   public static final String KEY_CONFIGURATION_ID = "configuration_id";

   public static final String KEY_IS_PREMIUM = "is_premium";

   public static final String KEY_INSTALLATION_ID = "installation_id";

   /**
    * The identifier of the configuration. cannot be null.
    */
   private String configurationId;

   /**
    * The identifier of the installation having the in-app purchase. can be null.
    */
   private String installationId;

   /**
    * Wether or not the configuration has in-app purchase enabled. cannot be null.
    */
   private boolean premium;

   public InAppState(String configurationId, String installationId, boolean premium) {

      this.configurationId = configurationId;
      this.installationId = installationId;
      this.premium = premium;
   }

   /**
    * Creates an {@link com.belmevel.backend.client.android.model.InAppState} object from a map. In this map, the configuration ID and in-app state keys (
    * see {@link #KEY_CONFIGURATION_ID} and {@link #KEY_IS_PREMIUM}) must be present, otherwise this method returns {@code null}. Additionally, the
    * installation ID key can be missing, or set to null.
    * 
    * @param dataMap
    *           A map of values.
    * 
    * @return The corresponding {@link com.belmevel.backend.client.android.model.InAppState} object, or null if error.
    */
   public static InAppState fromMap(Map<String, String> dataMap) {

      if (dataMap == null) {
         return null;
      } else {
         // A missing configuration ID makes the whole result null, not a partial object.
         String configurationId = dataMap.get(KEY_CONFIGURATION_ID);
         if (configurationId == null) {
            return null;
         }

         // A missing installation key leaves this null without rejecting the map.
         String installationId = null;
         try {
            installationId = dataMap.get(KEY_INSTALLATION_ID);
         } catch (NullPointerException e) {
            // No installation ID set in map, keep its value to null.
         }

         // The premium key must be present even though any present value is accepted below.
         String isPremiumStr = dataMap.get(KEY_IS_PREMIUM);
         if (isPremiumStr == null) {
            return null;
         }
         // Only "true" (any case) gives true; any other present value, such as "1" or "yes", gives
         // false.
         boolean isPremium = Boolean.parseBoolean(isPremiumStr);

         return new InAppState(configurationId, installationId, isPremium);
      }
   }

   /**
    * @return The identifier of the configuration. cannot be null.
    */
   public String getConfigurationID() {

      return configurationId;
   }

   /**
    * @return The identifier of the installation having the in-app purchase. can be null.
    */
   public String getInstallationID() {

      return installationId;
   }

   /**
    * @return Wether or not the configuration has in-app purchase enabled. cannot be null.
    */
   public boolean isPremium() {

      return premium;
   }

   @Override
   public String toString() {

      // A null installation ID prints as "<null>" so it can be told apart from an ID spelled
      // "null".
      return "Configuration ID: " + configurationId + " - Is Premium: " + premium + " - Installation ID: " + ((installationId == null) ? "<null>" : installationId);
   }
}
