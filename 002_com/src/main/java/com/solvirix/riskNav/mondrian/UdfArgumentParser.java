/*
 * Static helpers that turn Mondrian UDF argument values into typed Java values and find the
 * context those functions need. The numeric converters share one pattern: null passes through as
 * null (or the default), a Number is narrowed, a String is trimmed and parsed, and a parse failure
 * or any other class logs a warning and gives null or the default. Other helpers resolve contract
 * ids, build an AccountScope from the members of an evaluation, and find a portfolio through the
 * host. loadModelForPortfolio chains portfolio lookup, the portfolio's context and its OLAP model
 * settings to fill a MeasureFormatSettings.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.FeatureFlags;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.spi.UserDefinedFunction;

/**
 * Helper for parsing UDF arguments.
 */
public class UdfArgumentParser {
    /**
     * These are resolved once at class load; buildPositionKey compares each member's dimension
     * name against them.
     */
    private static final String accountSchemaName   = Dimension.ACCOUNT.getSchemaName();
    private static final String clearingSchemaName  = Dimension.CLEARING.getSchemaName();
    private static final String modelSchemaName     = Dimension.MODEL.getSchemaName();

    public static Double toDouble(Object xx) {
        Double dd = null;

        if (xx == null)
            dd = null;
        else if (xx instanceof Number)
            dd = ((Number)xx).doubleValue();
        else if (xx instanceof String) {
            try {
                // The string is trimmed first, so " 1.5 " parses to 1.5; an unparseable string
                // leaves null after the warning.
                dd = Double.parseDouble(xx.toString().trim());
            } catch (Exception  ex) {
                LogWriter.Warn(UdfArgumentParser.class, "UDF parameter could not be parsed to double.", xx.toString().trim());
            }
        } else {
            LogWriter.Warn(UdfArgumentParser.class, "Unexpected class by evaluating UDF argument: " + xx.getClass().getName());
        }

        return dd;
    }

    public static Integer toInteger(Object xx) {
        Integer dd = null;

        // Numbers are narrowed with intValue, so 3.9 becomes 3 and a long outside int range wraps.
        if (xx == null)
            dd = null;
        else if (xx instanceof Number)
            dd = ((Number)xx).intValue();
        else if (xx instanceof String) {
            try {
                // A string such as "12.0" fails parseInt and gives null, unlike toContractId,
                // which falls back to a double parse.
                int ii =  Integer.parseInt(xx.toString().trim());
                dd = Integer.valueOf(ii);
            } catch (Exception  ex) {
                LogWriter.Warn(UdfArgumentParser.class, "UDF parameter could not be parsed to Integer.", xx.toString().trim());
            }
        } else {
            LogWriter.Warn(UdfArgumentParser.class, "Unexpected class by evaluating UDF argument: " + xx.getClass().getName());
        }

        return dd;
    }

    /** Converts object to integer or returns default value if conversion could not be made. */
    public static int toIntOrDefault(Object xx, int defaultValue) {
        // The default is returned for null, for unparseable strings and for unsupported classes.
        int dd = defaultValue;

        if (xx == null) {
            // keep the default value
        } else if (xx instanceof Number) {
            dd = ((Number)xx).intValue();
        } else if (xx instanceof String) {
            try {
                dd =  Integer.parseInt(xx.toString().trim());
            } catch (Exception  ex) {
                LogWriter.Warn(UdfArgumentParser.class, "UDF parameter could not be parsed to Integer.", xx.toString().trim());
            }
        } else {
            LogWriter.Warn(UdfArgumentParser.class, "Unexpected class by evaluating UDF argument: " + xx.getClass().getName());
        }

        return dd;
    }

    public static Long toLong(Object xx) {
        Long dd = null;

        if (xx == null)
            dd = null;
        else if (xx instanceof Number)
            dd = ((Number)xx).longValue();
        else if (xx instanceof String) {
            try {
                // Decimal text such as "7.0" fails here and gives null; ExpectedShortfallFunction
                // reads its contract id through this method.
                long ii =  Long.parseLong(xx.toString().trim());
                dd = Long.valueOf(ii);
            } catch (Exception  ex) {
                LogWriter.Warn(UdfArgumentParser.class, "UDF parameter could not be parsed to Long.", xx.toString().trim());
            }
        } else {
            LogWriter.Warn(UdfArgumentParser.class, "Unexpected class by evaluating UDF argument: " + xx.getClass().getName());
        }

        return dd;
    }

