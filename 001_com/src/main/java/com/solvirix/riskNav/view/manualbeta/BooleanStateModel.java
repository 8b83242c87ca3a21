/*
 * Observable pair of flags, enabled and active, that notifies ChangeListener instances whenever
 * either flag actually changes value. Both setters fire the same kind of ChangeEvent with this
 * model as source, so a listener must re-read both flags to learn what changed.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class BooleanStateModel {
   private boolean enabled;
   private boolean active;

   private final EventListenerList listenerList = new EventListenerList();

   /**
    * Defaults: enabled false, active true.
    */
   public BooleanStateModel() {
      this( false, true );
   }

   /**
    * The setters run here too, but no listener can be registered yet, so the change of active from
    * its default false to true notifies nobody.
    */
   public BooleanStateModel( boolean enabled, boolean active ) {
      setEnabled( enabled );
      setActive( active );
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled( boolean changedEnabled ) {
      final boolean oldEnabled = enabled;
      // Setting the value a flag already has fires nothing.
      boolean shouldFireStateChanged = oldEnabled != changedEnabled;
      enabled = changedEnabled;

      if ( shouldFireStateChanged )
         fireStateChanged();
   }



   public boolean isActive() {
      return active;
   }

   public void setActive( boolean changedActive ) {
      final boolean oldActive = active;
      boolean shouldFireStateChanged = oldActive != changedActive;
      active = changedActive;

      if ( shouldFireStateChanged )
         fireStateChanged();
   }

   public void addChangeListener( ChangeListener l ) {
      listenerList.add( ChangeListener.class, l );
   }

   public void removeChangeListener( ChangeListener l ) {
      listenerList.remove( ChangeListener.class, l );
   }

   protected void fireStateChanged() {
      // getListeners returns a fresh array, so listeners added or removed during dispatch do not
      // affect this round.
      ChangeListener[] listeners = listenerList.getListeners( ChangeListener.class );

      if ( listeners == null || listeners.length <= 0 )
         return;

      ChangeEvent event = new ChangeEvent( this );

      for ( int i = 0; i < listeners.length; i++ ) {
         final ChangeListener listener = listeners[i];
         listener.stateChanged( event );
      }
   }
}
