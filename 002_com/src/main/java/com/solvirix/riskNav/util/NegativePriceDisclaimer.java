/*
 * Shows a one-time overlay warning when a set of positions includes a future that can trade at a
 * negative price, or an option-like contract on such a future. The static flag
 * negativePriceAcknowledged is true while the warning is still owed; it starts as the negation of
 * FeatureFlags.suppressDisclaimers and drops to false once a persisted acknowledgement is found or
 * the user acknowledges the popup. showDisclaimerIfNeeded schedules rescheduleDisclaimer after the
 * context delay, and that queues showDisclaimer after a second delay through scheduleDisclaimer.
 * Each shown popup gets a Destroyable kept both in the context and in pendingDestroyables, so
 * acknowledging one popup can close the others.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.OverLayPopup;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.TpsContentPane;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import riskfeed.api.ContractParameterITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.RiskPositionITF;

/**
 * One time disclaimer about negative prices.
 */
public class NegativePriceDisclaimer
{

	/** Show once */
	private static boolean negativePriceAcknowledged = !FeatureFlags.suppressDisclaimers;

	/**
	 * Schedule the disclaimer to be shown after the context's delay.
	 *
	 * @param context - the context
	 */
	private static void scheduleDisclaimer( RiskNavContext context )
	{
		// Checked again because the flag may have been cleared during the first delay.
		if( negativePriceAcknowledged )
		{
			if( context == null )
				return;
			Messages.invokeLater( (Runnable) () -> showDisclaimer( context ), context.getDelay() );
		}
	}

	/**
	 * Show a message if not previously acknowledged
	 *
	 * @param p - positions
	 * @param context - the context
	 */
	public static void showDisclaimerIfNeeded( List<RiskPositionITF> p, RiskNavContext context )
	{
		if( !negativePriceAcknowledged || context == null )
			return;

		// A stored true means the user acknowledged earlier, so the flag is cleared for the rest
		// of the run and no positions are scanned.
		boolean showDisclaimer = Messages.getPersistedBoolean( "disclaimer.negativeFutPrice", false );
		if( showDisclaimer )
		{
			LogWriter.Info( NegativePriceDisclaimer.class, "Previously acknowledged", "disclaimer.negativeFutPrice" );
			negativePriceAcknowledged = false;
		}
		else
		{
			// check for instrument types
			for( RiskPositionITF rp : p )
			{
				ContractParameterITF c = rp.getContractRisk().getContractParameter();

				boolean negativeCapable = isNegativePriceCapable( c );

				// Example: an option on a commodity future with no NEGATIVE_PRICE_CAPABLE
				// attribute fails this first test, is option-like, and passes on its underlying,
				// so the disclaimer is scheduled.
				if( !negativeCapable )
				{
					boolean isFOP = c.getAssetType().isLikeOption();
					if( !isFOP )
						continue;

					negativeCapable = isNegativePriceCapable( c.getUnderlying() );

					if( !negativeCapable )
						continue;
				}

				Messages.schedule( (Runnable) () -> rescheduleDisclaimer( context ), context.getDelay() );
				// One matching position is enough; the remaining positions are not inspected.
				break;
			}
		}
	}

	private static boolean isNegativePriceCapable( ContractParameterITF c )
	{
		boolean ret = false;
		if( c == null )
			return ret;
		AssetType type = c.getAssetType();
		// Only futures qualify. An explicit attribute decides, and without one a future counts as
		// capable only in the Commodity category.
		if( type == AssetType.FUT )
		{
			Boolean value = (Boolean) c.getExtendedAttributeByName( "NEGATIVE_PRICE_CAPABLE" );
			if( value == null )
				ret = c.getProductCategory() == ProductCategory.Commodity;
			else
				ret = value;
		}
		return ret;
	}

	private static void rescheduleDisclaimer( RiskNavContext context )
	{
		scheduleDisclaimer( context );
	}

	private static List<Destroyable> pendingDestroyables = new LinkedList<>();

	/**
	 * Show disclaimer immediately
	 *
	 * @param context - the context
	 */
	private static void showDisclaimer( RiskNavContext context )
	{
		// Skipped if the warning was acknowledged meanwhile or the context was destroyed while
		// waiting.
		if( !negativePriceAcknowledged || context.getDestroyables().isDestroyed() )
			return;

		Messages.recordEvent( context instanceof TpsContentPane, "Disclaimer.NegativePrice" );

		// The acknowledge callback is created before its Destroyable exists, so it reads the
		// Destroyable through this holder when it runs.
		AtomicReference<Destroyable> destroyable = new AtomicReference<>();

		OverLayPopup popup = DialogFactory.showOverlayPopup(
				SwingUtilities.getWindowAncestor( context.getRootComponent() ),
				DialogFactory.getText( "Disclaimer.NotReadyForNegativePrices" ),
				( ActionEvent e ) -> acknowledgeDisclaimer( destroyable, context, e ),
				"disclaimer.negativeFutPrice" );

		if( popup != null )
		{
			Destroyable d = () -> dismissPopup( destroyable, popup );
			destroyable.set( d );
			pendingDestroyables.add( d );

			context.getDestroyables().add( d );
		}
	}

	/**
	 * @param destroyable the current destroyable
	 * @param popup the popup
	 */
	private static void dismissPopup( AtomicReference<Destroyable> destroyable, OverLayPopup popup )
	{
		// Keeps pendingDestroyables from holding popups that are already gone.
		pendingDestroyables.remove( destroyable.get() );
		popup.remove();
	}

	private static void acknowledgeDisclaimer( AtomicReference<Destroyable> destroyable, RiskNavContext context, ActionEvent e )
	{
		LogWriter.Info( NegativePriceDisclaimer.class, "Acknowledge", "disclaimer.negativeFutPrice", "Persisted:",
				Messages.getPersistedBoolean( "disclaimer.negativeFutPrice", false ) );
		negativePriceAcknowledged = false;

		// unregister this popup's destroyable, then destroy any others still pending
		Destroyable d = destroyable.get();
		if( d != null )
		{
			context.getDestroyables().remove( d, false );
			pendingDestroyables.remove( d );

		}
		// Iterates over a copy because each destroy runs dismissPopup, which removes entries from
		// pendingDestroyables.
		for( Destroyable d2 : pendingDestroyables.toArray( new Destroyable[0] ) )
		{
			d2.destroy();
		}
	}

}
