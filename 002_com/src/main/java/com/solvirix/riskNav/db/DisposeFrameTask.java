/*
 * Logs the given message with the portfolio status, disposes the closing dialog if it is visible,
 * and clears it from the portfolio.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.Messages;

import javax.swing.JFrame;

class DisposeFrameTask implements Runnable
{
    final Portfolio owner;
    final String message;

    DisposeFrameTask( Portfolio _owner, String _text )
    {
        owner = _owner;
        message = _text;
    }

    @Override
    public void run()
    {
        Messages.log( this, message, owner.getStatus() );

        // Expects a dialog to be set; once it is cleared, CloseDatabaseTask finds null and does
        // nothing.
        JFrame dialog = owner.getClosingDialog();
        if( dialog.isVisible() )
            dialog.dispose();

        owner.setClosingDialog( null );
    }
}
