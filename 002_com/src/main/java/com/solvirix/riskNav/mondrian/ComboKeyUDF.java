package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.ComboUtil;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

import riskenv.Directory;

import riskfeed.api.ComboKeyITF;

/**
 * Returns the formatted size of a combo position.
 * <p>
 * The argument names the portfolio; the combo is taken from a contract member of the current context.
 */
@DontObfuscate
public class ComboKeyUDF implements UserDefinedFunction {

  /** The host used to look up combo keys. */
  private final RiskNavHost context = Messages.getHost();
  /**
   * Sizes show up to three decimals, with grouping.
   */
  private final NumberFormat amountFormat = Directory.getInstance().getIaAdapter().getFormatTools().getNumberFormat("#,##0.###");

  @Override
  public String execute(Evaluator evaluator, Argument[] arguments) {

    // The first argument names the portfolio
    Object arg = UdfArgumentParser.evaluateArgument(evaluator, arguments, 0);
    String accountId = arg != null ? arg.toString() : null;
    if (accountId == null) return null;

    Portfolio portfolio = UdfArgumentParser.getPortfolio(accountId);

    // No portfolio, nothing to format
    if (portfolio == null) return null;

    // Run through all the axes seeking the one that is a contract, then use its name as the combo key
    for (Member member : evaluator.getMembers()) {
      // Only contract or description members are used; "All" and null members have no combo key.
      if (member.isAll() || member.isNull() || !ComboUtil.isContractOrDescription(member.getDimension().getName())) continue;

      String key = member.getName();

      String value = RiskNavConstants.pivotEllipsis;

      // Look up the combo key for this member
      ComboKeyITF combo = context == null ? null : context.getComboKey(key);

      // If there is a combo key
      if (combo != null) {
        // Create the key from the axes
        AccountScope scope = UdfArgumentParser.buildPositionKey(evaluator.getMembers());

        // The size as per risk
        double position = portfolio.getRisk().getCalculator().calculate(scope, combo);
        // Marks that the size came from the portfolio fallback, not from the risk calculator.
        boolean emptyRisk = false;

        // If the position is reported 0
        if (position == 0) {
          // Then fall back to the portfolio's own value
          position = portfolio.valueFor(scope, combo);
          // A zero from the calculator is treated as missing, so the portfolio's own value is
          // used.
          emptyRisk = true;
        }

        // Either way, use the formatter to format the result
        value = amountFormat.format(position);

        // The formatter may return "-0", which is shown as "0"
        boolean negativeZeroSize = "-0".equals(value);

        // If this is the case, then use a string instead
        if (negativeZeroSize) value = "0";

        // A non-zero fallback value is normalized
        if (emptyRisk) return position == 0 ? value : NumberText.normalize(value);
      } // if combo

      // Only the first matching contract member is formatted; an unknown combo yields the
      // ellipsis.
      return value;
    } // for members

    // None found!
    return null;

  } // execute( Evaluator, Argument[] )

  @Override
  public Type[] getParameterTypes() {return new Type[] {new StringType()};}

  @Override
  public Type getReturnType(Type[] parameterTypes) {return new StringType();}

  @Override
  public String getDescription() {return "Returns formatted combo contract size";}

  @Override
  public String[] getReservedWords() {return null;}

  @Override
  public String getName() {return "ComboKeyFormat";}

  @Override
  public Syntax getSyntax() {return Syntax.Function;}
}
