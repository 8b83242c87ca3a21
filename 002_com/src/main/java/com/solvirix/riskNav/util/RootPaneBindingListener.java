package com.solvirix.riskNav.util;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.event.AncestorEvent;

import com.solvirix.riskNav.db.Portfolio;

/**
 * Listener for when root pane is ready for the bindings to be added.
 */
final class RootPaneBindingListener extends PanelAncestorListenerBase
{
	final JPanel panel;
	final WeakReference<Portfolio> sessionRef, otherSessionRef;

	RootPaneBindingListener( JPanel panel, WeakReference<Portfolio> sessionRef, WeakReference<Portfolio> otherSessionRef )
	{
		this.panel = panel;
		this.sessionRef = sessionRef;
		this.otherSessionRef = otherSessionRef;
	}

	@Override
	public void ancestorAdded( AncestorEvent event )
	{
		// The listener may fire before the panel has a root pane; it stays registered until one
		// exists.
		JRootPane rp = panel.getRootPane();
		if( rp == null )
			return;

		// The listener removes itself before installing, so each panel is bound only once.
		panel.removeAncestorListener( this );

		Portfolio session = sessionRef.get();

		// If the session was collected, nothing is installed and the listener is already gone. The
		// other session may still be null.
		if( session != null )
			DebugShortcuts.installBindings( rp, session, otherSessionRef.get() );
	}

	@Override
	public void ancestorRemoved( AncestorEvent event )
	{
		// Empty implementation because it's not needed for this functionality.
	}

	@Override
	public void ancestorMoved( AncestorEvent event )
	{
		// Empty implementation because it's not needed for this functionality.
	}
}
