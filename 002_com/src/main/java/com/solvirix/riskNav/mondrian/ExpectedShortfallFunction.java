/*
 * Implements the Mondrian user-defined function "VarExpShrtFall", which takes a contract id and a
 * value-type string and returns the expected shortfall of that contract's on-demand VaR report as
 * a formatted string. The report comes from the host that is captured when the function is
 * constructed. For "pnl" the function finds the current Portfolio member in the evaluator and
 * formats the average PnL with that model's pattern and divisor. Any other string formats the
 * average value with the shared cached formatter. A missing input, host, report, shortfall or
 * portfolio member gives null, and so does any exception.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.ExpectedShortfall;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class ExpectedShortfallFunction implements UserDefinedFunction {
    /** The risk nav host. */
    private final RiskNavHost riskSession;

    /** Number formatter. */
    private DecimalFormat numberFormat = null;

    public ExpectedShortfallFunction() {
        // The host is read once; if it is null here, every later execute call returns null because
        // the lookup guard fails.
        riskSession = Messages.getRiskNavHost();
    }

    @Override
      public Object execute(Evaluator evaluator, Argument[] arguments) {
          // Function expects the contract id and the value type

          // get contract id
          Long conId = UdfArgumentParser.toLong(arguments[0].evaluateScalar(evaluator));

          // get type, e.g. 'pnl'
        Object type = arguments[1].evaluateScalar(evaluator);
        // This stays null unless a formatting branch runs, so null is the result of every failure
        // path.
        String vv = null;

        try {
            OnDemandVarReport onDemandReport = null;

            // A type that is not a String, such as a number, skips the lookup entirely, so the
            // result is null.
            if (conId != null && type instanceof String && riskSession != null)
                    onDemandReport = riskSession.getDatabase().getOnDemandVarReport(conId);

            if (onDemandReport != null) {
                ExpectedShortfall expectedShortfall = onDemandReport.getExpectedShortfall();

                if (expectedShortfall != null) {
                    // The comparison is exact and case-sensitive: "PNL" falls to the else branch
                    // and formats the average value instead.
                    if ("pnl".equals(type)) {
                        vv = null;

                        String model = null;
                        for (Member aa : evaluator.getMembers()) {
                            // The dimension is matched by its bracketed string form, and the first
                            // matching member wins.
                            if (aa.getDimension().toString().equals("[Portfolio]")) {
                                model = aa.getName();
                                break;
                            }
                        }

                        if (model != null) {
                            // A copy of the cached formatter takes the model's pattern, so later
                            // non-pnl calls keep the cached pattern.
                            DecimalFormat pnlFormat = (DecimalFormat) getNumberFormat2().clone();
                            pnlFormat.applyPattern(SchemaProcessor.getNumberPattern(model));
                            // Pattern and divisor are both keyed by the portfolio member name; for
                            // example, an average PnL of 2500000 with a divisor of 1000 is
                            // formatted as 2500 under the model's pattern.
                            vv = pnlFormat.format(expectedShortfall.getAvgPnl() / SchemaProcessor.getDivisor(model));
                        }
                    } else
                        vv = getNumberFormat2().format(expectedShortfall.getAvgValue());
                }
            }
        } catch (Exception ex) {
            LogWriter.Error(this, ex);
        }

        return vv;
    }

    @Override
    public String getName() {
        return "VarExpShrtFall";
    }

    /** Returns the numberFormat. */
    public DecimalFormat getNumberFormat2() {
        // The formatter is loaded on first use and then reused by every later call on this
        // instance.
        if (numberFormat == null)
            numberFormat = Messages.getFormatSettings().getNumberFormat();

        return numberFormat;
    }

    @Override
    public String getDescription() {
        return "Returns exprected short fall values for an on demand var report";
    }

    @Override
    public Syntax getSyntax() {
        return Syntax.Function;
    }

    @Override
    public Type getReturnType(Type[] parameterTypes) {
        return new StringType();
    }

    @Override
    public Type[] getParameterTypes() {
        // The order matches execute: argument 0 is the numeric contract id and argument 1 is the
        // value-type string.
        return new Type[] {new NumericType(), new StringType()};
    }

    @Override
    public String[] getReservedWords() {
        return null;
    }
}
