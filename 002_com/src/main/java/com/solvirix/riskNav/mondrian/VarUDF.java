package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * MDX UDF to calculate VAR values
 */
public class VarUDF implements UserDefinedFunction {

	/**
	 * Function name exposed to MDX through getName; it is fixed at construction.
	 */
	private final String name;

	/** Number formatter */
	private DecimalFormat numberFormat = Messages.getFormats().getNumberFormat();

	/** Divisor for values to rescale */
	private double divisor = 1;
	
	/**
	 * Constructor for the UDF
	 * @param name the name
	 */
	public VarUDF(String name) {
		this.name = name;
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		try {
			Object var;
			var = arguments[0].evaluateScalar(evaluator);

			// A null argument yields null before any portfolio lookup is done.
			if (var==null) return null;

			//parameters for the scenario value lookup
			String portfolioName=null;
			String accId=null;
			Member accIdMember=null;
			String clearing=null;
			Member clearingMember=null;
			String expiry=null;
			Member expiryMember=null;
			Member contractMember=null;
			Member underlyingMember=null;
			ContractID contractId=null;
			Member industryMember=null;
			String modelMember=null;
			Member modelObjectMember = null;
			Member strategyMember = null;
			
			//determine the dimension we have been given
			for (Member member : evaluator.getMembers()) {
				// Dimensions are matched on their bracketed string form; members of unlisted
				// dimensions are ignored.
				String dim=member.getDimension().toString();

				if (dim.equals("[Portfolio]"))
					portfolioName = member.getName();
				else if (dim.equals("[Account]"))
					accIdMember = member;
				else if (dim.equals("[Clearing]"))
					clearingMember = member;
				else if (dim.equals("[Expiry]"))
					expiryMember = member;
				else if (dim.equals("[Underlying]"))
					underlyingMember = member;
				else if (dim.equals(RiskNavConstants.contractsDimensionName))
					contractMember = member;
				else if (dim.equals("[Industry]"))
					industryMember = member;
				else if (dim.equals("[Model]"))
					modelObjectMember = member;
				else if (dim.equals(Dimension.STRATEGY.getDimensionName())) {
					strategyMember = member;
				} 
			}

			//replace parameters from the above section with selected
			Portfolio portfolio = UdfArgumentParser.getPortfolio(portfolioName);
			// Without a Portfolio member, or for an unknown portfolio name, no value is produced.
			if (portfolio == null) return null;

			// Outside account scope, or with no Account member, the account always comes from the
			// portfolio's position key.
			if (portfolio.isAccountScoped() && accIdMember!=null) {
				//an "All" account member leaves the account unset
				if (!accIdMember.isAll())
					accId=accIdMember.getName();
			} else
				accId=portfolio.getPositionKey().account();

			if (portfolio.isClearingScoped() && clearingMember!=null && !clearingMember.isAll())
				clearing=clearingMember.getName();

			if (modelObjectMember != null && !modelObjectMember.isAll())
				modelMember=modelObjectMember.getName();

			//a specific strategy has no VAR value
			if (strategyMember != null && !strategyMember.isAll())
				return null;

			//replace parameters
			if (expiryMember!=null && !expiryMember.isAll())
				expiry = removeDashes(expiryMember, portfolio);

			// Only depth-1 contract members are parsed as numeric contract ids; any other level,
			// or a parse failure, leaves contractId null so the call returns null below.
			if (contractMember!=null && contractMember.getDepth()==1) {
				try {
					contractId = new ContractID(Integer.parseInt(contractMember.getName()));
				} catch (Exception e) {
					LogWriter.Warn(this,"Illegal conId", underlyingMember);
				}
				// With a contract, an unset "#null" expiry is treated as spot.
				if (contractId != null && "#null".equals(expiry))
					expiry = Expiry.SPOTEXPIRY.toYYYYMMDD();
			}

			if (contractId == null)
				return null;

			//don't proceed if no expiry was selected
			if ("#null".equals(expiry)) return null;
			
			// Get the pattern and divisor for the value
			numberFormat.applyPattern(SchemaProcessor.getNumberPattern(portfolio.getSchema()));
			divisor = SchemaProcessor.getDivisor(portfolio.getSchema());
			
			// formatValue reads the pattern and divisor set just above, so both must come from
			// this portfolio's schema before this call.
			String value = computeValue(portfolio, accId, clearing, modelMember, expiry, contractId);

			//unless an "All" industry member is selected, the argument must still be present
			if (industryMember == null || !industryMember.isAll()) {
				// The value has already been computed but is dropped if the argument now evaluates
				// to null.
				if (arguments[0].evaluateScalar(evaluator) == null)
					return null;
			}

			if (value != null)
				return value;
			// A missing or NaN value is shown as the translated NaN label, not as null.
			return RiskNavLanguage.getInstance().translate("RiskNav.NaN");
		} catch (Exception e) {
			// Any failure is logged and yields null rather than propagating into the query.
			LogWriter.Error(this,"Can't present VAR value! ", e);
			return null; //return N/A
		}
	}

	/**
	 * Returns the member's name with all dashes removed.
	 * @param member the native member
	 * @param portfolio the portfolio (unused)
	 * @return the name without dashes
	 */
	private String removeDashes(Member member, Portfolio portfolio) {
		return member.getName().replaceAll("-","");
	}

	public String getDescription() {
		return "Returns VAR value";
	}

	public String getName() {
		return name;
	}

	public Type[] getParameterTypes() {
		return new Type[] {new NumericType()};
	}

	public String[] getReservedWords() {
		return null;
	}

	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	public Syntax getSyntax() {
        return Syntax.Function;
	}
	
	/**
	 * Computes the scenario value from the portfolio's price scanner
	 * @param portfolio the portfolio
	 * @param accId the account
	 * @param clearing the clearing
	 * @param modelMember the model code
	 * @param expiry the contract expiry
	 * @param contractId the contract
	 * @return the formatted value, or null if there is none
	 */
	private String computeValue(Portfolio portfolio, String accId, String clearing, String modelMember, String expiry, ContractID contractId) {
		// Stays NaN when there is no context or no price scanner, and formatValue turns that into
		// null.
		Double variance = Double.NaN;
		//nested portfolios use the context of their parent
		RiskNavContext context = (portfolio.isNested()?portfolio.getParent().getContext():portfolio.getContext());
		if (context != null) {
			PriceScanListener priceScanner = portfolio.getNavContext().getPriceScanListener();
			if (priceScanner!=null)
				variance = priceScanner.getScenarioValue(accId, clearing, modelMember, contractId, expiry);
		}
		return formatValue(variance);
	}

	/**
	 * Helper function to format our result into a string
	 * @param varianceDollars the value to format
	 * @return the formatted value, a marker for infinite values, or null for missing or NaN values
	 */
	private String formatValue(Double varianceDollars) {
		if (varianceDollars == null) {
			return null;
		}else if (varianceDollars.isNaN()){
			return null;
		} else if (!varianceDollars.isInfinite()) {
			// Rescales before formatting; e.g. 2500000 with a divisor of 1000 is formatted as 2500
			// using the schema pattern.
			return numberFormat.format(varianceDollars/divisor);
		} else {
			// Negative infinity shows as a single space, positive infinity as the
			// positive-infinity label.
			return varianceDollars < 0 ? " " : RiskNavConstants.positiveInfinityLabel;
		}
	}
}
