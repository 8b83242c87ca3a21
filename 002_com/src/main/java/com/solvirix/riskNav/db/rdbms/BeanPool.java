package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DefaultCentralPo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.Supplier;

/**
 * A pool of reusable beans. Beans are created by the factory when the pool is
 * empty and are stamped when borrowed; idle beans whose stamp is too old can be
 * evicted.
 *
 * @param <T> A reusable bean
 */
class BeanPool<T extends ValueHolder>
{
	/**
	 * Idle items in order from most recently released to least recently
	 * released, so the oldest items are at the end of the list.
	 * */
	private LinkedList<T> idleItems;

	/**
	 * Quick lookup to detect items released to the pool more than once.
	 * */
	private Set<T> pooledItems;

	/** Creates new items when the pool is empty. */
	private final Supplier<T> factory;

	/**
	 * Instances are built only through the token constructor, so the pool is created only inside
	 * this package.
	 */
	private BeanPool(Supplier<T> factory)
	{
		idleItems =  new LinkedList<>();
		pooledItems =  new HashSet<>();
		this.factory = factory;
	}

	/*
	 * Returns a new instance when the pool is empty, otherwise the most recently
	 * released one stamped with the current clock.
	 */
	private synchronized T borrow()
	{
		int[] sentinel = RiskUpdater.getSentinel();

		if (sentinel == null && idleItems.isEmpty())
		{
			return factory.get();
		}

		// Takes the most recently released bean. Its stamp is reset to the current clock, so
		// evictIdle sees it as fresh.
		T v = idleItems.pollFirst();

		pooledItems.remove(v);

		synchronized (v)
		{
			v.setValue( DefaultCentralPo.clock.longValue() );
		}

		return v;
	}

	/*
	 * Returns an instance of this bean to the pool, to be used in future borrow
	 * requests.
	 */
	private synchronized void release(T t)
	{
		int[] sentinel = RiskUpdater.getSentinel();

		// A bean already in pooledItems is not added again. It is logged as a duplicate so it
		// cannot be handed out twice.
		if (sentinel == null && pooledItems.add(t))
		{
			idleItems.addFirst(t);
		} else
		{
			Exception exception = new Exception("Multiple bean retrun to the pool!");
			LogWriter.Error(this, "Duplicated element!", t, exception);
		}
	}

	/*
	 * Removes idle beans from the end of the pool whose stamp is older than the
	 * allowed threshold.
	 */
	private synchronized void evictIdle()
	{
		int[] sentinel = RiskUpdater.getSentinel();

		if (sentinel == null && idleItems.isEmpty())
		{
			return;
		}

		// Beans stamped before clock minus the threshold are stale. For example, with a clock of
		// 1000 and a threshold of 300, stamps below 700 are evicted.
		long d = DefaultCentralPo.clock.intValue() - EntryBeanPools.getDifferenceToRemove();

		// Scans from the oldest end and stops at the first fresh bean, since stamps get newer
		// toward the front.
		for (T v = idleItems.getLast(); sentinel == null && v != null; v = sentinel != null || idleItems.isEmpty() ? null : idleItems.getLast())
		{
			if (sentinel == null && v.getValue2() < d)
			{
				idleItems.removeLast();
				pooledItems.remove(v);
				if (sentinel == null && idleItems.isEmpty())
				{
					v = null;
				} else
				{
					v = idleItems.getLast();
				}
			} else
			{
				break;
			}
		}
	}

	/**
	 * Drops all idle beans without touching borrowed ones. Those can still be released later.
	 */
	private synchronized void clearAll()
	{
		idleItems.clear();
		pooledItems.clear();
	}

	////////////////////////////////////////////////////////////////
	// PoolAccessToken controlled static interface
	////////////////////////////////////////////////////////////////

	BeanPool(Supplier supplier, PoolAccessToken poolAccessToken) {
		this(supplier);
	}


	static ValueHolder borrowFrom(BeanPool v)
	{
		return v.borrow();
	}


	static void releaseTo(BeanPool v, ValueHolder vh)
	{ 
		v.release(vh);
	}


	static void evictFrom(BeanPool v)
	{
		v.evictIdle();
	}


	static void clearFrom(BeanPool v)
	{
		v.clearAll();
	}
}
