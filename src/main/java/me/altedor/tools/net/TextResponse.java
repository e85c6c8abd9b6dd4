/*
 * Specializes Response for String payloads and exposes the inherited text field.
 */
package me.altedor.tools.net;

public class TextResponse extends Response<String> {

   /**
    * Returns the field directly, so a null value comes back as null.
    */
   public String raw() {
      return text;
   }

}
