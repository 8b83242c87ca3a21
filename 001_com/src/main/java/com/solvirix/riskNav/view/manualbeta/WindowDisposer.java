/*
 * Runnable that disposes the popup window of a DatePickerField when run.
 */
package com.solvirix.riskNav.view.manualbeta;

class WindowDisposer implements Runnable {
   final DatePickerField owner;
   
   WindowDisposer(DatePickerField owner){ 
      this.owner = owner;
   }
   
   @Override
   public void run() {
      DatePickerField.getPopup( owner ).dispose();
   }
}
