/*
 * Swing action that prints to standard output the contract ids of a weakly held primary portfolio,
 * and of an optional secondary one, grouped as failed, resolving and plot. It then passes the
 * collected ids to the adapter's dumpUnresolvedPositions. One HashSet is shared across the six
 * printUnresolved calls, so each id is printed at most once, under the first group that reports
 * it, and its final size is printed as the total.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;

import riskenv.Directory;

final class UnresolvedDumpAction
extends AbstractAction
{
    final WeakReference primary;
    final WeakReference secondary;

    UnresolvedDumpAction(WeakReference weakreference, WeakReference weakreference1)
    {
        super();
        primary = weakreference;
        secondary = weakreference1;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Nothing happens once the primary portfolio has been collected; the secondary is optional
        // and may already be gone.
        Portfolio portfolio = (Portfolio)primary.get();
        if(portfolio != null)
        {
            HashSet hashset = new HashSet();
            ContractLookup contractlookup = Messages.getLookup();
            System.out.println("----- Unresolved CONIDs of " + portfolio.getAccountKey() + ": ------ ");
            printUnresolved(contractlookup, portfolio, hashset, true, false, false);
            printUnresolved(contractlookup, portfolio, hashset, false, true, false);
            printUnresolved(contractlookup, portfolio, hashset, false, false, true);
            Portfolio portfolio1 = (Portfolio)secondary.get();
            if(portfolio1 != null)
            {
                System.out.println("SECONDARY POSITIONS...");
                printUnresolved(contractlookup, portfolio1, hashset, true, false, false);
                printUnresolved(contractlookup, portfolio1, hashset, false, true, false);
                printUnresolved(contractlookup, portfolio1, hashset, false, false, true);
            }
            System.out.println("-----------[" + hashset.size() + "]---------------");
            // Ids gathered from the secondary portfolio are dumped under the primary account key
            // too.
            Directory.getInstance().getIaAdapter().dumpUnresolvedPositions(portfolio.getAccountKey(), hashset);
        }
    }

    public void printUnresolved(ContractLookup contractlookup, Portfolio portfolio, HashSet<ContractID> hashset, boolean flag, boolean flag1, boolean flag2)
    {
        Portfolio portfolio1 = (Portfolio)primary.get();
        if(portfolio1 != null)
        {
            // The flags reach getConids in the order (flag1, flag, flag2), that is resolving,
            // failed, plot.
            Set set = portfolio.getConids(flag1, flag, flag2);
            System.out.println((flag ? " FAILED" : "") + (flag1 ? " RESOLVING" : "") + (flag2 ? " PLOT" : "") + ": ");
            for(Iterator iterator = set.iterator(); iterator.hasNext();)
            {
                ContractID contractid = (ContractID)iterator.next();
                if(!hashset.contains(contractid))
                {
                    ContractPosition contractposition = contractlookup.getPosition(contractid);
                    // Names come from the contract lookup, or else from the primary portfolio's
                    // tab names, even when the secondary is being listed.
                    String s = contractposition != null ? contractposition.getLabel() : portfolio1.getTabs().getContractNames().get(contractid);
                    System.out.println("\t" + contractid + ": " + s);
                }
            }

            // Added only after printing, so every id of this set is shown here but is not repeated
            // in later groups.
            hashset.addAll(set);
        }
    }
}
