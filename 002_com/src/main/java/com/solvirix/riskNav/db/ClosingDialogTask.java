/*
 * Builds the "Closing!" dialog from the portfolio status with onComplete as its callback, stores
 * it on the portfolio, then places it relative to the context window and shows it.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

class ClosingDialogTask implements Runnable
{
    final Runnable onComplete;
    final RiskNavContext parent;
    
    final Portfolio owner;

    ClosingDialogTask( Portfolio _owner, Runnable _runnable, RiskNavContext _root )
    {
        owner = _owner;
        onComplete = _runnable;
        parent = _root;
    }

    @Override
    public void run()
    {
        // Stored on the portfolio because CloseDatabaseTask acts only while getClosingDialog() is
        // non-null, and DisposeFrameTask later disposes it from there.
        owner.setClosingDialog( Messages.createDialog( "Closing!", owner.getStatus(), onComplete ) );

        owner.getClosingDialog().setLocationRelativeTo( parent.getWindow() );
        owner.getClosingDialog().setVisible( true );
    }
}
