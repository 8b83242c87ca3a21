/*
 * Sums gross and net exposure for one portfolio from a given risk table and reports them under the
 * total types the caller requested. riskTableFor picks the SQL for the table: a sum of absolute
 * amounts times conversion for gross, and a sum of signed amounts times conversion for net.
 * readRow reads those two columns. Gross is filed under two total types and net under three, each
 * only if it is in portfolioTypes.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

class ExposureTotalsQuery extends RiskMapTableLoader
	{
	public ExposureTotalsQuery(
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
		// These stay 0.0 when the result set has no row.
		double grossExposure = 0.0;
		double netExposure = 0.0;
		
		try
			{
			if (resultSet.next())
				{
				// Column 1 is the absolute-value sum and column 2 the signed sum, matching the
				// SELECT order in riskTableFor. For amounts -5 and 3 with conversion 2, gross is
				// 16 and net is -4. A SQL NULL sum, as when no rows match, reads as 0.0 through
				// getDouble.
				grossExposure = resultSet.getDouble(1);
				netExposure = resultSet.getDouble(2);
				}
			}
		catch (final SQLException exp)
			{
			// TODO throw exception to report what had has happened
			throw exp;
			}
		
		final HashMap<PortfolioTotalValueType, Double> holder = new HashMap<PortfolioTotalValueType, Double>(2);

		// The same gross figure fills both gross types, and the same net figure fills the three
		// net types.
		putTotal(PortfolioTotalValueType.GROSS_EXPOSURE_VALUE, grossExposure, holder);
		putTotal(PortfolioTotalValueType.GROSS_VALUE, grossExposure, holder);
		putTotal(PortfolioTotalValueType.NET_EXPOSURE_VALUE, netExposure, holder);
		putTotal(PortfolioTotalValueType.NET_VALUE, netExposure, holder);
		putTotal(PortfolioTotalValueType.NET_VALUE_WITH_AWAY, netExposure, holder);

		return holder;
		}

	/**
	 * Add the type and value into the hashmap if the type was requested.
	 */
	protected void putTotal(final PortfolioTotalValueType type, final double value, final HashMap<PortfolioTotalValueType, Double> holder)
		{
		// Types the caller did not request are left out of the map, so callers must not expect all
		// five keys.
		if (this.portfolioTypes.contains(type))
			{
			holder.put(type, value);
			}
		}
	
	@Override
	protected String riskTableFor(final String tableName)
	    {
	    String sql = "";
	    // Bond risk rows sum VALUE directly, without the futures-like switch used by the other
	    // tables.
	    if (TableNames.Bond.getRiskTable().equals(tableName))
	        {
	        sql = "SELECT SUM(ABS(R.VALUE) * R.CONVERSION), "
	            + "SUM((R.VALUE) * R.CONVERSION) "
	            + "FROM " + TableNames.Bond.getRiskTable() + " R " 
	            + "WHERE R.PFID IN " 
    	        + " (SELECT id FROM Portfolio WHERE portfolio = ?) ";
	        }
	    else if ("CASHTABLE".equals(tableName))
	        {
            sql = "SELECT SUM(ABS(R.SIZE) * R.CONVERSION), " 
                + "SUM((R.SIZE) * R.CONVERSION) "
                + "FROM CASHTABLE R " 
                + "WHERE R.PFID IN " 
                + " (SELECT id FROM Portfolio WHERE portfolio = ?) ";

	        }
	    else if (TableNames.Forex.getRiskTable().equals(tableName))
	        {
            // For forex, CASEWHEN takes PNLDAY when ISLIKEFUT is '1' and VALUE otherwise. The join
            // to the contract table lets cash asset rows be dropped below.
            sql = "SELECT SUM(ABS(CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)) * R.CONVERSION),"
                + "SUM((CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)) * R.CONVERSION)  "
                + "FROM " + TableNames.Forex.getRiskTable() + " R "
                + "Join " + TableNames.Forex.getContractTable() + " P "
                + "on R.CONID=P.CONID "
                + "WHERE R.PFID IN " 
                + " (SELECT id FROM Portfolio WHERE portfolio = ?) ";
            sql += " AND P.ASSETTYPE != 'CASH'";	        
	        }
	    else
	        {
	        // Any other table name is put into the FROM clause through %s. Every branch leaves one
	        // ? for the portfolio name.
	        sql = "SELECT SUM(ABS(CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)) * R.CONVERSION),"
	            + "SUM((CASEWHEN(R.ISLIKEFUT = '1',R.PNLDAY,R.VALUE)) * R.CONVERSION) "
	            + "FROM %s R "
	            + "WHERE R.PFID IN " 
                + " (SELECT id FROM Portfolio WHERE portfolio = ?) ";
	        sql = String.format(sql, tableName);
	        }
	    
	    return sql;
	    }
	}
