package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.log.LogWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 	Subclass of Tuple2 that is specifically for a contract pair.
 *  Provides method to get bracketed string.
 */
public class ContractIdPair extends Tuple2<ContractID, ContractID>
{
	
	/**
	 * Accepts "[12,34]" or "[12, 34]": unsigned digits, with at most one space after the comma.
	 */
	private static final Pattern idPairPattern = Pattern.compile( "\\[(\\d+), ?(\\d+)\\]");


	/**
	 * Constructor
	 */
	public ContractIdPair( ContractID first, ContractID second)
	{
		super( first, second);
	}

	/**
	 * Gets the first contract
	 */
	public ContractID getFirst()
	{
		return a();
	}
	
	/**
	 * Gets the second contract
	 */
	public ContractID getSecond()
	{
		return b();
	}

	
	/**
	 * Gets the pair formatted as "[first-id,second-id]"
	 */
	public String toBracketString()
	{
		// No space after the comma, which the pattern accepts.
		return "[" + (a()) + "," + (b()) + "]";
	}

	
	
	/**
	 * Makes a ContractPair from formatted string.
	 * @param idStr -- a string formatted as "[first-id, second-id]"
	 */
	public static ContractIdPair parse( String idStr)
	{
		try
		{
			ContractID first = ContractID.INVALID_CONID;
			ContractID second = ContractID.INVALID_CONID;
			// Null input or input of 2 characters or fewer (e.g. "[]") skips matching and gives an
			// invalid pair.
			if( idStr != null && idStr.length() >2)
			{
				Matcher matcher = idPairPattern.matcher( idStr);
				// The whole string must match. Partial matches give the invalid pair without
				// logging.
				if( matcher.matches())
				{
					first = ContractID.valueOf( matcher.group( 1));
					second = ContractID.valueOf( matcher.group( 2));
				}
			}
			return new ContractIdPair( first, second);
		}
		catch( Exception e)
		{
			// Failures from valueOf are logged and never propagate. The caller gets the invalid
			// pair below.
			LogWriter.Warn( ContractIdPair.class, new Object[]{ e});
		}
		return new ContractIdPair( ContractID.INVALID_CONID, ContractID.INVALID_CONID);
	}

}
