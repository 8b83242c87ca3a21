/*
 * Runnable queued by onChange; when run, it recomputes the owner bar's progress text.
 */
package com.solvirix.riskNav.util;

class ProgressRefreshTask implements Runnable {
   final ResolvingProgressBar owner;

   ProgressRefreshTask(ResolvingProgressBar owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      ResolvingProgressBar.updateText(this.owner);
   }
}
