/*
 * Wraps one ResolvModel so that its refresh can be passed wherever a Runnable is taken.
 */
package com.solvirix.riskNav.model;

// runs ResolvModel#refresh()
class ResolvModelTask implements Runnable
{
   final ResolvModel model;

   ResolvModelTask( ResolvModel model) {    this.model = model;     }

   @Override
   public void run() {  model.refresh();   }
}
