/*
 * Prints currency conversion tables to standard output for a primary and a secondary portfolio
 * held by weak references, skipping whichever has been collected. For each portfolio,
 * dumpPortfolio prints its own table, then one for every portfolio reached through
 * OsaType.visitAllOsaPortfolioObserver.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.AbstractAction;

final class CurrencyDumpAction extends AbstractAction
{
	final WeakReference<Portfolio> primarySessionRef;
	final WeakReference<Portfolio> secondarySessionRef;
	CurrencyDumpAction(String title, WeakReference<Portfolio> primarySessionRef, WeakReference<Portfolio> secondarySessionRef)
	{
		super(title);
		this.primarySessionRef = primarySessionRef;
		this.secondarySessionRef = secondarySessionRef;
	}

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Portfolio session = primarySessionRef.get();
		if(AppLog.guard() == null)
		{
			if(session != null)
			{
				dumpPortfolio(session);
			}
			session = secondarySessionRef.get();
		}
		if(session != null)
		{
			dumpPortfolio(session);
		}
	}

	public void dumpPortfolio(Portfolio session)
	{
		dumpCurrencies(session);
		// The method reference prints each visited portfolio in the same format as the portfolio
		// itself.
		OsaType.visitAllOsaPortfolioObserver(session, this::dumpCurrencies);
	}

	/**
	 * Prints a header with the name and base currency, then one tab-separated line per currency
	 * and its formatted rate. A null conversion map prints "Missing conversions!" instead, and an
	 * empty map prints only the header.
	 */
	public void dumpCurrencies(Portfolio session)
	{
		System.out.println("> -----[ CURRENCY DUMP | "+session.getName()+" | Base: "+session.getBaseCurrency()+"]-----");
		Map<String, Double> conversions = session.getCurrencyConversions();
		if(AppLog.guard() == null)
		{
			if(conversions != null)
			{
				// Rates use the shared number format from AppLog.formats(), so their precision
				// follows that format rather than Double.toString.
				NumberFormat numberFormat = AppLog.formats().getNumberInstanceOfNumberFormat();
				for(Map.Entry<String, Double> entry : conversions.entrySet())
				{
					System.out.println("> \t " + entry.getKey() + "\t" + numberFormat.format(entry.getValue()));
					if(AppLog.guard() != null)
					{
						return;
					}
					if(AppLog.guard() != null) break;
				}
				if(AppLog.guard() == null)
				{
					return;
				}
			}
		}
		System.out.println("> Missing conversions! ");
	}

}
