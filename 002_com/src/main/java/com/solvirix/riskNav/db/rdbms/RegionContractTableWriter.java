/*
 * Adds two columns, a country code and a region code, to the contract table by overriding the base
 * writer's hooks, which append column definitions, insert placeholders and bindings after the base
 * columns. It also provides an update that sets both values on a contract row afterwards.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**********************************************************************************************************************
 * Descendant of ContractTableWriter responsible for writing out the region-related attributes.
 *
 */
public class RegionContractTableWriter extends ContractTableWriter
{
	/** update statement to update the region*/
	private PreparedStatement updateRegionStatement;

	public RegionContractTableWriter(RiskDatabase db, TableNames names)
	{
		super(db, names);
	}

	@Override
	protected String getExtraColumns()
	{
		// Two columns here must match the two placeholders below and the two values bound in
		// bindExtra, in the same order.
		return "countryCode CHAR(2) default null, regionCode integer default null";
	}

	@Override
	protected String getExtraPlaceholders()
	{
		return "?, ?";
	}

	@Override
	protected int bindExtra(PreparedStatement statement, ContractRecord crRec, int index) throws SQLException
	{
		// only fill for non-derivatives
		boolean nonDeriv = !crRec.getAssetType().isDerivative();
		// A derivative gets NULL in both columns, while a stock keeps its record's country and
		// region. The returned index is the input index plus two.
		statement.setString(index++, nonDeriv ? crRec.getCountryCode() : null);
		DbUtils.setNullableInt(statement, index++, nonDeriv ? crRec.getRegionCode() : null);
		return index;
	}

	
	/***********************************************************************************************
	 * Update country and region of the contract
	 */
	public void updateRegion(ContractID conId, String country, Integer regionInt)
	{
		try
		{
			// The statement is prepared on the first call and reused. If preparing it fails, the
			// error is logged and the binding below then fails and is caught and logged too.
			if (updateRegionStatement==null)
				updateRegionStatement = getConnection().prepareStatement("UPDATE "+getContractTable()+" SET countryCode = ?, regionCode = ? WHERE conId = ? AND conId = underId");
		}
		catch (SQLException e) {
			LogWriter.Error(this, e);
		}
		
		try
		{
			int idx=1;
			updateRegionStatement.setString(idx++, country);
			// A null region is stored as SQL NULL rather than a number.
			if (regionInt == null)
				updateRegionStatement.setNull(idx++, java.sql.Types.INTEGER);
			else
				updateRegionStatement.setInt(idx++, regionInt);
			updateRegionStatement.setInt(idx++, conId.getConid());
			updateRegionStatement.executeUpdate();
		}
		catch (Exception e) {
			// log it and forget it
			LogWriter.Error(this, e);
		}
	}
}
