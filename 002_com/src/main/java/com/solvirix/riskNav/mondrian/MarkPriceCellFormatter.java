/*
 * Mondrian cell formatter for mark prices. A string cell value holding three pipe-separated fields
 * (price, contract id and portfolio name) is turned into display text. It uses the portfolio's
 * price decimal settings or the contract's own formatting from the TpsRegistry, then appends the
 * contract suffix. Values that are not such strings are shown through toString.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import mondrian.spi.CellFormatter;

/**
 * The formatter to format mark price cells.
 */
@DontObfuscate
public class MarkPriceCellFormatter implements CellFormatter {
	/**
	 * The pipe is escaped because String.split takes a regular expression, and a bare | would
	 * split between every character.
	 */
	private static final String separatorPattern = "\\|";
	private static final String separator = "|";
	private final TpsRegistry priceSource = Messages.getTpsRegistry();

	@Override
	public String formatCell(Object value) {
		int[] flags = BaseReplacement.getFlags();
		String defaulted = null;

		if (value instanceof String) {
			String result = (String) value;
			String[] splitResult = result.split(separatorPattern);
			try {

				if (splitResult.length == 3) {

					defaulted = splitResult[0];

					Double price = Double.valueOf(defaulted);
					ContractID conId = ContractID.valueOf(splitResult[1]);
					String portfolioName = splitResult[2];

					// From this point on, defaulted holds the raw price text, so early exits and
					// later parse failures show the unformatted number.
					if (flags == null || price == null || !ContractID.isValidConId(conId)) {
						return defaulted;
					}
					// A NaN price renders as an empty cell.
					if (price.isNaN()) {
						return "";
					}

					TpsContract tps = priceSource.findContract(conId, portfolioName);
					double bd = price;

					// Non-default portfolio decimal settings take precedence over contract
					// formatting. Only the default case consults the contract, and it falls back
					// to Double.toString when no contract is registered.
					SchemaProcessor.DecimalFormats formats = UdfArgumentParser.getFormatSettings(portfolioName).getDecimalFormats(RiskMeasure.Price);
					if (formats != SchemaProcessor.DecimalFormats.DEFAULT) {
						defaulted = formats.formatOnSignificantDigits(bd);
					} else {
						defaulted = tps == null ? Double.toString(bd) : tps.formatValue(bd);
					}

					if (tps != null) {
						defaulted = BondTableHolder.decorate(defaulted, tps.getSuffix());
					}
					return defaulted;
				}
			}
			catch (IllegalArgumentException e) {
				return defaulted;
			}
		}

		// Strings without exactly three fields, and all non-string values, end here; a null value
		// yields null.
		return value == null ? defaulted : value.toString();
	}

	/**
	 * Joins the three values with pipes, so 1.5, 4 and "Main" give "1.5|4|Main".
	 */
	public static String createDataForFormatter(double price, int significants, String portfolioName) {
		return Double.toString(price) + separator + Integer.toString(significants) + separator + portfolioName;
	}
}
