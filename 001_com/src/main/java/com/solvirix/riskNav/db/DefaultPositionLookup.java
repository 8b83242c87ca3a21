/*
 * Answers position queries across all tabs by asking each tab's view in turn and merging the
 * answers. Collection results are unioned into a Set, so a position reported by several tabs
 * appears once as far as ComboPosition equality goes. Single-result queries drop null answers and
 * take whichever match findAny yields, or null when no tab has one. With no tabs, every query
 * returns false, an empty set, null or 0.0.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.AccountSelection;
import com.solvirix.riskNav.model.tps.ComboPosition;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskfeed.api.ComboKeyITF;

/**
 * This class implements position lookup by merging together the
 * positions from all tabs
 */
class DefaultPositionLookup implements PositionLookup {

    /**
     * The tabs are streamed anew on every call; nothing is cached here.
     */
    final CategoryTabs source;

    DefaultPositionLookup(CategoryTabs tabs) {
        source = tabs;
    }

    @Override
    public boolean hasPositions() {
        // Returns true as soon as any tab's view reports positions; false when there are no
        // tabs.
        return source.streamTabs().anyMatch(DefaultPositionLookup::isEmptyIn);
    }

    @Override
    public boolean hasContractPosition(ContractID conid) {
        // True as soon as one tab's view holds a position in the contract.
        return source.streamTabs().anyMatch(tab -> hasContractIn(conid, tab));
    }

    @Override
    public Set<ComboPosition> getPositions(AccountScope key) {
        // Unions each tab's positions for the key.
        return source.streamTabs().flatMap(tab -> streamByKey(key, tab)).collect(Collectors.toSet());
    }

    @Override
    public ComboPosition getPositionForKey(AccountScope key, ContractID conid) {
        // Example: if tab one answers null and tab two answers with a position, tab two's position
        // is returned.
        return source.streamTabs().map(tab -> findKeyContractIn(key, conid, tab)).filter(DefaultPositionLookup::isPresentAny).findAny().orElse(null);
    }

    @Override
    public ComboPosition getPosition(ContractID conid) {
        return source.streamTabs().map(tab -> findContractIn(conid, tab)).filter(DefaultPositionLookup::isPresentDerived).findAny().orElse(null);
    }

    @Override
    public ComboPosition getComboPosition(AccountScope key, ComboConID comboConid) {
        // Only non-null combo positions from the tabs count; null is returned if no tab matches.
        return source.streamTabs().map(tab -> findComboIn(key, comboConid, tab)).filter(DefaultPositionLookup::isPresentPosition).findAny().orElse(null);
    }

    @Override
    public Set<ComboPosition> getAllPositions() {
        return source.streamTabs().flatMap(DefaultPositionLookup::streamPositions).collect(Collectors.toSet());
    }

    @Override
    public Account getDimension(String code) {
        // Returns an Account from any tab whose view knows the code, or null.
        return source.streamTabs().map(tab -> findLabelIn(code, tab)).filter(DefaultPositionLookup::isPresent).findAny().orElse(null);
    }

    @Override
    public double getComboValue(AccountScope key, ComboKeyITF keyComps) {
        // A zero from a tab counts as no value. Tab values 0 and 4.5 give 4.5, and all zeros give
        // 0.0.
        return source.streamTabs().mapToDouble(tab -> comboValueFrom(key, keyComps, tab)).filter(DefaultPositionLookup::isNonZero).findAny().orElse(0.0d);
    }

    @Override
    public Set<AccountSelection> getGroups() {
        // Groups from all tabs are unioned, so shared groups collapse to one entry.
        return source.streamTabs().flatMap(DefaultPositionLookup::streamHoldings).collect(Collectors.toSet());
    }

    private static Stream<AccountSelection> streamHoldings(ProductPortfolio tab) {
        return tab.getView().getGroups().stream();
    }

    private static boolean isNonZero(double comboValue) {
        return comboValue != 0;
    }

    private static double comboValueFrom(AccountScope key, ComboKeyITF keyComps, ProductPortfolio tab) {
        return tab.getView().getComboValue(key, keyComps);
    }

    private static boolean isPresent(Account label) {
        return label != null;
    }

    private static Account findLabelIn(String code, ProductPortfolio tab) {
        return tab.getView().getDimension(code);
    }

    private static Stream<ComboPosition> streamPositions(ProductPortfolio tab) {
        return tab.getView().getAllPositions().stream();
    }

    private static boolean isPresentPosition(ComboPosition pos1) {
        return pos1 != null;
    }

    private static ComboPosition findComboIn(AccountScope key, ComboConID comboConid, ProductPortfolio tab) {
        return tab.getView().getComboPosition(key, comboConid);
    }

    private static boolean isPresentDerived(ComboPosition pos2) {
        return pos2 != null;
    }

    private static ComboPosition findContractIn(ContractID conid, ProductPortfolio tab) {
        return tab.getView().getPosition(conid);
    }

    private static boolean isPresentAny(ComboPosition pos3) {
        return pos3 != null;
    }

    private static ComboPosition findKeyContractIn(AccountScope key, ContractID conid, ProductPortfolio tab) {
        return tab.getView().getPositionForKey(key, conid);
    }

    private static Stream<ComboPosition> streamByKey(AccountScope key, ProductPortfolio tab) {
        return tab.getView().getPositions(key).stream();
    }

    private static boolean hasContractIn(ContractID conid, ProductPortfolio tab) {
        return tab.getView().hasContractPosition(conid);
    }

    /**
     * Returns the view's own hasPositions answer, which is what hasPositions above matches on.
     */
    private static boolean isEmptyIn(ProductPortfolio tab) {
        return tab.getView().hasPositions();
    }

}
