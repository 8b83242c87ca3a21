/*
 * Asks the user for a contract id and dumps that contract from the TPS registry; cancelling the
 * dialog does nothing.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class DumpConidAction extends AbstractAction
{
	DumpConidAction(String title)
	{
		super(title);
	}

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		String conidStr = JOptionPane.showInputDialog("Dump conid!");
		if(conidStr != null)
		{
			try
			{
				// Text that does not parse as an int, such as "ES", makes parseInt throw. The text
				// is then lower-cased and dumped as a name. An exception from dumpConid takes the
				// same path.
				int conid = Integer.parseInt(conidStr);
				AppLog.tpsRegistry().dumpConid(conid);
			}
			catch(Exception ex)
			{
				AppLog.tpsRegistry().dumpConidName(conidStr.toLowerCase());
			}
		}
	}
}