    public static ContractID toContractId(Object xx) {
        // Zero is the fallback, so a failed parse or an unsupported class ends as an invalid id
        // rather than as null.
        int conid = 0;
        if (xx == null) {
            return null;
        } else if (xx instanceof Number) {
            conid = ((Number)xx).intValue();
        } else if (xx instanceof String) {
            try {  // try integer
                conid =  Integer.parseInt(xx.toString().trim());
            } catch (Exception  ex) {
                try {  // try double, how stupid the interpreter is?
                    // The value is truncated toward zero, so "123.9" gives conid 123; if this
                    // parse also fails, conid silently stays 0.
                    conid =  (int) Double.parseDouble(xx.toString().trim());
                } catch (Exception  ex2) {
                }
            }
        } else {
            LogWriter.Warn(UdfArgumentParser.class, "Unexpected class by evaluating UDF argument: " + xx.getClass().getName());
        }

        // Only a null input returns null; zero, negative values and failed conversions all return
        // INVALID_CONID.
        if (conid < 1)
            return ContractID.INVALID_CONID;

        return new ContractID(conid);
    }

    /** Casts {@link UserDefinedFunction.Argument} to {@link ContractID}. */
    public static ContractID contractIdArgument(Evaluator ee, UserDefinedFunction.Argument[] aa, int idx) {
      return toContractId(evaluateArgument(ee, aa, idx));
    }

    public static Object evaluateArgument(Evaluator ee, UserDefinedFunction.Argument[] aa, int idx) {
      // A null evaluator, a null array, an index past the end or a null slot yields null instead
      // of throwing.
      return (ee != null && aa != null && idx < aa.length)? (aa[idx] == null? null : aa[idx].evaluateScalar(ee)) : null;
    }

    /** Returns true if contract id is positive, false otherwise. */
    public static boolean isPositiveContract(ContractID cid) {
      // A null id counts as not positive.
      return cid == null? false : cid.getConid() > 0;
    }

    /** give the member array of a calculated replaced by the function and group by the account, create AccountScope obj. */
    public static AccountScope buildPositionKey(Member[] ms) {
        String accountName = null;
        String clearingName = null;
        String modelName = null;
        String dName = null;
        //loop through given members to get them as strings
        for (Member aa : ms) {
            // Null members are skipped, and each name is taken from the first member of its
            // dimension. Because of the else-if chain, one member fills at most one name, and the
            // loop stops once all three are found.
            if (!aa.isNull()) {
                dName = aa.getDimension().getName();
                // set the corresponding variable
                if ((accountName == null) && accountSchemaName.equals(dName)) {
                    accountName = aa.getName();
                } else
                    if ((clearingName == null) && clearingSchemaName.equals(dName)) {
                        clearingName = aa.getName();
                    } else
                        if ((modelName == null)
                        && modelSchemaName.equals(aa.getDimension().getName())) {
                            modelName = aa.getName();
                        }
                if ((accountName != null) && (clearingName != null) && (modelName != null)) {
                    break;
                }
            }
        }

        // With no clearing member and the flag off, the scope gets an empty clearing name instead
        // of null; account and model names may still be null.
        if ((clearingName == null) && !FeatureFlags.isNullClearingAllowed()) {
            clearingName = "";
        }
        return AccountScope.fromNames(accountName, clearingName, modelName);
    }

    /** For given name returns corresponding portfolio (if exists). */
    public static Portfolio getPortfolio(RiskNavHost host, String name) {
        Portfolio portfolio = null;
        try {
            // A null host falls back to the global host; if that is null too, the result is null.
            if(host == null)
                host = Messages.getRiskNavHost();

            // get for the given name the corresponding portfolio
            portfolio = host == null? null: host.findSession(name, false);
        } catch (UserMessageException ex) {
            // A UserMessageException from the lookup is logged and the method returns null.
            LogWriter.Warn(UdfArgumentParser.class, "problem with retrieving portfolio " + name, ex);
        }

        return portfolio;
    }

    /** For given name returns corresponding portfolio (if exists). */
    public static Portfolio getPortfolio(String name) {
        // Passing a null host makes the lookup use the global host.
        return getPortfolio(null, name);
    }

    /** Loads the number formatting for a specific model (portfolio). */
    static MeasureFormatSettings loadModelForPortfolio(String portfolioName) {
        // The caller always gets a settings object: the constructor's defaults when the portfolio
        // or its context is missing.
        MeasureFormatSettings formatSettings = new MeasureFormatSettings();
        Portfolio portfolio = UdfArgumentParser.getPortfolio(portfolioName);
        if (portfolio == null)
            return formatSettings;

        RiskNavContext navContext = portfolio.getContext();
        if (navContext == null)
            return formatSettings;

        // The model settings write into the passed object, which is then returned.
        navContext.getOlapModel().getSettings().loadMeasureFormat(formatSettings);

        return formatSettings;
    }
}
