/*
 * Maps enum ordinals to small case numbers so that switches can use plain ints;
 * DateCurveListRenderer switches on the dateCurveTypeMap values 1 to 5.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.view.osa.CompactOsaController.CompactOsaBean.DateCurveType;

class OsaEventMappings 
{
	static final int[] dateCurveTypeMap;

	static
	{
		// The array is sized by the enum, so every ordinal is a valid index, and slots left
		// unassigned stay 0, which matches no case. Each assignment catches NoSuchFieldError, so a
		// constant missing from the enum at run time leaves its slot at 0 instead of failing class
		// initialization.
		dateCurveTypeMap = new int[DateCurveType.values().length];
		{
			try { dateCurveTypeMap[DateCurveType.Now.ordinal()] = 1; } catch (NoSuchFieldError e) {}
			try { dateCurveTypeMap[DateCurveType.VolCoordinated.ordinal()] = 2; } catch (NoSuchFieldError e) {}
			try { dateCurveTypeMap[DateCurveType.ClsVolCoordinated.ordinal()] = 3; } catch (NoSuchFieldError e) {}
			try { dateCurveTypeMap[DateCurveType.CustomDate.ordinal()] = 4; } catch (NoSuchFieldError e) {}
			try { dateCurveTypeMap[DateCurveType.ExpiryBased.ordinal()] = 5; } catch (NoSuchFieldError e) {}
			try { dateCurveTypeMap[DateCurveType.PrevClose.ordinal()] = 6; } catch (NoSuchFieldError e) {}
		}
	};
	
	static final int[] osaChangeEventMap;

	static
	{
		osaChangeEventMap = new int[OsaChangeEvent.values().length];
		{
			try { osaChangeEventMap[OsaChangeEvent.Subscribed.ordinal()] = 1; } catch (NoSuchFieldError e) {}
			try { osaChangeEventMap[OsaChangeEvent.Unsubscribed.ordinal()] = 2; } catch (NoSuchFieldError e) {}
			try { osaChangeEventMap[OsaChangeEvent.Reseted.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		}
	};
}
