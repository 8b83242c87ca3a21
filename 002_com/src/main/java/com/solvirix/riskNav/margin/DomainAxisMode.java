package com.solvirix.riskNav.margin;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * What the margin chart's domain axis shows: the underlying price, or the price change in percent
 * of the close (the primary scan's value). Constant names are stored in the settings.
 */
public enum DomainAxisMode
{
	Price("MarginNotes.DomainAxis.Price")
	{
		@Override
		public double getDomainValue(double price, MarginModel2 data)
		{
			return price;
		}

		@Override
		public double getPrice(double domainValue, MarginModel2 data)
		{
			return domainValue;
		}
	},
	/**
	 * The constant name is stored in the settings, so renaming it breaks saved settings.
	 */
	PercetangeWrtClose("MarginNotes.DomainAxis.PercentWrtClose")
	{
		@Override
		public double getDomainValue(double price, MarginModel2 data)
		{
			double close = data.getPrimaryValue();
			// Close 50 and price 55 give 10. A close of 0 gives an infinite value or NaN.
			return (price - close) / close * 100.0;
		}

		@Override
		public double getPrice(double domainValue, MarginModel2 data)
		{
			// Inverse of getDomainValue: close 50 and value 10 give 55.
			return data.getPrimaryValue() * (1.0 + domainValue / 100.0);
		}
	};

	private final String tag;

	DomainAxisMode(String tag)
	{
		this.tag = tag;
	}

	/** Bundle key of the menu text; its one argument is the class group's name. */
	public String tag()
	{
		return tag;
	}

	/** The position on the domain axis of the given underlying price. */
	public abstract double getDomainValue(double price, MarginModel2 data);

	/** The underlying price at the given position of the domain axis. */
	public abstract double getPrice(double domainValue, MarginModel2 data);

	/** The position on the domain axis of the current (real-time) price, which moves with the market data. */
	public double getReferenceValue(MarginModel2 data)
	{
		// Measured with the tertiary value, while the percent mode takes its base from the primary
		// value.
		return getDomainValue(data.getTertiaryValue(), data);
	}

	/** Format of the axis values for display: prices, or percentages of the close. */
	public NumberFormat getNumberFormatForGUI()
	{
		// A new format per call, since DecimalFormat is not thread-safe. The quoted % does not
		// multiply by 100, so 12.5 shows as "12.50%".
		return new DecimalFormat(this == Price ? "#,##0.00##" : "0.00'%'");
	}
}
