/*
 * Implements TabDataSource over a CategoryTabs group by forwarding each query to the TabDataSource
 * of every ProductPortfolio in group.tabStream() and combining the answers. Boolean queries use
 * allMatch or anyMatch and counts are summed. Position and account collections merge into sets, so
 * equal elements collapse. Single lookups return a non-null answer from some tab, or null. Each
 * call opens a fresh stream, so the tabs are read anew every time and nothing is cached.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskfeed.api.ComboKeyITF;

class PortfolioQuery implements TabDataSource
{
    final CategoryTabs group;

    PortfolioQuery( CategoryTabs _group )
    {
        group = _group;
    }

    @Override
    public boolean isLoaded()
    {
        // allMatch is true on an empty stream, so a group with no tabs counts as loaded.
        return group.tabStream().allMatch( PortfolioQuery::isDone );
    }

    @Override
    public int getCount()
    {
        // Summed with no deduplication, unlike the set-returning queries: tabs reporting 3 and 5
        // give 8.
        return group.tabStream().mapToInt( PortfolioQuery::countOf ).sum();
    }

    @Override
    public boolean hasContract( ContractID _contractID )
    {
        return group.tabStream().anyMatch( _tab -> hasContract( _contractID, _tab ) );
    }

    @Override
    public Set<ScenarioPosition> getPositions( AccountScope _scope )
    {
        // flatMap joins the scoped positions of every tab into one set.
        return group.tabStream()
                    .flatMap( _tab -> itemsFor( _scope, _tab ) )
                    .collect( Collectors.toSet() );
    }

    @Override
    public ScenarioPosition getPosition( AccountScope _scope, ContractID _contractID )
    {
        // findAny gives no fixed choice when several tabs hold the contract; a null is returned
        // only when every tab answers null.
        return group.tabStream()
                    .map( _tab -> findContractIn( _scope, _contractID, _tab ) )
                    .filter( Objects :: nonNull )
                    .findAny()
                    .orElse( null );
    }

    @Override
    public ScenarioPosition getPositionByContract( ContractID _contractID )
    {
        return group.tabStream()
                    .map( _tab -> getPositionByContract( _contractID, _tab ) )
                    .filter( Objects :: nonNull )
                    .findAny()
                    .orElse( null );
    }

    @Override
    public ScenarioPosition getComboPosition( AccountScope _scope, ComboConID _comboID )
    {
        return group.tabStream()
                       .map( _tab -> findCombo( _scope, _comboID, _tab ) )
                       .filter( Objects :: nonNull )
                       .findAny()
                       .orElse( null );
    }

    @Override
    public Set<ScenarioPosition> getAllPositions()
    {
        return group.tabStream()
                    .flatMap( PortfolioQuery :: itemsOf )
                    .collect( Collectors.toSet() );
    }

    @Override
    public Account getAccount( String _accountName )
    {
        return group.tabStream()
                    .map( _tab -> findByName( _accountName, _tab ) )
                    .filter( Objects :: nonNull )
                    .findAny()
                    .orElse( null );
    }

    @Override
    public double getComboValue( AccountScope _scope, ComboKeyITF _comboKey )
    {
        // A zero from a tab counts as no answer, so a non-zero value wins: tab values 0, 2.5, 0
        // give 2.5. All zeros, or no tabs, give 0.
        return group.tabStream()
                    .mapToDouble( _tab -> valueOf( _scope, _comboKey, _tab ) )
                    .filter( PortfolioQuery :: isNonZero )
                    .findAny()
                    .orElse( 0d );
    }

    @Override
    public Set<ModelSelection> getAccounts()
    {
        // Accounts from all tabs are merged into one set.
        return group.tabStream().flatMap( PortfolioQuery::pendingItems ).collect( Collectors.toSet() );
    }

    @Override
    public boolean isEmpty()
    {
        // True only when every tab's source reports empty, and true for a group with no tabs.
        return group.tabStream().allMatch( PortfolioQuery :: hasPending );
    }

    // Supporting operations used by the public interface
    private static boolean hasPending( ProductPortfolio _product )
    {
        // Like every helper below, this forwards one call to the tab's own TabDataSource; a tab
        // whose getTabDataSource() returns null would throw NullPointerException.
        return _product.getTabDataSource().isEmpty();
    }

    private static Stream<ModelSelection> pendingItems( ProductPortfolio _product )
    {
        return _product.getTabDataSource().getAccounts().stream();
    }

    private static boolean isNonZero( double _value )
    {
        // Exact comparison: 0.0 and -0.0 are dropped, while NaN and tiny values still count as
        // answers.
        return _value != 0d;
    }

    private static double valueOf( AccountScope _scope, ComboKeyITF _comboKey, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getComboValue( _scope, _comboKey );
    }

    private static Account findByName( String _accountName, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getAccount( _accountName );
    }

    private static Stream<ScenarioPosition> itemsOf( ProductPortfolio _product )
    {
        return _product.getTabDataSource().getAllPositions().stream();
    }

    private static ScenarioPosition findCombo( AccountScope _scope, ComboConID _comboID, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getComboPosition( _scope, _comboID );
    }

    private static ScenarioPosition getPositionByContract( ContractID _contractID, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getPositionByContract( _contractID );
    }

    private static ScenarioPosition findContractIn( AccountScope _scope, ContractID _contractID, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getPosition( _scope, _contractID );
    }

    private static Stream<ScenarioPosition> itemsFor( AccountScope _scope, ProductPortfolio _product )
    {
        return _product.getTabDataSource().getPositions( _scope ).stream();
    }

    private static boolean hasContract( ContractID _contractID, ProductPortfolio _product )
    {
        return _product.getTabDataSource().hasContract( _contractID );
    }

    private static int countOf( ProductPortfolio _product )
    {
        return _product.getTabDataSource().getCount();
    }

    private static boolean isDone( ProductPortfolio _product )
    {
        return _product.getTabDataSource().isLoaded();
    }
}
