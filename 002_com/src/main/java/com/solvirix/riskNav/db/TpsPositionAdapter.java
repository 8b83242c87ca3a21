/*
 * Adapts a ScenarioPosition to the PositionData interface by forwarding each getter to the wrapped
 * position or its contract, keeping no state beyond that reference. Getters that read through the
 * contract or its details throw NullPointerException when either is null.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;

import java.math.BigDecimal;

class TpsPositionAdapter implements PositionData {
    
    /**
     * Read on every call, so later changes to the position show through the adapter.
     */
    private final ScenarioPosition position;

    TpsPositionAdapter(ScenarioPosition position) {
        this.position = position;
    }

    @Override
    public String getLocalSymbol() {
        return position.getScenarioId();
    }

    @Override
    public Contract.AssetType getAssetType() {
        return position.getAssetType();
    }

    @Override
    public ContractID getConid() {
        return position.getConid();
    }

    @Override
    public String getCurrencyCode() {
        return position.getContract().getDetails().getCurrencyCode();
    }

    @Override
    public String getSymbol() {
        return position.getContract().getDetails().getSymbol();
    }

    @Override
    public String getExchange() {
        return position.getContract().getLabel();
    }

    @Override
    public Double getSettlementPrice() {
        return position.getContract().getSettlementPrice();
    }

    @Override
    public double getPrice() {
        return position.getMultiplier();
    }

    @Override
    public double getPositionSize() {
        return position.getPrice();
    }

    @Override
    public BigDecimal getAvgCost() {
        // A new BigDecimal is built from the scenario price on every call.
        return BigDecimal.valueOf(position.getScenarioPrice());
    }

    @Override
    public BigDecimal getMultiplier() {
        return position.getPositionSize();
    }

    @Override
    public boolean isCash() {
        // Cash is decided by whether the contract has an economic value rule, not by the asset
        // type.
        return position.getContract().hasEconomicValueRule();
    }
}
