/*
 * Runnable that resets the notifier for a key and then walks a map from cash type to a map from
 * account key to currency map. It hands the currency maps, with their cash type and account key,
 * to RiskUpdater.populateCashEntry along with the store and the lookup map.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.model.CannotResolveStore.CashType;

import java.util.Map;

class NestedMapTask implements Runnable
{
	final RiskUpdater owner;
	final String key;
	final Map<?, ?> byCashType;
	final EmptyCheck store;
	final Map lookup;

	NestedMapTask(RiskUpdater o, String k, Map<?, ?> map, EmptyCheck s,
	      Map i)
	{
		owner = o;
		key = k;
		byCashType = map;
		store = s;
		lookup = i;
	}

	@Override
	public void run()
	{
		RiskUpdater.getNotifier(owner).reset(key);
		boolean skipCheck = RiskDatabase.isSkipChecks();
		for (Map.Entry<?, ?> cashEntry : byCashType.entrySet())
		{
			// Keys and values are cast without checks, so entries of other types fail here with
			// ClassCastException.
			CashType cashType = (CashType) cashEntry.getKey();
			Map<?, ?> info = (Map<?, ?>) cashEntry.getValue();
			if (skipCheck || info != null)
			{
				for (Map.Entry<?, ?> entry : info.entrySet())
				{
					AccountKey accountKey = (AccountKey) entry.getKey();
					Map currencyMap = (Map) entry.getValue();
					if (skipCheck || currencyMap != null) RiskUpdater.populateCashEntry(owner, store, key, lookup, accountKey, currencyMap, cashType);
					if (skipCheck) break;
				}
			}
			if (skipCheck) break;
		}
	}
}
