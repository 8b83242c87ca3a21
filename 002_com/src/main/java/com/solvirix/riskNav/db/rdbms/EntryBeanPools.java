/*
 * Keeps a single set of three bean pools, one each for contract, bond and basic risk entries, and
 * lends and takes back beans through BeanPool's static borrow, release, evict and clear calls.
 * Callers borrow a typed bean from a get method and hand it back through addBean, while the two
 * public static methods act on all three pools at once.
 */
package com.solvirix.riskNav.db.rdbms;

public enum EntryBeanPools {
    INSTANCE;

    /**
     * Set to 10 in the static initializer and read only through getDifferenceToRemove.
     */
    private static int DIFFERENCE_TO_REMOVE;
    private BeanPool<ContractEntry> riskBeanPool_ = new BeanPool<>(ContractEntry.factory, null);
    private BeanPool<BondRiskEntry> bondBeanPool_ = new BeanPool<>(BondRiskEntry.factory, null);
    private BeanPool<BasicRiskEntry> basicBeanPool_ = new BeanPool<>(BasicRiskEntry::new, null);

    static {
        DIFFERENCE_TO_REMOVE = 10;
    }

    static ContractEntry getRiskEntrybean() {
        return (ContractEntry) BeanPool.borrowFrom(INSTANCE.riskBeanPool_);
    }

    static BasicRiskEntry getBasicEntrybean() {
        return (BasicRiskEntry) BeanPool.borrowFrom(INSTANCE.basicBeanPool_);
    }

    static BondRiskEntry getBondEntrybean() {
        return (BondRiskEntry) BeanPool.borrowFrom(INSTANCE.bondBeanPool_);
    }

    /**
     * When RiskUpdater.getSentinel() returns null, the bean goes to the first pool whose type it
     * is an instance of, checked in the order contract, bond, basic, and the method returns after
     * that one release; a bean of none of the three types goes back to no pool.
     */
    static <T extends ValueHolder> void addBean(T bean) {
        int[] sentinel = RiskUpdater.getSentinel();
        boolean matches = bean instanceof ContractEntry;
        if (sentinel == null) {
            if (matches) {
                BeanPool.releaseTo(INSTANCE.riskBeanPool_, (ContractEntry) bean);
                if (sentinel == null) {
                    return;
                }
            }
            matches = bean instanceof BondRiskEntry;
        }
        if (sentinel == null) {
            if (matches) {
                BeanPool.releaseTo(INSTANCE.bondBeanPool_, (BondRiskEntry) bean);
                if (sentinel == null) {
                    return;
                }
            }
            matches = bean instanceof BasicRiskEntry;
        }
        if (matches) {
            BeanPool.releaseTo(INSTANCE.basicBeanPool_, (BasicRiskEntry) bean);
        }
    }

    void clearUnused() {
        BeanPool.evictFrom(riskBeanPool_);
        BeanPool.evictFrom(basicBeanPool_);
        BeanPool.evictFrom(bondBeanPool_);
    }

    void clearAll() {
        BeanPool.clearFrom(riskBeanPool_);
        BeanPool.clearFrom(basicBeanPool_);
        BeanPool.clearFrom(bondBeanPool_);
    }

    public static void clearPools() {
        INSTANCE.clearAll();
    }

    public static void clearUnusedBeansFromPools() {
        INSTANCE.clearUnused();
    }

    static int getDifferenceToRemove() {
        return DIFFERENCE_TO_REMOVE;
    }
}
