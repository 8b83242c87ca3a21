package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.Objects;
import java.util.function.Function;

import psagg.PositionIf;
import psagg.TPSManagerIf;

/**
 * Margin scan source that rebuilds whenever the contract's price key changes.
 */
public class DynamicMargin extends AbstractMarginScan {
	/** Construct dynamic margin scan source */
	public DynamicMargin(ContractID contractId, PositionSource positions, Function<ContractID, String> keyGenerator, TPSManagerIf<PositionIf> tpsManager) {
		super(contractId, positions, tpsManager);
		this.keyGenerator = keyGenerator;
	}
	
	
	/** 
	 * Rebuild the price scans when the contract's key changed, nothing is loaded yet or the last build is pending
	 * @return true if the price scans were rebuilt
	 */
	@Override
	public boolean isTheoretical() {
	    String newKey = keyGenerator.apply(contractId);
	    // Skips the rebuild only when the key is unchanged, something is loaded and the last build
	    // did not stay pending; a null key equals a previous null key.
	    if (Objects.equals(newKey, lastKey) && loaded && !pending)
	    	return false;
	    // The key is recorded before building, so a pending build is retried on the next call even
	    // with the same key.
	    lastKey = newKey;
	    loaded = true;
	    return buildScans();
	}
	
	/** Build price scans */
	@Override
	protected boolean buildScans() {
		if (isActive()) {
	    	// Pending is cleared first so that only a failing price check below marks it again.
	    	pending = false;

	    	TpsRegistry registry = Messages.getRegistry();
	    	// One position without prices under its own key holds back the whole build.
	    	if (getPositionHierarchy().hasAny(pi -> isUnpriced(registry, pi)))
	    		pending = true;
	    	else {
			    priceSet = buildTps(tpsManager, ScanType.DYNAMIC);
			    reset();
			    return true;
	    	}
	    }
	    // An inactive source returns false without changing pending.
	    return false;
	}

	/** Check whether the position's contract has no priced entry under its key */
	private boolean isUnpriced(TpsRegistry registry, PositionIf pi) {
		ContractID conid = pi.getConid();
        TpsContract tps = registry.findByKey(conid, keyGenerator.apply(conid));
        
        return tps==null || !tps.hasPrices();
	}
	
	
	/** Key for identifying price data on this contract */
	private final Function<ContractID, String> keyGenerator;
	/**
	 * Null until the first check, so the first call always builds.
	 */
	private transient String lastKey = null;

}
