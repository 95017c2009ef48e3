/*
 * Checked exception returning, from getMessage, the message its constructor stored in its own
 * field.
 */
package com.belmevel.backend.client.android.exception;

public class StoreObjectAttributeWrongNameException extends Exception {

   protected String message;

   public StoreObjectAttributeWrongNameException(String message) {

      this.message = message;
   }

   @Override
   public String getMessage() {

      return message;
   }
}
