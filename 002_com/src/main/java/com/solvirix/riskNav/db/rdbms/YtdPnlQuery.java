/*
 * Computes year-to-date realized, mark-to-market and unrealized P&L totals for one portfolio from
 * a given risk table. riskTableFor builds a three-column SUM query, and readRow maps the columns,
 * in order, to whichever of the three types the caller requested.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

class YtdPnlQuery extends RiskMapTableLoader
	{
	public YtdPnlQuery(
			final Collection<PortfolioTotalValueType> portfolioTypes,
			final Collection<String> portfolios,
			final PortfolioRiskDao connector,
			final FlagRetriever flagRetriever)
			{
		super(portfolioTypes, portfolios, connector, flagRetriever);
			}

	/*
	 * (non-Javadoc)
	 * @see com.solvirix.riskNav.db.rdbms.RiskMapTableLoader#readRow(java.sql.ResultSet)
	 */
	@Override
	protected HashMap<PortfolioTotalValueType, Double> readRow(final ResultSet resultSet) throws SQLException
		{
		// Capacity follows the number of requested types.
		final HashMap<PortfolioTotalValueType, Double> holder = new HashMap<PortfolioTotalValueType, Double>(this.portfolioTypes.size());

		try
			{
			// When there is no row, the empty map is returned and no total is reported.
			if (!resultSet.next())
				{
				//	No rows in the result set, so just return.
				return holder;
				}
			}
		catch (final SQLException exp)
			{
			// TODO throw exception to report what had has happened
			throw exp;
			}

		// Reads follow the SELECT order in riskTableFor: realized YTD, then MTM YTD, then
		// unrealized YTD.
		int columnIndex = 1;
		putTotal(PortfolioTotalValueType.REALIZED_PNL_YTD, resultSet.getDouble(columnIndex++), holder);
		putTotal(PortfolioTotalValueType.MTM_PNL_YTD, resultSet.getDouble(columnIndex++), holder);
		putTotal(PortfolioTotalValueType.UNREALIZED_PNL_YTD, resultSet.getDouble(columnIndex++), holder);

		return holder;
		}

	/**
	 * Add the type and value into the hashmap if the type was requested.
	 */
	protected void putTotal(final PortfolioTotalValueType type, final double value, final HashMap<PortfolioTotalValueType, Double> holder)
		{
		if (this.portfolioTypes.contains(type))
			{
			holder.put(type, value);
			}
		}

	@Override
	protected String riskTableFor(final String tableName)
	    {
        StringBuilder builder = new StringBuilder();
        // Realized is pnlytdbase plus pnlrealized times conversion. MTM is mtmytdbase plus pnlDay
        // times conversion. Unrealized is MTM minus realized. For mtmytdbase 20, pnlytdbase 12,
        // pnlDay 2, pnlrealized 1 and conversion 3, this gives 15, 26 and 11.
        builder.append("SELECT SUM(NVL( r.pnlytdbase, 0) "
            + "+ NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)), "      
            + "SUM(NVL( r.mtmytdbase, 0) + NVL(r.pnlDay, 0) * NVL(r.conversion, 0)), "
            + "SUM(NVL(mtmytdbase, 0) - NVL(pnlytdbase, 0) + NVL(r.pnlDay, 0) * NVL(r.conversion, 0)"
            + " - NVL(r.pnlrealized, 0) * NVL(r.conversion, 0)) "
            + "FROM " + tableName + " R "
            + "WHERE r.pfid IN "
            + " (SELECT id FROM Portfolio WHERE portfolio = ?) "
            + "and (NOT (r.conid = 0 ");

        // Every table excludes rows with conid 0. Tables other than the bond risk table also
        // exclude rows with a non-null transformedVolProd.
        if (!TableNames.Bond.getRiskTable().equals(tableName))
            {
            builder.append(" OR r.transformedVolProd IS NOT NULL ");
            }
        
        builder.append(" ))");
        return builder.toString();
	    }
	}
