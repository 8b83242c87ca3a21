/*
 * Passes popup and focus events to a done callback. Cancelling the popup and losing focus both
 * call onComplete, while becoming visible, becoming invisible and gaining focus do nothing.
 * Because two event sources can report the same close, the callback must tolerate being run more
 * than once.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.view.menu.DoneCallback;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
  	 * Listener for closing menu.
  	 * Handling both the popup being cancelled, and the menu losing focus.
  	 *  
  	 **/
  	class PopupCloseListener implements PopupMenuListener, FocusListener {
  		private final DoneCallback menuStateListener;
  		
  		public PopupCloseListener(final DoneCallback menuStateListener) {
  			this.menuStateListener = menuStateListener;
  		}
  		
  		@Override
  		public void popupMenuCanceled(final PopupMenuEvent e) {
  			onClose();
  		}

  		/**
  		 * A normal hide does not reset the menu state; only a cancel or a loss of focus does.
  		 */
  		@Override
  		public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
  		}

  		@Override
  		public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
  		}
  		
  		@Override
  		public void focusGained(final FocusEvent e) {}

  		@Override
  		public void focusLost(final FocusEvent e) {
  			onClose();
  		}
  		
  		private void onClose() {
			// Call through to the actual listener.
			menuStateListener.onComplete();
  		}
  	}
