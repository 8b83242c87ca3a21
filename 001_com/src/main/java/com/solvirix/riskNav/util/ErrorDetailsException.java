/*
 * Checked exception that carries a category, a reason and a detail string besides its message;
 * each is set only in the constructor and may be null.
 */
package com.solvirix.riskNav.util;

public class ErrorDetailsException extends Exception {
   private String category = null;
   private String reason = null;
   private String detail = null;
   
   public ErrorDetailsException(String errMsg, String cat, String reason, String detail ) {
      
      super(errMsg);
      
      this.category = cat;
      this.reason = reason;
      this.detail = detail;
   }
   
   public String getCategory() {
      return category;
   }
   
   public String getReason() {
      return reason;
   }
   
   public String getDetail() {
      return detail;
   }
   
}
