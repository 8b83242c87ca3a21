package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.IconEnabledContent;
import com.ib.jolt.gui.components.MappedButtonPanel$ButtonType;
import com.ib.jolt.gui.components.OverLayPopup;
import com.ib.jolt.gui.fonts.HtmlTools;

import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import riskenv.Directory;
import riskenv.ia.gui.DialogBuilder;

import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.alarm.AlarmBasePanel;

/**
	 * Messages whose answer can be saved in the global config, each with its message id and overlay layer offset.
	 */
	public enum RiskNavConstants$Messages {
		
		/**
		 * First number is the message id saved in the global config; the second is the offset
		 * above the lowest overlay layer.
		 */
		CONFIRM_RISKNAV_PORTFOLIO_HEDGE(276, 48),

		CONFIRM_RISKNAV_WHATIF_TRADE(277, 49),

		CONFIRM_RISKNAV_ALARM_ABANDON(279, AlarmBasePanel.ABANDON_LAYER),

		RISKNAV_ALARM_DESCRIPTION(280, 4),

		CONFIRM_RISKNAV_DELETE_OPTION_PORTFOLIO_QUERY(300, 7),

		CONFIRM_RISKNAV_DELETE_ORDER_OF_ALARM(301, 10),

		CONFIRM_RISKNAV_OPTION_PORTFOLIO_ALARM_WITH_ORDER(302, 13),

		CONFIRM_RISKNAV_ORDER_ALARM_WITH_OPTION_PORTFOLIO(303, 16),

		RISKNAV_PREPOPULATE_NEW_WHATIF(332, 19),

		RESTORE_NOT_SAVED_PORTFOLIO(379, 50),

		CONFIRM_LIMITED_BETA_FOR_OPTIONS(382, 22),

		WARNING_WRONG_VIRTUALPF_FILEFORMAT(385, 51),

		ENABLE_BETA_WEIGHTED_PORTFOLIO(387, 25),

		REMOVE_BETA_RELATED_MEASURES(388, 28),

		/**
		 * Shares layer offset 30 with the next entry.
		 */
		RISKNAV_TRANSLATE_EXPIRED_WHATIF_POSITIONS(424, 30),

		RISKNAV_TRANSLATE_EXPIRED_REAL_POSITIONS(425, 30),

		LOW_CASH_WARNING_MESSAGE(437, 33),

		RISKNAV_VOLATILITY_CHECKBOX_INFO(469, 35),
		
		SAVE_WHATIF_PORTFOLIO(376, 55),

		ALLOW_VIRTUAL_TRADE(531, 57);
		
		private final int msgId_;
		
		private final int layerIndex_;

		/**
		 * Ids are expected to be unique, because fromMsgId returns whichever match it finds.
		 */
		private RiskNavConstants$Messages(final int msgId, final int layerIndex) {
			msgId_ = msgId;
			layerIndex_ = layerIndex; 
		}

		public int getMessageId() {
			return msgId_;
		}
		
		public int getRealLayer() {
			// Offsets of zero or below use the lowest overlay layer itself; for example offset 48
			// gives LOWEST_OVERLAYER + 48.
			return layerIndex_ > 0 ? OverLayPopup.LOWEST_OVERLAYER + layerIndex_ : OverLayPopup.LOWEST_OVERLAYER;
		}
		
		/**
		 * Returns null when no constant has this id.
		 */
		static RiskNavConstants$Messages fromMsgId(final int msgId) {
			return Arrays.stream(RiskNavConstants$Messages.values())
					.filter(e -> e.msgId_ == msgId)
					.findAny()
					.orElse(null);
		}
		
		static int getRealLayerforId(final int msgId) {
			RiskNavConstants$Messages messages = fromMsgId(msgId);
			// An unknown id falls back to the lowest overlay layer instead of failing.
			return messages == null ? OverLayPopup.LOWEST_OVERLAYER : messages.layerIndex_ > 0 ? OverLayPopup.LOWEST_OVERLAYER + messages.layerIndex_ : OverLayPopup.LOWEST_OVERLAYER;
		}
	
		/**
		 * Shows the message without a title.
		 */
		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(
				String twsText, Icon twsIcon, JFrame parent, Runnable yesCallback, Runnable noCallback
				, int msgId, Icon twsIconDisabled, JButton mainButton) {
			// A null title is passed through to the full overload.
			createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(null, twsText, twsIcon, parent, yesCallback, noCallback, msgId, twsIconDisabled, mainButton);
		}
		
		/**
		 * Shows the message as a modal overlay dialog whose answer can be saved in the global config.
		 *
		 * @param msgId id under which the chosen answer is saved, also selects the overlay layer
		 */
		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(String twsTitle, String twsText, Icon twsIcon, JFrame parent, Runnable yesCallback,
				Runnable noCallback, int msgId, Icon twsIconDisabled, JButton mainButton) {
			final LabeledIconButton toShow = new LabeledIconButton(twsTitle, twsText, twsIcon, twsIconDisabled,mainButton);
			// Only yes and no callbacks are given; the explicit yes and no actions are left null.
			final MessageCallbacks callbacks = new MessageCallbacks(yesCallback, noCallback, null, null);
			createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(msgId, parent, toShow, callbacks);
		}

		public static void createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(final int msgId, final JFrame parent, final LabeledIconButton toShow, final MessageCallbacks callbacks) {

			// Whether a no action was given decides between a yes/no dialog and a single OK
			// dialog.
			final boolean doExplicitNoAction = MessageCallbacks.getNoAction(callbacks) != null;
			final IconEnabledContent contentCopy;
			
			String saveMyChoiceForThisRun = null;
			
			// With the flag off, no remember-choice text is given to the content.
			final boolean rememberChoiceEnabled = FeatureFlags.isRememberChoiceEnabled();
			if(rememberChoiceEnabled) {
				// A yes/no dialog offers to remember the answer; an OK dialog offers not to show
				// it again.
				saveMyChoiceForThisRun = doExplicitNoAction ? DialogFactory.translate("Remember_Msg") : DialogFactory.translate("Dont_show_this_again");
			}			
			
			String buttonText = MenuItemFactory.getInstance().wrapWithHtmlFontSize(LabeledIconButton.getText(toShow));
			// Newlines are turned into HTML breaks so that multi-line text still wraps inside the
			// HTML label.
			buttonText = buttonText.replace("\n", "<br>");

			// Newer platform versions accept a width-limited label plus the name and button; older
			// ones take plain text.
			final boolean twsHasLabel = FeatureFlags.version.isAtLeast(1, 11, 12, true);
			
			if (twsHasLabel) {
				final JLabel textLabel = HtmlTools.createMaxWidthLabel(buttonText, MenuItemFactory.baseComponent.getFont(), parent);
				contentCopy = new IconEnabledContent(textLabel, LabeledIconButton.getIcon(toShow), saveMyChoiceForThisRun, MenuItemFactory.baseComponent, LabeledIconButton.getName(toShow), LabeledIconButton.getButton(toShow));
			} else {
				contentCopy = new IconEnabledContent(buttonText, LabeledIconButton.getIcon(toShow), saveMyChoiceForThisRun, MenuItemFactory.baseComponent);
			}

			// the cancel listener exists only when an explicit no action is given
			final ActionListener noActionRunnable = !doExplicitNoAction ? null : e -> {
				
				final Runnable noAction = MessageCallbacks.getNoAction(callbacks);
				// The action runs first, then the choice is saved, and the optional callback runs
				// last.
				noAction.run();

				if (contentCopy.shouldSaveAction()) {
					// the choice is saved before the callback runs
					Directory.getInstance().getIaAdapter().saveMessageDefaultToGlobalConfig(msgId, Boolean.FALSE);
				}
				final Runnable noCallback = MessageCallbacks.getNoCallback(callbacks);
				if (noCallback != null)
					noCallback.run();

			};

			// The yes action must not be null, because it is run without a check.
			final DialogBuilder dialogBuilder = DialogFactory.createBuilder((BasicDialogContent) contentCopy, null, null, e -> {
				final Runnable yesAction = MessageCallbacks.getYesAction(callbacks);
				yesAction.run();

				// Saves TRUE for yes and FALSE for no under the same message id.
				if (contentCopy.shouldSaveAction()) {
					// the choice is saved before the callback runs
					Directory.getInstance().getIaAdapter().saveMessageDefaultToGlobalConfig(msgId, Boolean.TRUE);
				}
				final Runnable yesCallback = MessageCallbacks.getYesCallback(callbacks);
				if (yesCallback != null)
					yesCallback.run();

			}, noActionRunnable);
			dialogBuilder.okText(DialogFactory.translate(doExplicitNoAction ? "yes" : "OK"));
			// The cancel button is labelled only in the yes/no form.
			if (doExplicitNoAction) {
				dialogBuilder.cancelText(DialogFactory.translate("no"));
			}
			final BasicDialog dialog = dialogBuilder.buttonOrder(new MappedButtonPanel$ButtonType[]{MappedButtonPanel$ButtonType.OK,
					MappedButtonPanel$ButtonType.CANCEL}).build(parent);

			// Set the icon on the flat dialog close button.
			if (LabeledIconButton.getButton(toShow) == null && LabeledIconButton.getDisabledIcon(toShow) != null) {

				((IconEnabledContent) dialog.getContentPanel()).getCloseIcon().setIcon(LabeledIconButton.getDisabledIcon(toShow));

			}else if (!twsHasLabel && LabeledIconButton.getButton(toShow) != null) {
				
				((IconEnabledContent) dialog.getContentPanel()).getCloseIcon().setIcon(LabeledIconButton.getButton(toShow).getIcon());
			}
			dialog.updateConfigurableFonts();
			
			// Newer platforms open the dialog through createAndShowDialog with the default mode;
			// older ones use showFromDialog.
			boolean updatedTws = FeatureFlags.version.isAtLeast(1, 11, 13, true);
			if(updatedTws) {
				OverLayPopup.createAndShowDialog(dialog, parent, getRealLayerforId(msgId)
						, DialogFactory.DEFAULT_MODE);
			} else {
				OverLayPopup.showFromDialog(dialog, parent, getRealLayerforId(msgId));
			}
			
		}
	}
