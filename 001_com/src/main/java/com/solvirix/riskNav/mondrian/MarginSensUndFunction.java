/*
 * Implements the Mondrian user-defined function MarginSensUnd, which returns one margin figure for
 * an underlying from a margin sensitivity report. execute evaluates the three arguments and fills
 * in defaults when AbstractCaptionPart.isInitialized() is true. It then finds the
 * MarginSensitivityParser for the numeric id through the host's data source and hands the other
 * two arguments to measureValue. measureValue reads the direction and the margin kind from the
 * measure name. A missing parser, a missing group or an unrecognised name each give a null cell.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.ondemand.GroupSensitivityChange;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

public class MarginSensUndFunction implements UserDefinedFunction
{
	/**
	 * Taken once when the function object is built; every execute call reaches the data source
	 * through this host.
	 */
	private final RiskNavHost observer = Messages.getObserver() ;
	
	
	/*-------------------------------------------------------------
	 * execute()
	 */
	@Override
	public Object execute( Evaluator eval, Argument[] arguments )
	{		
		// Arguments are read in the order declared by getParameterTypes: underlying, measure name,
		// parser id.
		Object paramFirst = arguments[0].evaluateScalar(eval);
		Object paramSecond = arguments[1].evaluateScalar(eval);
		Object paramThird = arguments[2].evaluateScalar(eval);


		boolean nanFound = AbstractCaptionPart.isInitialized(); // when set, missing arguments get default values
		if(nanFound) {
			if( paramFirst == null )
				paramFirst = ContractID.INVALID_CONID.toString();

			if( paramSecond == null )
				paramSecond = "";

			if( paramThird == null )
				paramThird = Long.valueOf( -1 );
		}

		
		String underlying = paramFirst.toString();
		// The second argument is cast, so it must evaluate to a String.
		String value = (String) paramSecond;
		// The third argument must evaluate to a Number; a String would throw ClassCastException
		// here.
		long pfValuesId = ((Number) paramThird).longValue();

		
		// The id selects which parser is read; when none is found for it, the function returns
		// null rather than a number.
		MarginSensitivityParser parser = observer.getDataSource().getParser( pfValuesId );
		if(parser == null)
		{
			return null ;
		}
		
		Double ans = measureValue(parser, underlying, value) ;
		
		if(RiskNavConstants.getSharedIntArray() != null)
		{
			// Writes back the shared flag as read by this call, but only when the shared int array
			// exists.
			AbstractCaptionPart.setInitialized(nanFound);
		}
		
		return ans ;
	}
	
	/*-------------------------------------------------------------
	 * measureValue()
	 */
	private Double measureValue( MarginSensitivityParser parser, String underlying, String measureValue )
	{
		boolean nanFound = AbstractCaptionPart.isInitialized();
		// The suffix picks the direction and the prefix picks the margin kind. "InitMarginUp"
		// reads the Increased group's initial margin, while "MaintMarginDown", or any name not
		// ending in "Up", reads the Decreased group.
		GroupSensitivityChange item = parser.getGroupMargin(measureValue.endsWith("Up")? 
				PositionChangeDirection.Increased : PositionChangeDirection.Decreased ,  underlying );
		
		if(item == null)
		{
			return null ;
		}
		// "InitMargin" names return the initial margin and "MaintMargin" names the maintenance
		// margin.
		boolean matches = measureValue.startsWith("InitMargin");
		if(matches)
		{
			return item.getInitMargin() ;
		}
		matches = measureValue.startsWith("MaintMargin");
		if(matches)
		{
			return item.getMaintMargin() ;
		}
		// A name with neither prefix is logged and gives null, so a misspelt measure shows as an
		// empty cell.
		LogWriter.Warn( this, "unknown measure: " + measureValue );
		return null ;
	}

	@Override
	public String getDescription()
	{
		return "Returns the aggregated margin sens value for a certain underlying and portfolio" ;
	}

	@Override
	public String getName()
	{
		return "MarginSensUnd";
	}

	/*-------------------------------------------------------------
	 * getParameterTypes()
	 */
	@Override
	public Type[] getParameterTypes()
	{
		// The order must match the indexes read in execute: two strings, then the numeric id.
		return new Type[]{ new StringType(), new StringType(), new NumericType() } ;
	}

	@Override
	public String[] getReservedWords()
	{
		return null ;
	}

	@Override
	public Type getReturnType( Type[] parameterTypes )
	{
		return new NumericType() ;
	}

	@Override
	public Syntax getSyntax()
	{
		return Syntax.Function ;
	}

}
