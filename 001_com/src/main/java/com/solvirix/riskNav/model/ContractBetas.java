/*
 * Holds beta values, keyed by ContractID, for one owning contract, and serializes them to and from
 * an XML properties document. Each change made through setBeta, removeBeta or a non-empty setBetas
 * sets the modified flag and reports the change to at most one listener, naming the owning
 * contract. fromXml loads values through setBeta and then clears the flag, so only later edits
 * count as modifications.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.ib.jolt.util.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ContractBetas implements BetaSource {
	
	private ConcurrentMap<ContractID, Double> betas;

	private boolean modified = false;
	private BetaListener listener;

	private final ContractID contractId;
	
	public ContractBetas(ContractID contractId) {
		this.contractId = contractId;
		betas = new ConcurrentHashMap<>();
	}
	
	public void setListener(BetaListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean hasBeta(ContractID id) {
		return betas.containsKey(id);
	}

	@Override
	public Double getBeta(ContractID id) {
		return betas.get(id);				
	}

	@Override
	public void setBeta(ContractID id, Double value) {
		// A null or NaN value is a removal; that also marks the object modified and notifies
		// removal even when no beta existed.
		if(value == null || Double.isNaN(value)) {
			removeBeta(id);
			return;
		}
					
		// The invalid id is refused with a logged stack trace; nothing changes and no listener is
		// called.
		if(ContractID.INVALID_CONID.equals(id)) {
			LogWriter.Warn(this, "Trying to set manual beta for unknown contract.", new Exception("Stack trace"));
			return;
		}
		
		betas.put(id, value);
		modified = true;
		notifyBetaChanged(id, value);
	}

	@Override
	public Double removeBeta(ContractID id) {
		// Set before the remove, so the flag turns true even when the id had no entry.
		modified = true;
		Double result = betas.remove(id);
		notifyBetaRemoved(id);
		return result;
	}
	
	@Override
	public void setBetas(Map<ContractID, Double> betas) {
		// The bulk path fires no per-entry events; it sends one onBetasChanged at the end instead.
		for(Map.Entry<ContractID, Double> entry : betas.entrySet()) {
			ContractID id = entry.getKey();
			Double value = entry.getValue();
			
			if(value == null || Double.isNaN(value)) {
				this.betas.remove(id);
			}else {
				if(ContractID.INVALID_CONID.equals(id)) {
					LogWriter.Warn(this, "Trying to set manual beta for unknown contract.", new Exception("Stack trace"));
				}else {
					this.betas.put(id, value);			
				}
			}
		}
		
		
		// This checks the argument map, not the stored one, so any non-empty input sets modified
		// and notifies, even if every entry was rejected.
		if(betas.isEmpty() == false) {
			modified = true;
			notifyBetasChanged();
		}
	}

	protected void notifyBetaChanged(ContractID conID, double Beta) {
		// Reads the field once into a local so a concurrent setListener cannot null it between the
		// check and the call.
		BetaListener listener = this.listener;
		if(listener != null) {
			listener.onBetaChanged(contractId, conID, Beta);
		}
	}

	protected void notifyBetaRemoved(ContractID conID) {
		BetaListener listener = this.listener;
		if(listener != null) {
			listener.onBetaRemoved(contractId, conID);
		}
	}

	protected void notifyBetasChanged() {
		BetaListener listener = this.listener;
		if(listener != null) {
			listener.onBetasChanged(contractId);
		}		
	}
	
	@Override
	public String toXml() {
		Properties props = new Properties();

		for(Map.Entry<ContractID, Double> entry : getBetas().entrySet()){
			props.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return PropertiesUtils.propsToXml(props, "");
	}

	@Override
	public boolean isModified() {
		return modified;
	}
	
	@Override
	public Map<ContractID, Double> getBetas() {
		// Returns a copy, so callers cannot change the stored map through it.
		return new HashMap<>(betas);
	}
	
	public static ContractBetas fromXml(String xml, ContractID contractId) {
		ContractBetas result = new ContractBetas(contractId);

		Properties props = PropertiesUtils.xmlToProps(xml);

		for(String value : props.stringPropertyNames()){ 
			// Keys go through ContractID.valueOf and values through Double.parseDouble, so a
			// malformed entry throws and loading stops.
			result.setBeta(ContractID.valueOf(value), Double.parseDouble(props.getProperty(value)));
		}
		
		// Resets the flag set by the setBeta calls above, because loading stored values is not an
		// edit.
		result.modified = false;
		return result;
	}
	
	@Override
	public boolean isEmpty() {
		return betas.isEmpty();
	}

	@Override
	public ContractID getContractId() {
		return contractId;
	}
}
