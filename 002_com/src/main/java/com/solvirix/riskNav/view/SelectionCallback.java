package com.solvirix.riskNav.view;

/**
 * An object to receive notice of a user selection.
 * @param <T> the type of object received performing the selection action.
 */
interface SelectionCallback<T>
{
   /**
    * Reacts to an object made selected by the user.
    * @param selection the selected object
    */
   void accept(T selection);
}
