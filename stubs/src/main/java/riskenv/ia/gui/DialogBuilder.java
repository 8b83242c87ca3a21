// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.DialogBuilder, builds a host dialog (a plain Swing dialog) around a content panel.
// The dialog's buttons are laid out in the order asked, with the texts and actions given; OK closes the dialog when the content accepts it.
package riskenv.ia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.MappedButtonPanel.ButtonType;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class DialogBuilder {

	private final Supplier<?> owner;
	private final ComponentFactoryIf componentFactory;
	private final FontMgrIf fontMgr;
	private final FontTypeIf fontType;

	private BasicDialogContent<?> content;
	private boolean sizedByContent;
	private String title;
	private String description;
	private ActionListener okAction;
	private ActionListener cancelAction;
	private ActionListener applyAction;
	private ActionListener otherAction;
	private String okText;
	private String cancelText;
	private String applyText;
	private String otherText;
	private List<ButtonType> order;
	private boolean cancelDisposes;
	private boolean harmonize;
	private boolean closeIsCancel;
	private Dialog.ModalityType modality = Dialog.ModalityType.MODELESS;
	private Font baseFont;
	private Consumer<Boolean> onVisibilityWillChange;
	private Consumer<Boolean> onVisibilityChanged;
	private Consumer<Object> onDispose;
	private Consumer<Object> onPack;

	public DialogBuilder(Supplier<?> owner, ComponentFactoryIf componentFactory, FontMgrIf fontMgr, FontTypeIf fontType) {
		this.owner = owner;
		this.componentFactory = componentFactory;
		this.fontMgr = fontMgr;
		this.fontType = fontType;
	}

	public ComponentFactoryIf getComponentFactory() {
		return componentFactory;
	}

	public DialogBuilder content(BasicDialogContent<?> content) {
		this.content = content;
		return this;
	}

	public DialogBuilder title(String title) {
		this.title = title;
		return this;
	}

	/** A text shown above the content. */
	public DialogBuilder description(String description) {
		this.description = description;
		return this;
	}

	public DialogBuilder ok(ActionListener action) {
		this.okAction = action;
		return this;
	}

	public DialogBuilder cancel(ActionListener action) {
		this.cancelAction = action;
		return this;
	}

	public DialogBuilder apply(ActionListener action) {
		this.applyAction = action;
		return this;
	}

	public DialogBuilder other(ActionListener action) {
		this.otherAction = action;
		return this;
	}

	public DialogBuilder okText(String text) {
		this.okText = text;
		return this;
	}

	public DialogBuilder cancelText(String text) {
		this.cancelText = text;
		return this;
	}

	public DialogBuilder applyText(String text) {
		this.applyText = text;
		return this;
	}

	public DialogBuilder otherText(String text) {
		this.otherText = text;
		return this;
	}

	public DialogBuilder buttonOrder(ButtonType... order) {
		this.order = Arrays.asList(order);
		return this;
	}

	/** Cancel disposes of the dialog instead of hiding it. */
	public DialogBuilder cancelButtonWithDispose() {
		this.cancelDisposes = true;
		return this;
	}

	public DialogBuilder harmonizeOkAndCancelButtons() {
		this.harmonize = true;
		return this;
	}

	/** Closing the window counts as Cancel. */
	public DialogBuilder windowClosedWithCancel() {
		this.closeIsCancel = true;
		return this;
	}

	public DialogBuilder setModal() {
		return modality(Dialog.ModalityType.APPLICATION_MODAL);
	}

	public DialogBuilder modality(Dialog.ModalityType modality) {
		this.modality = modality;
		return this;
	}

	/** The dialog takes the font of this component. */
	public DialogBuilder baseFont(Component base) {
		this.baseFont = base == null ? null : base.getFont();
		return this;
	}

	public DialogBuilder onVisibiltyWillChange(Consumer<Boolean> listener) {
		this.onVisibilityWillChange = listener;
		return this;
	}

	public DialogBuilder onVisibiltyChanged(Consumer<Boolean> listener) {
		this.onVisibilityChanged = listener;
		return this;
	}

	/** Told the dialog when it is disposed of. */
	public DialogBuilder onDispose(Consumer<Object> listener) {
		this.onDispose = listener;
		return this;
	}

	/** Told the dialog each time it is packed. */
	public DialogBuilder onPack(Consumer<Object> listener) {
		this.onPack = listener;
		return this;
	}

	/** Nothing is told when the dialog is packed. */
	public DialogBuilder onPackDoNothig() {
		this.onPack = null;
		this.sizedByContent = true;
		return this;
	}

	/** Makes the buttons of the given types; the dialog takes their texts, fonts and icons. */
	public Map<ButtonType, JButton> createButtons(ButtonType... buttons) {
		Map<ButtonType, JButton> made = new EnumMap<>(ButtonType.class);
		for (ButtonType t : buttons) {
			JButton b = new JButton(t == ButtonType.OK ? "OK" : t == ButtonType.APPLY ? "Apply" : t == ButtonType.CANCEL ? "Cancel" : "");
			if (fontType != null) b.setFont(fontType.getFont());
			made.put(t, b);
		}
		return made;
	}

	public BasicDialog build() {
		Object o = owner == null ? null : owner.get();
		return build(o instanceof Window ? (Window) o : null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public BasicDialog build(Window ownerWindow) {
		final boolean[] built = { false };
		BasicDialog dialog = new BasicDialog(ownerWindow, title, content) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setVisible(boolean visible) {
				if (built[0] && onVisibilityWillChange != null) onVisibilityWillChange.accept(visible);
				super.setVisible(visible);
				if (built[0] && onVisibilityChanged != null) onVisibilityChanged.accept(visible);
			}

			private boolean packing;

			/** The pack listener is told once; the pack it does itself only packs. */
			@Override
			public void pack() {
				super.pack();
				if (!built[0] || onPack == null || packing) return;
				packing = true;
				try {
					onPack.accept(this);
				} finally {
					packing = false;
				}
			}

			@Override
			public void dispose() {
				if (built[0] && onDispose != null) onDispose.accept(this);
				super.dispose();
			}
		};
		dialog.setModalityType(modality);
		Font font = baseFont != null ? baseFont : fontMgr != null ? fontMgr.getFont() : null;
		if (font != null) dialog.setFont(font);
		if (description != null) dialog.setDescriptionPanel(new JLabel(description));

		List<ButtonType> types = order != null ? order : defaultTypes();
		Map<ButtonType, JButton> made = createButtons(types.toArray(new ButtonType[0]));
		Container row = dialog.getOKButton().getParent();
		row.removeAll();
		for (ButtonType t : types) {
			JButton b = buttonOf(dialog, t, made);
			JButton model = made.get(t);
			if (model != null && model != b) {
				b.setText(model.getText());
				b.setFont(model.getFont());
				if (model.getIcon() != null) b.setIcon(model.getIcon());
			}
			String text = textOf(t);
			if (text != null) b.setText(text);
			for (ActionListener l : b.getActionListeners()) b.removeActionListener(l);
			b.addActionListener(e -> onButton(dialog, t, e));
			row.add(b);
		}
		if (harmonize) {
			JButton ok = dialog.getOKButton(), cancel = dialog.getCancelButton();
			Dimension d = new Dimension(Math.max(ok.getPreferredSize().width, cancel.getPreferredSize().width),
					Math.max(ok.getPreferredSize().height, cancel.getPreferredSize().height));
			ok.setPreferredSize(d);
			cancel.setPreferredSize(d);
		}
		if (closeIsCancel) {
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					onButton(dialog, ButtonType.CANCEL, new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "cancel"));
				}
			});
		}
		built[0] = true;
		// the configured fonts are applied to the built content; the dialog is then packed around it, unless the content sizes it (onPackDoNothig)
		ConfigurableFontsIf.updateIfApplicable(content);
		if (!sizedByContent) dialog.pack();
		return dialog;
	}

	private List<ButtonType> defaultTypes() {
		List<ButtonType> types = new java.util.ArrayList<>();
		if (otherAction != null) types.add(ButtonType.OTHER);
		types.add(ButtonType.OK);
		if (applyAction != null) types.add(ButtonType.APPLY);
		types.add(ButtonType.CANCEL);
		return types;
	}

	private String textOf(ButtonType t) {
		switch (t) {
		case OK: return okText;
		case APPLY: return applyText;
		case CANCEL: return cancelText;
		default: return otherText;
		}
	}

	private static JButton buttonOf(BasicDialog<?> dialog, ButtonType t, Map<ButtonType, JButton> made) {
		switch (t) {
		case OK: return dialog.getOKButton();
		case APPLY: return dialog.getApplyButton();
		case CANCEL: return dialog.getCancelButton();
		default: return made.containsKey(t) ? made.get(t) : new JButton();
		}
	}

	private void onButton(BasicDialog<?> dialog, ButtonType t, ActionEvent e) {
		switch (t) {
		case OK:
			if (content != null && !content.onOK()) return;
			if (okAction != null) okAction.actionPerformed(e);
			dialog.setVisible(false);
			break;
		case CANCEL:
			if (content != null) content.onCancel();
			if (cancelAction != null) cancelAction.actionPerformed(e);
			if (cancelDisposes) dialog.dispose();
			else dialog.setVisible(false);
			break;
		case APPLY:
			if (applyAction != null) applyAction.actionPerformed(e);
			break;
		default:
			if (otherAction != null) otherAction.actionPerformed(e);
			break;
		}
	}
}
