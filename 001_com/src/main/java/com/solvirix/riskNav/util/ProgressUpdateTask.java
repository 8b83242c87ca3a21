/*
 * Runnable queued by scheduleUpdate off the Swing thread; when run, it recomputes the owner bar's
 * text.
 */
package com.solvirix.riskNav.util;

class ProgressUpdateTask implements Runnable {
   final ResolvingProgressBar owner;

   ProgressUpdateTask(ResolvingProgressBar owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      ResolvingProgressBar.updateText(this.owner);
   }
}
