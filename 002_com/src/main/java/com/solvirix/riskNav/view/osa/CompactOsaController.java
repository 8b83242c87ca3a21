/*
 * Pairs each date-curve choice with the OSA type it plots.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaType;

public class CompactOsaController
{
	public static class CompactOsaBean
	{
		public enum DateCurveType
		{
			ExpiryBased(OsaType.Regular),
			/**
			 * This choice has no OSA type, so getOsaType returns null for it.
			 */
			PrevClose(null),
			CustomDate(OsaType.CustomDate),
			Now(OsaType.MostRecent),
			VolCoordinated(OsaType.VolCoordinated),
			ClsVolCoordinated(OsaType.ClsVolCoordinated),
			;

			private final OsaType type_;


			private DateCurveType(OsaType type_)
			{
				this.type_ = type_;
			}


			public OsaType getOsaType()
			{
				return
					type_;
			}
		}
	}
}
