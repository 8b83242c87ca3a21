/*
 * Collects portfolio names in a set, so duplicates collapse. flush passes each name once to
 * Messages.flushPortfolio and then empties the set for reuse.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.Messages;

import java.util.HashSet;
import java.util.Set;

class StringBatch
{
	private final Set<String> pending = new HashSet<>();
	
	public StringBatch()
	{}
	
	public void add(String poName)
	{pending.add(poName);}
	
	
	public void flush()
	{
		for(String poName : pending)
		{
			Messages.flushPortfolio(poName);
		}
		clear();
	}
	
	public void clear()
	{
		pending.clear();
	}
}
