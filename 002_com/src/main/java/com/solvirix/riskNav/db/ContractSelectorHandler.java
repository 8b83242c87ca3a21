/*
 * Reacts to a chosen symbol by disabling the owner's previous ContractSelectionListener,
 * installing a new one and opening the IA adapter's contract selector for that symbol. The
 * selector runs inside a container that the display mode attaches, and chooseComponent picks that
 * container through the supplier passed to attach(). The listener lives in the owner's shared
 * selectionListener field, so once a new one is installed the old one drops its callbacks.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.util.SymbolSelectionListener;
import com.solvirix.riskNav.RiskNavContext;

import java.util.function.Supplier;

import javax.swing.JComponent;

import riskenv.Directory;

@SuppressWarnings( "restriction" )
class ContractSelectorHandler implements SymbolSelectionListener
{
    final Portfolio owner;

    ContractSelectorHandler(Portfolio _owner)
    {
        owner = _owner;
    }

    @Override
    public void onSymbolSelected(JComponent _requester, String _symbol)
    {
        if( _symbol == null )
            return;

        // Done before the context check, so a new symbol silences the previous selector even when
        // no new one can be opened.
        if( owner.selectionListener != null )
            owner.selectionListener.disable();

        final RiskNavContext context = owner.contextOf();
        if( context != null )
        {
            owner.selectionListener = new ContractSelectionListener( owner );

            // Deferred as a supplier so that attach() decides when the container is chosen.
            Supplier<JComponent> initOperation = () -> chooseComponent( _requester, context );
            JComponent container = context.getDisplayMode().attach( initOperation );

            try
            {
                Directory.getInstance().getIaAdapter()
                       .createContractSelector( context.getRootComponent() )
                       .selectContract( container, _symbol, owner.selectionListener );
            }
            catch( Exception ex )
            {
                // A failure to create or run the selector is only logged; the new listener stays
                // installed in the owner.
                LogWriter.Error( this, ex );
            }
        }
    }

    /**
     * Uses the context's position insert panel when the owner has no selector panel or its state
     * is inactive. Otherwise it uses the panel's inner component, or the panel itself when that
     * component is taller than the panel. The requester is overwritten in every branch.
     */
    private JComponent chooseComponent( JComponent _requester, RiskNavContext _root )
    {
        JComponent container = _requester;
        if( owner.getSelectorPanel() == null )
            container = _root.getPositionInsertPanel();
        else if( !owner.getSelectorState().isActive() )
            container = _root.getPositionInsertPanel();
        else
        {
            container = owner.getSelectorPanel().getComponent();
            // Fall back to the panel itself when its content is taller than the panel
            if( container.getHeight() > owner.getSelectorPanel().getHeight() )
                container = owner.getSelectorPanel();
        }
        return container;
    }
}
