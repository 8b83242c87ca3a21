package com.solvirix.riskNav.view.menu;

/**
 * Invoked when an operation is done.
 */
public interface DoneCallback
{
   /**
    * Called once the operation has finished, whether it succeeded or threw.
    */
   void onComplete();
}
