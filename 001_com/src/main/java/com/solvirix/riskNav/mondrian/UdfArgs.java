/*
 * Converts raw scalar values from Mondrian user-defined function arguments into Double, Integer,
 * int, Long or ContractID. Each converter accepts a Number, narrowed by its xxxValue method, or a
 * String, trimmed and parsed. Other types and unparseable strings are logged as warnings and give
 * null or a caller default. evaluateArgument fetches one argument's scalar value, and
 * argumentContractId feeds it to toContractId, so a function body reads a contract id in one call.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;

import mondrian.olap.Evaluator;
import mondrian.spi.UserDefinedFunction.Argument;

public class UdfArgs {

  public static Double toDouble(final Object oArg) {
		if (oArg == null) {
			return null;
		}
		final Double dValue;
		if (oArg instanceof Number) {
			dValue = ((Number) oArg).doubleValue();
		}
		else if (oArg instanceof String) {
			try {
				// Whitespace around the text is removed before parsing, so " 2.5 " yields 2.5.
				dValue = Double.parseDouble(oArg.toString().trim());
			} catch (final Exception e) {
				LogWriter.Warn(UdfArgs.class, "UDF parameter could not be parsed to double.", oArg.toString().trim());
				return null;
			}
		}
		else {
			LogWriter.Warn( UdfArgs.class, "Unexpected class by evaluating UDF argument: " + oArg.getClass().getName());
			return null;
		}
		return dValue;
	}
  
  public static Integer toInteger(final Object oArg) {
		if (oArg == null) {
			return null;
		}
		final Integer iValue;
		if (oArg instanceof Number) {
			// intValue narrows rather than failing, so a Double 7.9 becomes 7.
			iValue = ((Number) oArg).intValue();
		}
		else if (oArg instanceof String) {
			try {
				iValue = Integer.parseInt(oArg.toString().trim());
			} catch (final Exception e) {
				LogWriter.Warn(UdfArgs.class,"UDF parameter could not be parsed to Integer.", oArg.toString().trim());
				return null;
			}
		}
		else {
			LogWriter.Warn(UdfArgs.class,"Unexpected class by evaluating UDF argument: " + oArg.getClass().getName());
			return null;
		}
		return iValue;
	}
  
  /**
   * Same conversion as toInteger, but returns defVal instead of null for null, unparseable or
   * unsupported input, so callers get a primitive.
   */
  public static int toIntOr(final Object oArg, final int defVal) {
		if (oArg == null) {
			return defVal;
		}
		final int iValue;
		if (oArg instanceof Number) {
			iValue = ((Number) oArg).intValue();
		}
		else if (oArg instanceof String) {
			try {
				iValue = Integer.parseInt(oArg.toString().trim());
			} catch (final Exception e) {
				LogWriter.Warn(UdfArgs.class, "UDF parameter could not be parsed to Integer.", oArg.toString().trim());
				return defVal;
			}
		}
		else {
			LogWriter.Warn(UdfArgs.class,  "Unexpected class by evaluating UDF argument: " + oArg.getClass().getName());
			return defVal;
		}
		return iValue;
	}


  public static Long toLong(final Object oArg) {
  	if (oArg == null) {
  		return null;
  	}
  	final Long lValue;
  	if (oArg instanceof Number) {
  		lValue = ((Number) oArg).longValue();
  	}
  	else if (oArg instanceof String) {
  		try {
  			lValue = Long.parseLong(oArg.toString().trim());
  		} catch (final Exception e) {
  			LogWriter.Warn(UdfArgs.class,  "UDF parameter could not be parsed to Long.", oArg.toString().trim());
  			return null;
  		}
  	}
  	else {
  		LogWriter.Warn(UdfArgs.class,  "Unexpected class by evaluating UDF argument: " + oArg.getClass().getName());
  		return null;
  	}
  	return lValue;
  }
  
  
  
  public static ContractID toContractId(final Object oArg) {
		if (oArg == null) {
			return null;
		}
		// Stays 0 when a String fails both parses or the type is unsupported, and the check below
		// turns that 0 into INVALID_CONID.
		int iConId = 0;
		if (oArg instanceof Number) {
			iConId= ((Number) oArg).intValue();
		}
		else if (oArg instanceof String) {
			try {
				iConId = Integer.parseInt(oArg.toString().trim());
			} catch (final Exception e) {
				// A text such as "12.7" fails Integer.parseInt but parses as a double, and the
				// cast truncates it to 12.
				try {
					//also try parsing double
					iConId = (int) Double.parseDouble(oArg.toString().trim());
				}
				catch (final Exception e1) {}
			}
		}
		else {
			LogWriter.Warn(UdfArgs.class,  "Unexpected class by evaluating UDF argument: " + oArg.getClass().getName());
		}
		// Zero and negative ids, including the 0 left by failed parsing, map to INVALID_CONID
		// instead of a new ContractID.
		if (iConId < 1) {
			return ContractID.INVALID_CONID;
		}
			
		return new ContractID(iConId);
	}

  public static ContractID argumentContractId(final Evaluator evaluator, final Argument[] aoArgs, final int iIdx) {
		return toContractId(evaluateArgument(evaluator, aoArgs, iIdx));
	}

  /**
   * Returns null if the evaluator, the array or the argument slot is null, or if iIdx is past the
   * end, so optional trailing arguments read as null.
   */
  public static Object evaluateArgument(final Evaluator evaluator, final Argument[] aoArgs, final int iIdx) {
		Object oTmp = null;
		if (evaluator != null) {
			if (aoArgs != null) {
				if (iIdx < aoArgs.length) {
					final Argument arg = aoArgs[iIdx];
					if (arg != null) {
						oTmp = arg.evaluateScalar(evaluator);
					}
				}
			}
		}
		return oTmp;
	}

	public static boolean isValid(final ContractID conid) { 
  	
  	if (conid == null) { 
  		return false; 
  	} 
  	final int iConId = conid.getConid(); 
	
  	// Only positive conids count as valid, the same lower bound toContractId applies.
  	if (iConId > 0) { 
  		return true; 
  	} 
  	
  	return false; 
  }

}
