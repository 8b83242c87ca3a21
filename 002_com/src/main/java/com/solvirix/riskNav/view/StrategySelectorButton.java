/*
 * Popup button for choosing a strategy, which is either an account alone or an account with one of
 * its models, taken from the session's strategy registry. buildMenu turns the registry's
 * account-to-models map into menu items, each given a FilterKey. applyStrategy maps a chosen key
 * back onto an Account and a ModelSelection, pushes them into the panel's model and refreshes the
 * title. The chosen key is held in selectedStrategy, which initContent shows as title text and
 * tooltip.
 */
package com.solvirix.riskNav.view;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.StrategyRegistry;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Allows for selecting an {@linkplain Account account} + {@link ModelSelection model} combination.
 * <p>
 * This component handles selecting a strategy only; strategies are offered as
 * Account + Model pairs when the current report has strategies.
 */
public class StrategySelectorButton extends AbstractPopupPanel< FilterKey > {

	private static final String ALL_STRATEGIES_TEXT = Messages.getString( "AllStrategies" );

	/** <code>null</code> until a strategy has been applied */
	private FilterKey selectedStrategy = null;

	public StrategySelectorButton( final RiskNavContext riskNavContext ) {
		super( riskNavContext );
	}

	/**
	 * A null key changes nothing. For a key Acct1 plus ModelA, both parts match and become the
	 * selection. If no model name equals the secondary part, the account is used with
	 * ModelSelection.ALL.
	 */
	@Override
	protected void applyStrategy( final FilterKey strategy ) {
		// setting some defaults
		Account account = Account.ALL_ACCOUNTS;
		ModelSelection model = ModelSelection.ALL;

		if( null == strategy ) {
			return;
		}

		// The field is cleared first, so any path that fails to match ends with EMPTY below rather
		// than the previous key.
		this.selectedStrategy = null;

		final OlapModel olapModel = ScopeException.getOlapModel();
		final NavContext navContext = olapModel.getSession().getNavContext();
		final Report report = olapModel.getReport();
		final StrategyRegistry registry = navContext.getStrategyRegistry();

		if( nonNull( registry ) && ( nonNull( report ) && report.hasStrategy() ) ) {

			final Map< Account, Set< ModelSelection > > accountToModelSet = registry.getAccountModels();
			// findAny runs over the key set, so if two accounts share a display name either one
			// may be picked.
			final Optional< Account > accountSearch =
					accountToModelSet.keySet().stream().filter( acc -> matchesStrategy( strategy, acc ) ).findAny();

			if( accountSearch.isPresent() ) {
				account = accountSearch.get();

				final Set< ModelSelection > models = accountToModelSet.get( account );
				final Optional< ModelSelection > modelSearch =
						models.stream().filter( mod -> matchesModel( strategy, mod ) ).findAny();

				if( modelSearch.isPresent() ) {
					model = modelSearch.get();
				}

				this.selectedStrategy = strategy;
			}
		}

		// A missing registry, a report without strategies or an unmatched account all end here.
		// The key becomes EMPTY and the selection falls back to ALL_ACCOUNTS with
		// ModelSelection.ALL.
		if( null == this.selectedStrategy ) {
			this.selectedStrategy = FilterKey.EMPTY;
		}

		getModel().setSelection( account, model );
		initContent();
	}

	@Override
	public void initContent() {
		// Before any applyStrategy call the field is null and is shown as EMPTY, which is the
		// all-strategies text.
		FilterKey strategy = this.selectedStrategy;

		if( null == strategy ) {
			strategy = FilterKey.EMPTY;
		}

		titleLabel.setText( strategyText( strategy ) );
		titleLabel.setToolTipText( MenuItemFactory.getFontHelper().wrapWithHtmlFontSize( strategy.toString() ) );
	}

	private static String strategyText( final FilterKey strategy ) {
		if( FilterKey.EMPTY.equals( strategy ) ) {
			return ALL_STRATEGIES_TEXT;
		}
		else {
			return strategy.toString();
		}
	}

	@Override
	public void mouseEntered( final MouseEvent e ) {
		initContent();
	}

	@Override
	protected TypedLinkedMap< JComponent > buildMenu( final JPopupMenu menu ) {
		final TypedLinkedMap< JComponent > result = new TypedLinkedMap<>();

		final OlapModel olapModel = ScopeException.getOlapModel();
		final NavContext navContext = olapModel.getSession().getNavContext();
		final Report report = olapModel.getReport();
		final StrategyRegistry registry = navContext.getStrategyRegistry();
		// Without a registry, or a report that has strategies, the map stays empty and the popup
		// offers nothing.
		if( isNull( registry ) || ( isNull( report ) || !report.hasStrategy() ) ) {
			return result;
		}

		final Map< Account, Set< ModelSelection > > accountToModelSet = registry.getAccountModels();

		final ThemedMenuItem allStrategies = new ThemedMenuItem( ALL_STRATEGIES_TEXT );
		attachListeners( menu, allStrategies, FilterKey.EMPTY );
		addItem( result, allStrategies );

		addSeparator( result );

		for( final Map.Entry< Account, Set< ModelSelection > > e : accountToModelSet.entrySet() ) {
			final Account account = e.getKey();
			final String accountDisplayName = account.displayName();

			final FilterKey primaryKey = FilterKey.of( accountDisplayName );

			// The models are copied into a list so they can be sorted; sorting the copy leaves the
			// registry's set untouched. An account with no models becomes a plain item that gets
			// no listeners here.
			final List< ModelSelection > modelsList = new ArrayList<>( e.getValue() );
			if( modelsList.isEmpty() ) {
				addItem( result, new ThemedMenuItem( accountDisplayName ) );
			}
			else {
				modelsList.sort( StrategySelectorButton::compareByName );

				// The All item and the submenu itself are both passed the account-only key.
				final JMenu menuOfModels = new JMenu( accountDisplayName );
				styleSubMenu( menuOfModels );
				final TypedLinkedMap< JComponent > subModelsList = new TypedLinkedMap<>();

				final ThemedMenuItem allModels = new ThemedMenuItem( Messages.getString( "All" ) );
				attachListeners( menu, allModels, primaryKey );
				attachListeners( menu, menuOfModels, primaryKey );
				addItem( subModelsList, allModels );

				addSeparator( subModelsList );

				for( final ModelSelection model : modelsList ) {
					final String modelDisplayName = model.getModelName();
					final FilterKey secondaryKey = new FilterKey( accountDisplayName, modelDisplayName );
					final ThemedMenuItem modelItem = new ThemedMenuItem( modelDisplayName );
					attachListeners( menu, modelItem, secondaryKey );
					addItem( subModelsList, modelItem );
				}

				result.put( menuOfModels, subModelsList );
			}
		}

		return result;
	}

	/**
	 * Plain String.compareTo, so ordering is case-sensitive: Zeta sorts before alpha because
	 * upper-case letters come first.
	 */
	private static int compareByName( final ModelSelection m1, final ModelSelection m2 ) {
		return m1.getModelName().compareTo( m2.getModelName() );
	}

	/**
	 * Plain string equality, so a null secondary part matches no model.
	 */
	private static boolean matchesModel( final FilterKey strategy, final ModelSelection modelSelection ) {
		return modelSelection.getModelName().equals( strategy.getSecondary() );
	}

	private static boolean matchesStrategy( final FilterKey strategy, final Account account ) {
		return account.displayName().equals( strategy.getPrimary() );
	}
}
