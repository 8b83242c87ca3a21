package com.solvirix.riskNav.margin;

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
	},
	PercetangeWrtClose("MarginNotes.DomainAxis.PercentWrtClose")
	{
		@Override
		public double getDomainValue(double price, MarginModel2 data)
		{
			double close = data.getPrimaryValue();
			return (price - close) / close * 100.0;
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
}
