package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.RoundedBorder;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.NGapCellRederer;
import com.ib.jolt.gui.components.PopupHelper;
import com.ib.jolt.gui.components.icons.AbstractArrowComponent;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.util.UIColorBag;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicListUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

/**
 * Compact selector that starts as a standard combo box and automatically
 * switches to a filterable list representation when more than one selectable item is present.
 * <p>
 * <strong>Display modes:</strong>
 * <ul>
 * <li><b>Combo mode:</b> used for empty models or models with {@code 0} or {@code 1} items.</li>
 * <li><b>Filter list mode:</b> used for models with two or more items.</li>
 * </ul>
 * <p>
 * In filter-list mode, the widget shows a compact label with the selected value
 * and an adjacent arrow button. Activating either element enters an editable
 * search field:
 * <ul>
 * <li>typing filters the list</li>
 * <li>{@code ARROW_UP} and {@code ARROW_DOWN} move the focused row</li>
 * <li>{@code ENTER} confirms the focused row</li>
 * <li>{@code ESC} cancels search and restores the selected label</li>
 * </ul>
 */
@SuppressWarnings("serial")
public class DynamicListComponent<E> extends FontTypePanel implements PopupMenuListener, KeyListener
{

	// ---------------------------------------------------------
	// Constants and default theme
	// ---------------------------------------------------------
	private static final int INITIAL_COUNT = 2;

	/** Default count-label suffix used when caller does not provide one. */
	private static final String DEFAULT_COUNT_LABEL = " " + Utils.getLocalized("DynamicList.DefaultCountLabel");

	/** Shared dynamic-list palette. */
	private static final UIColorBag colorBag = DialogFactory.DYNAMIC_LIST_COLORS;

	// ---------------------------------------------------------
	// State and components
	// ---------------------------------------------------------
	/**
	 * true => show native combo mode; false => show dynamic filter-list mode.
	 */
	private AtomicBoolean comboMode = new AtomicBoolean(true);

	/** Registered listeners for selection events. */
	private final List<ActionListener> actionListeners = new LinkedList<>();

	/** Combo box used in combo mode. */
	private final FontAwareComboBox<E> combo = DialogFactory.comboBuilder(Object.class).build();

	/** Used when combo mode is inactive. */
	private JList<E> list = null;

	/** Used when combo mode is inactive. */
	private JTextField searchField = null;

	/** Used when combo mode is inactive. */
	private JLabel selectedLabel = null;

	/** Item-count label shown at the bottom of the popup. */
	private JLabel sizingLabel = new JLabel("X");

	/** Triggers search mode from non-editable selection label. */
	private AbstractArrowComponent arrowButton = null;

	/** Optional external popup listener. */
	private PopupMenuListener popupListener = null;

	/** Lazy-created popup menu used in filtered-list mode. */
	private JPopupMenu popupMenu = null;

	/** Popup scroll container around the filtered list. */
	private JScrollPane scrollPane = null;

	/** Popup border. */
	private RoundedBorder popupBorder;

	/** Full item model. */
	private FilterableComboModel<E> model;

	/** Working model used by dynamic list mode. */
	private FilterableComboModel<E> listModel;

	/** Optional native combo key selection manager. */
	private JComboBox.KeySelectionManager keySelectionManager = null;

	/** Optional custom renderer wrapper. */
	private NGapCellRederer cellRenderer = null;

	/** Localized item-count suffix for dynamic popup sizing. */
	private final String countSuffix;

	/**
	 * When enabled, a synthetic "all-selected" row is excluded from rendered
	 * count text.
	 */
	private final boolean countExcludesAll;

	/** Prevents popup close when keyboard traversal moves focus to popup. */
	private boolean keyboardNavigated;

	/** Whether the preferred width should stay constant. */
	private boolean widthFixed = true;

	/** Whether the preferred height should stay constant. */
	private boolean heightFixed = true;

	/** Whether selection filtering has been modified. */
	private boolean filtered;

	/** Whether the combo forwarders have already been installed. */
	private boolean comboListenersAdded;

	/** Minimum number of visible list rows in the popup. */
	private int minRows = PopupHelper.DEFAULT_MINIMUM_COMBO_ROW_COUNT;

	/** Maximum number of visible list rows in the popup. */
	private int maxRows = PopupHelper.DEFAULT_MAXIMUM_COMBO_ROW_COUNT;

	/** Delay before the popup is refreshed after a model change. */
	private final Long delay;

	/**
	 * Mouse handler used by popup list component.
	 */
	private final MouseAdapter mouseHandler = new DynamicListMouseListener(this);

	/** Hidden label used to measure text widths. */
	JLabel measureLabel = new JLabel("X");

	/** Create the panel. */
	public DynamicListComponent(boolean countExcludesAll, Long wait)
	{
		this(DEFAULT_COUNT_LABEL, countExcludesAll, wait);
	}

	/**
	 * Creates a dynamic selector with a custom popup item-count suffix.
	 * <p>
	 * The suffix is appended to the numeric count shown at the bottom of the
	 * popup and is taken into account when the preferred width is computed.
	 *
	 * @param label
	 *            descriptive suffix shown after the numeric count (for example
	 *            "positions")
	 * @param countExcludesAll
	 *            whether synthetic "all" rows should be excluded from displayed
	 *            count
	 */
	public DynamicListComponent(String label, boolean countExcludesAll, Long wait)
	{
		this(label, countExcludesAll, null, wait);
	}

	/**
	 * Creates a dynamic selector with a custom display-text extractor.
	 * <p>
	 * <strong>Narrative:</strong> the supplied {@code textFunction} is used by
	 * {@link FilterableComboModel} to determine the text for filtering.
	 * This is especially useful when item rendering and searchable text differ.
	 *
	 * @param label
	 *            descriptive suffix shown after the numeric count
	 * @param countExcludesAll
	 *            whether synthetic "all" rows should be excluded from displayed
	 *            count
	 * @param textFunction
	 *            optional function returning filter text for an item; may be
	 *            {@code null}
	 */
	public DynamicListComponent(String label, boolean countExcludesAll, Function<E, String> textFunction, Long wait)
	{
		super(MenuItemFactory.DEFAULT_FONT_TYPE, new BorderLayout(0, 0));

		// Model holding the full item list.
		this.model = new FilterableComboModel<>(textFunction);
		this.countExcludesAll = countExcludesAll;
		// A leading space is added when missing, so the count and the suffix are always separated.
		// For example, "items" becomes " items".
		this.countSuffix = label.startsWith(" ") ? label : (" " + label);
		this.delay = wait;

		this.sizingLabel.setOpaque(true);
		this.sizingLabel.setFocusable(false);
		this.sizingLabel.setBackground(colorBag.getUserBg());
		this.sizingLabel.setForeground(colorBag.getForeground());
		setBackground(colorBag.getBackground());
		this.combo.setMinimumWidth(60);
		this.combo.setAutoResetPrefferedSize(false);

		// Always start in combo mode.
		rebuildCombo();
		setCellRenderer(newDefaultRenderer());
		updateFonts();
	}

	/**
	 * Specifies whether the dynamic list should preserve fixed geometry.
	 *
	 * @param widthFixed
	 *            when {@code true}, preferred width should remain stable
	 * @param heightFixed
	 *            when {@code true}, preferred height should remain stable
	 */
	public void setFixedSize(boolean widthFixed, boolean heightFixed)
	{
		this.widthFixed = widthFixed;
		this.heightFixed = heightFixed;
	}

	/**
	 * @return whether size-related fixed dimension is required
	 */
	public boolean isWidthFixed()
	{
		return this.widthFixed;
	}

	/**
	 * @return whether height-related fixed dimension is required
	 */
	public boolean isHeightFixed()
	{
		return this.heightFixed;
	}

	/**
	 * Applies names derived from this component's name to the child widgets.
	 */
	private void updateComponentNames()
	{
		String base = getName();
		if (base == null)
			return;
		this.combo.setName(base + "-combo");
		if (this.list != null)
			this.list.setName(base + "-list");
		if (this.searchField != null)
			this.searchField.setName(base + "-search");
		if (this.arrowButton != null)
			this.arrowButton.setName(base + "-btn");
	}

	/** Configure component for native combo rendering mode. */
	private void rebuildCombo()
	{
		this.comboMode.set(true);
		this.removeAll();
		this.list = null;
		this.searchField = null;
		this.arrowButton = null;
		if (this.popupMenu != null)
		{
			if (this.popupListener != null)
				this.popupMenu.removePopupMenuListener(this.popupListener);
		}
		this.popupMenu = null;
		this.selectedLabel = null;

		// Rebuild combo state from retained model so this path can safely be
		// re-entered after list mode.
		this.combo.setModel(this.model);
		// The item forwarder, key listener and action forwarder are added to the combo instance
		// only on the first rebuild.
		if (!this.comboListenersAdded)
		{
			this.combo.addItemListener(new ItemStateForwarder(this));
			this.combo.addKeyListener(new DynamicListEnterKeyListener(this));
		}
		if (this.keySelectionManager != null)
			this.combo.setKeySelectionManager(this.keySelectionManager);
		if (!this.comboListenersAdded)
			this.combo.addActionListener(new ComboActionForwarder(this));
		this.comboListenersAdded = true;
		this.add(this.combo, BorderLayout.CENTER);
		if (this.popupListener != null)
			this.combo.addPopupMenuListener(this.popupListener);
		if (this.cellRenderer != null)
			this.combo.setRenderer(this.cellRenderer);

		// Propagate the component name to the child widgets.
		updateComponentNames();

		// Select the first item by default.
		if (this.combo.getItemCount() > 0)
			this.combo.setSelectedIndex(0);
		this.updateFonts();
	}

	/** {@inheritDoc} */
	@Override
	public void updateFonts()
	{
		super.updateFonts();
		this.popupBorder = RoundedBorder.createComboBoxPopupBorder(sizingLabel.getBackground(), colorBag.getPopupOutLine(), this.getFont());
		if (this.cellRenderer != null)
			this.cellRenderer.setFont(this.getFont());
		if (this.searchField != null)
			this.searchField.setFont(this.getFont());
		if (this.list != null)
			this.list.setFont(this.getFont());
		this.updateBorders();
		this.getPreferredSizeFor(this.widthFixed, this.heightFixed);
	}

	/**
	 * Updates horizontal insets from the current font.
	 */
	private void updateBorders()
	{
		int h = FontTools.getNWidth(this.getFont());
		EmptyBorder eb = new EmptyBorder(0, h, 0, h);

		if (selectedLabel != null)
			selectedLabel.setBorder(new EmptyBorder(0, h, 0, 0));
		if (arrowButton != null)
			arrowButton.setBorder(eb);
		if (sizingLabel != null)
			sizingLabel.setBorder(eb);
	}

	/**
	 * Computes and applies the preferred size according to fixed-dimension
	 * flags.
	 *
	 * @param fixedWidth
	 *            when true, preferred width should be constant
	 * @param fixedHeight
	 *            when true, preferred height should be constant
	 *
	 * @return preferred dimension for layout use
	 */
	public Dimension getPreferredSizeFor(boolean fixedWidth, boolean fixedHeight)
	{
		return computeSize(fixedWidth, fixedHeight, false);
	}

	/**
	 * Computes and applies the preferred dimension of the component.
	 */
	public Dimension computeSize(boolean fixedWidth, boolean fixedHeight, boolean forceModelized)
	{
		// Use current UI metrics as baseline to avoid stale sizes after mode
		// switches or font updates.
		Dimension current = getPreferredSize();
		combo.updateFonts();

		// Measure either the full model or the combo's current model.
		ComboBoxModel<?> src = forceModelized ? model : combo.getModel();

		Dimension dimension = FontTools.calculateComboSize(src, combo.getRenderer(), current, combo.getFont(), fixedWidth, fixedHeight);

		measureLabel.setFont(combo.getFont());
		if (selectedLabel != null)
		{
			// HTML markup is removed so the width is measured from the visible text only.
			measureLabel.setText(HtmlTools.unHtmlize(selectedLabel.getText()));
			int w = measureLabel.getPreferredSize().width;
			dimension.width = w > dimension.width ? w : dimension.width;
		}
		if (countSuffix != null)
		{
			// The width is made large enough for a two-digit count followed by the suffix, so a
			// popup footer of up to 99 items fits without widening.
			measureLabel.setText("99 " + countSuffix);
			int w = measureLabel.getPreferredSize().width;
			dimension.width = w > dimension.width ? w : dimension.width;
		}

		// Stabilize width/height when combo content is larger than geometry
		// hints or parent expects fixed boxes.
		dimension = FontTools.updateNewDimension(current, dimension, fixedWidth, fixedHeight);
		combo.setPreferredSize(dimension);
		setPreferredSize(dimension);
		return dimension;
	}

	/** Build and configure dynamic filtered-list mode. */
	private void rebuildList()
	{
		this.comboMode.set(false);
		this.removeAll();
		// The combo's popup listener is removed; rebuildCombo adds it again.
		if (this.popupListener != null)
			this.combo.removePopupMenuListener(this.popupListener);
		this.searchField = new JTextField();
		E selected = getSelectedItem();

		// Create and style search editor used only while filter mode is active.
		this.searchField.setUI(new MetalTextFieldUI());
		this.searchField.setBorder(null);
		this.searchField.setBackground(colorBag.getClickedBg());

		this.selectedLabel = new JLabel(selected != null ? selected.toString() : "");
		this.selectedLabel.setBackground(colorBag.getBackground());
		this.setBackground(colorBag.getBackground());
		this.selectedLabel.setForeground(colorBag.getForeground());
		this.selectedLabel.setOpaque(true);
		DynamicListClickListener listener = new DynamicListClickListener(this);

		// Create a new arrow button
		this.arrowButton = DialogFactory.createArrowButton(getFontType(), colorBag.getDefaultArrow(), colorBag.getDisabledArrow());
		this.arrowButton.addMouseListener(listener);
		this.arrowButton.setOpaque(true);
		this.arrowButton.setBackground(colorBag.getBackground());
		this.updateBorders();
		// The working list model starts from the full model's items and the same text function.
		// Typing replaces its items with a filtered subset, and leaving search mode restores the
		// full set.
		this.listModel = new FilterableComboModel<E>(this.model.getItems(), model.getTextFunction());
		this.list = new JList<>(listModel);
		this.list.setUI(new BasicListUI());
		this.list.addListSelectionListener(new SelectionForwarder(this));
		this.list.setFont(getFont());
		this.list.setBorder(null);
		this.list.setBackground(colorBag.getListBg());
		this.list.setForeground(colorBag.getListFg());
		this.list.setSelectionForeground(colorBag.getListSelectedFg());
		this.list.setSelectionBackground(colorBag.getListSelectedBg());
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.addMouseListener(mouseHandler);
		this.list.addMouseMotionListener(mouseHandler);
		// Add key listener to list
		DynamicListEnterHideListener enterListener = new DynamicListEnterHideListener(this);
		this.list.addKeyListener(enterListener);
		this.selectedLabel.addKeyListener(enterListener);
		this.add(this.selectedLabel, BorderLayout.CENTER);
		this.add(arrowButton, BorderLayout.EAST);
		this.list.addMouseListener(new DynamicListClickHideListener(this));

		// Keep the dropdown interaction behavior aligned with key navigation
		// and selection transitions.
		this.searchField.addFocusListener(new DynamicListFocusListener(this));
		this.selectedLabel.addMouseListener(listener);

		this.searchField.addKeyListener(this);
		if (cellRenderer != null)
			this.list.setCellRenderer(this.cellRenderer);
		if (cellRenderer != null && selected != null)
		{
			// The label shows the text produced by the wrapped renderer for row 0 without
			// selection or focus, so it matches the list rendering.
			JLabel lbl = (JLabel) cellRenderer.getDelegate().getListCellRendererComponent(list, selected, 0, false, false);
			this.selectedLabel.setText(lbl.getText());
		}

		// Name the new widgets and select the first row, if any.
		updateComponentNames();
		// When the list is empty, nothing is selected and no SELECTION event is fired.
		if (this.list.getModel().getSize() <= 0)
			return;
		// Selecting row 0 and applying it pushes that row into the model, so entering list mode
		// always selects the first item, not the one read earlier into selected.
		this.list.setSelectedIndex(0);
		onListSelection();
	}

	/**
	 * Sets a prefix that will be propagated to inner widgets.
	 *
	 * @param name
	 *            component name prefix
	 */
	@Override
	public void setName(String name)
	{
		super.setName(name);
		updateComponentNames();
	}

	/** @return the active cell renderer wrapper. */
	public NGapCellRederer getCellRenderer()
	{
		return cellRenderer;
	}

	/**
	 * Sets renderer for the active mode and synchronizes selected label text.
	 * <p>
	 * <strong>Narrative:</strong> this method allows consumers to provide rich
	 * cell rendering while retaining plain-text display in the
	 * non-editable selected panel.
	 *
	 * @param renderer
	 *            rich list renderer
	 */
	public synchronized void setCellRenderer(ListCellRenderer<E> renderer)
	{
		this.cellRenderer = new NGapCellRederer(renderer, 1.0, 1.0);
		this.cellRenderer.setFont(this.getFont());

		// Use the same class hierarchy renderer in combo mode to keep visual
		// consistency with inherited FontAwareComboBox behavior.
		if (this.comboMode.get())
		{
			this.combo.setRenderer(cellRenderer);
			return;
		}
		this.list.setCellRenderer(cellRenderer);
		E selected = getSelectedItem();
		if (selected != null)
		{
			JLabel lbl = (JLabel) cellRenderer.getDelegate().getListCellRendererComponent(list, selected, 0, false, false);
			this.selectedLabel.setText(lbl.getText());
		}
	}

	/** Clears the model content. */
	public void clear()
	{
		int oldCount = model.size();
		model.clear();
		model.setSelectedItem(null);
		// The same model instance is passed back, so setModel only reruns selection resolution and
		// the mode check. oldCount is taken before clearing so that the popup refresh sees the
		// size change.
		this.setModel(model);
		onModelChanged(oldCount, null);
	}

	/**
	 * Replaces list content while preserving in-model selection when still
	 * present.
	 */
	public void setItems(List<E> items)
	{
		int oldCount = model.size();
		// The previous selection is kept only when the new list still contains it, by equals.
		// Otherwise the first new item is used, or null for an empty list.
		E selected = (E) model.getSelectedItem();
		model.clear();
		model.setItems(items);
		// An empty list gives a null selection.
		E newSelection = items.isEmpty() ? null : items.get(0);
		if (items.indexOf(selected) > -1)
			newSelection = selected;
		model.setSelectedItem(newSelection);
		onModelChanged(oldCount, (E) model.getSelectedItem());
	}

	/** Replaces model and updates both combo/list operational states. */
	public synchronized void setModel(FilterableComboModel<E> mdl)
	{
		int oldCount = this.model == null ? 0 : this.model.getSize();
		E selected = resolveSelection(mdl);
		this.model = mdl;
		onModelChanged(oldCount, selected);
	}

	/** Reacts to model changes and keeps combo/list modes aligned with size. */
	private void onModelChanged(int oldCount, E selected)
	{
		// Fewer than two items selects combo mode: 0 or 1 items show the plain combo, 2 or more
		// show the label, arrow and filter list.
		boolean newComboMode = model.getSize() < 2;

		// Mode switch keeps the component lightweight by avoiding list rendering
		// in the common single/empty model case.
		if (newComboMode != this.comboMode.get())
		{
			if (newComboMode)
				rebuildCombo();
			else
				rebuildList();
		}
		// Without a mode switch, keep models aligned with the new source.
		else if (newComboMode)
			this.combo.setModel(this.model);
		else
			this.listModel.setItems(this.model.getItems());

		int newCount = this.model == null ? 0 : this.model.getSize();

		// The popup refresh is passed to Utils.runDelayed with the constructor's wait value, so it
		// runs after the mode switch and the model update above. It compares the counts from
		// before and after the change.
		Utils.runDelayed(() -> refreshPopup(oldCount, newCount), delay);
		// The selection is applied last, after any rebuild, so it goes to whichever mode is now
		// active and fires a SELECTION event.
		this.setSelectedItem(selected);
	}

	/** Resolves selection respecting current mode and model consistency. */
	private synchronized E resolveSelection(FilterableComboModel<E> mdl)
	{
		// The current selection survives a model swap only when the new model contains it.
		// Otherwise the first element of the new model is used, or null when that model is empty.
		E selected = this.model != null ? (E) this.model.getSelectedItem() : null;
		if (selected != null && !mdl.contains(selected))
		{
			selected = null;
		}
		if (selected == null && mdl.getSize() > 0)
		{
			selected = mdl.getElementAt(0);
		}
		return selected;
	}

	/** Hides internal dropdown without disturbing state. */
	public void hidePopup()
	{
		if (this.comboMode.get())
		{
			this.combo.hidePopup();
			return;
		}
		if (this.popupMenu != null)
			this.popupMenu.setVisible(false);
	}

	/** Shows internal dropdown according to active mode and availability. */
	public void showPopup()
	{
		if (this.comboMode.get())
		{
			if (this.combo.isShowing())
				this.combo.showPopup();
		}
		else
			showListPopup();
		if (this.arrowButton != null)
			this.arrowButton.setBackground(colorBag.getClickedBg());
	}

	/** Returns selected item indepedently of the active mode. */
	public E getSelectedItem()
	{
		// In combo mode the combo holds the selection. In list mode it comes from the full model,
		// whose selected item the list and the search keys update.
		if (this.comboMode.get())
			return (E) this.combo.getSelectedItem();
		synchronized (this)
		{
			return (E) this.model.getSelectedItem();
		}
	}

	/** Sets selected item in active mode and refreshes visuals. */
	public void setSelectedItem(E item)
	{
		if (this.comboMode.get())
		{
			this.combo.setSelectedItem(item);
		}
		else
		{
			synchronized (this)
			{
				model.setSelectedItem(item);
			}
		}
		updateSelectedLabel();
		fireActionPerformed();
	}

	/** Applies the list selection to the model. */
	private void onListSelection()
	{
		E item = (E) list.getSelectedValue();
		synchronized (this)
		{
			model.setSelectedItem(item);
		}
		updateSelectedLabel();
		fireActionPerformed();
		updateFonts();
	}

	/** Refreshes non-editable label according to active model selection. */
	synchronized private void updateSelectedLabel()
	{
		if (this.selectedLabel == null)
			return;
		E selected = this.getSelectedItem();
		if (selected == null)
		{
			this.selectedLabel.setText("");
		}
		else
		{
			if (this.cellRenderer != null)
			{
				JLabel lbl = (JLabel) cellRenderer.getDelegate().getListCellRendererComponent(this.list, selected, 0, false, false);
				this.selectedLabel.setText(lbl.getText());
			}
			else
			{
				this.selectedLabel.setText(selected.toString());
			}
		}
		this.selectedLabel.revalidate();
		this.selectedLabel.repaint();
	}

	/** Shows popup with dynamic list when switching to editable list mode. */
	private void showListPopup()
	{
		if (!this.isShowing())
			return;
		if (popupMenu == null)
		{
			popupMenu = new DynamicPopupMenu(this);
			this.popupMenu.setOpaque(false);
			this.popupMenu.setLayout(new BorderLayout(0, 0));
			this.scrollPane = new JScrollPane(list);
			this.scrollPane.setBackground(this.list.getBackground());
			this.scrollPane.getVerticalScrollBar().setBackground(this.list.getBackground());
			this.popupMenu.add(this.scrollPane, BorderLayout.CENTER);
			this.popupMenu.addPopupMenuListener(this);

			if (popupListener != null)
				this.popupMenu.addPopupMenuListener(popupListener);

			this.popupMenu.add(this.sizingLabel, BorderLayout.SOUTH);

			this.scrollPane.setFocusable(false);
			this.list.setFocusable(false);
			this.popupMenu.setFocusable(false);
		}

		// Close a visible popup unless it is reopened after keyboard navigation.
		if (!this.keyboardNavigated && this.popupMenu.isVisible())
		{
			this.popupMenu.setVisible(false);
		}
		if (popupBorder != null)
		{
			if (this.keyboardNavigated)
			{
				popupBorder.clearImages();
			}
			else
			{
				this.popupMenu.setBorder(popupBorder);
			}
		}
		// The flag is consumed here, so it applies to a single showListPopup call only.
		this.keyboardNavigated = false;
		this.sizingLabel.setFont(getFont());

		Dimension dim = JoltGuiTools.resetPreferredSize(sizingLabel);
		// The combo's row height is shared by the list rows and the count label, so every row and
		// the footer are the same height.
		int height = combo.getNGapHeight();
		dim.height = height;
		this.sizingLabel.setPreferredSize(dim);
		list.setFixedCellHeight(height);

		// Compute the popup size.
		int itemCount = listModel.getSize();
		Point point = this.getLocationOnScreen();
		point.y += getHeight();
		Border brd = popupMenu.getBorder();
		Insets ins = brd == null ? new Insets(0, 0, 0, 0) : brd.getBorderInsets(popupMenu);
		// The footer space passed to the row calculation is the label height plus the border's top
		// and bottom insets. For example, a 20 px row height with 2 px insets gives 24.
		int sizingLabelHeight = ins.top + ins.bottom + height;
		int count = PopupHelper.calculateVisibleRowCount(itemCount, minRows, maxRows, this, height, point, sizingLabelHeight);
		// With no visible rows the viewport gets 1 px instead of 0, so the popup still has a
		// height.
		int popHeight = count > 0 ? count * height : 1;

		Dimension dMenuItem = JoltGuiTools.resetPreferredSize(this.list);
		int barMargins = ins.left + ins.right;
		int barWidth = this.getWidth() - barMargins;
		// 20 px extra width is reserved for the scroll bar when fewer rows are shown than there
		// are items.
		int w = count < itemCount ? 20 : 0;
		int popWidth = Math.max(barWidth, dMenuItem.width + w);

		// The sizes computed here are applied later on the event thread by resizePopup, after the
		// current event has finished.
		SwingUtilities.invokeLater(() -> resizePopup(popWidth, popHeight, itemCount));
	}

	/** Registers listener used for selection actions and combo transitions. */
	public void addActionListener(ActionListener l)
	{
		this.actionListeners.add(l);
	}

	/** Removes previously registered selection listener. */
	public void removeActionListener(ActionListener l)
	{
		this.actionListeners.remove(l);
	}

	/** Emits action event to all selection listeners. */
	private void fireActionPerformed()
	{
		// Listeners are copied before the loop, so a listener may add or remove listeners while
		// the event is being delivered.
		var listeners = this.actionListeners.toArray(new ActionListener[0]);
		ActionEvent event = new ActionEvent(this, 0, "SELECTION");
		for (ActionListener listener : listeners)
		{
			listener.actionPerformed(event);
		}
	}

	/**
	 * Enables or disables search mode in dynamic-list UI.
	 */
	private void setSearchMode(boolean open)
	{
		if (open)
		{
			synchronized (this)
			{
				// Replace the selected label by the search field.
				if (this.selectedLabel != null)
					this.remove(this.selectedLabel);
			}

			if (this.searchField != null)
			{
				this.add(this.searchField, BorderLayout.CENTER);
				if (this.arrowButton != null)
					this.arrowButton.setBackground(colorBag.getClickedBg());
				// Existing search text is selected, so typing replaces it.
				String txt = this.searchField.getText();
				if (txt != null && txt.length() > 0)
					this.searchField.select(0, txt.length());
			}
			else
				LogWriter.Error(this, "Missing search field!");

			if (this.popupMenu != null)
			{
				// The popup is opened only when hidden, because showListPopup closes a popup that
				// is already visible.
				boolean show = this.popupMenu.isVisible();
				if (!show)
					showListPopup();
				// Both focus calls are made, so the search field receives focus whether or not the
				// window is active.
				searchField.grabFocus();
				searchField.requestFocusInWindow();
			}
			else
			{
				showListPopup();
				searchField.grabFocus();
				searchField.requestFocusInWindow();
			}

			// Update new components
			this.revalidate();
			this.repaint();
		}
		else
		{
			if (this.searchField != null)
				this.remove(this.searchField);
			if (this.arrowButton != null)
				this.arrowButton.setBackground(colorBag.getBackground());
			synchronized (this)
			{
				if (this.listModel != null)
				{
					// Leaving search mode restores the unfiltered rows in the working list model.
					if (this.model != null)
						this.listModel.setItems(this.model.getItems());
					else
						LogWriter.Warn(this, "Missing model!");
				}
				else
					LogWriter.Warn(this, "Missing model!");
			}
			synchronized (this)
			{
				if (this.selectedLabel != null)
				{
					this.add(this.selectedLabel, BorderLayout.CENTER);
					this.selectedLabel.requestFocusInWindow();
				}
				else
					LogWriter.Error(this, "Selected panel is missing!");
			}
			updateSelectedLabel();
			if (this.popupMenu != null)
			{
				if (this.popupMenu.isVisible())
					this.popupMenu.setVisible(false);
				this.revalidate();
			}
			else
				this.revalidate();

			// Update new components
			this.repaint();
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	/**
	 * Handles keyboard traversal in search mode (filtering,
	 * arrows-driven selection, Enter accept and Escape cancel).
	 */
	@Override
	public void keyReleased(KeyEvent e)
	{
		this.keyboardNavigated = false;
		// Letters, digits, Backspace, Delete and Space re-run the prefix filter on the full model,
		// select the first match and reopen the popup at its new size.
		if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE
				|| e.getKeyCode() == KeyEvent.VK_SPACE)
		{
			String txt = this.searchField.getText();
			List<E> filt = null;
			synchronized (this)
			{
				filt = model.filterByPrefix(txt);
			}
			// A null filter result leaves the current rows unchanged.
			if (filt != null)
			{
				this.listModel.setItems(filt);
			}
			if (this.listModel.getSize() > 0)
			{
				this.list.setSelectedIndex(0);
				onListSelection();
			}
			this.filtered = true;
			showListPopup();
			return;
		}

		// When moving with keys, keyboard focus moves to the popup list
		// This flag prevents showListPopup from hiding the popup list and thus preventing
		// from making movements in the list
		if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			// The Up key stops at row 0. With no selection, getSelectedIndex returns -1, which is
			// clamped to 0.
			int idx = Math.max(0, this.list.getSelectedIndex() - 1);
			if (idx < this.listModel.getSize())
			{
				list.setSelectedValue(this.listModel.getElementAt(idx), true);
				onListSelection();
			}
			this.keyboardNavigated = true;
			showListPopup();
			return;
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			// The Down key stops at the last row. With an empty list the index is -1, so nothing
			// is selected.
			int idx = Math.min(this.list.getSelectedIndex() + 1, this.listModel.getSize() - 1);
			if (idx > -1)
			{
				list.setSelectedValue(this.listModel.getElementAt(idx), true);
				onListSelection();
			}
			this.keyboardNavigated = true;
			showListPopup();
			return;
		}

		switch (e.getKeyCode())
		{
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
			this.searchField.setText("");
			this.setSearchMode(false);
			break;
		}
	}

	/**
	 * Sets the key-selection manager used by the underlying native combo
	 * component.
	 * <p>
	 * Applied immediately when the component is in combo mode and stored for
	 * future rebuilds otherwise.
	 *
	 * @param manager
	 *            new key-selection manager; may be {@code null}
	 */
	public void setKeySelectionManager(JComboBox.KeySelectionManager manager)
	{
		this.keySelectionManager = manager;
		if (!this.comboMode.get())
			return;
		this.combo.setKeySelectionManager(manager);
	}

	/**
	 * Registers a single popup listener for both combo and filtered-list
	 * modes while replacing any previously configured listener.
	 *
	 * @param listener
	 *            listener to install; replaces previously installed value
	 */
	public void setPopupMenuListener(PopupMenuListener listener)
	{
		PopupMenuListener old = this.popupListener;
		this.popupListener = listener;
		if (this.comboMode.get())
		{
			if (old != null)
				this.combo.removePopupMenuListener(old);
			if (listener != null)
				this.combo.addPopupMenuListener(listener);
		}

		if (this.popupMenu == null)
			return;
		if (old != null)
			this.popupMenu.removePopupMenuListener(old);
		if (listener != null)
			this.popupMenu.addPopupMenuListener(listener);
	}

	/**
	 * Returns whether the active mode has an open popup.
	 *
	 * @return {@code true} when the internal popup is visible; otherwise
	 *         {@code false}
	 */
	public boolean isPopupVisible()
	{
		// In list mode the combo's popup is ignored, so only the list popup menu counts.
		boolean comboPopup = this.comboMode.get() ? this.combo.isPopupVisible() : false;
		boolean listPopup = this.popupMenu == null ? false : this.popupMenu.isVisible();
		return comboPopup || listPopup;
	}

	/**
	 * Returns number of items currently defined by this model.
	 *
	 * @return current model size
	 */
	public int getItemCount()
	{
		synchronized (this)
		{
			return this.model.getSize();
		}
	}

	/**
	 * Returns model items as a typed array.
	 *
	 * @param <T>
	 *            desired target item type
	 * @param array
	 *            template array used for the copy
	 *
	 * @return typed copy of model items
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] array)
	{
		synchronized (this)
		{
			return model.toArray(array);
		}
	}

	/**
	 * Creates a default null-safe renderer suitable for dynamic list usage.
	 *
	 * @param <T>
	 *            target row value type
	 *
	 * @return default null-safe list cell renderer
	 */
	@SuppressWarnings("unchecked")
	public static <T> ListCellRenderer<T> newDefaultRenderer()
	{
		return (ListCellRenderer<T>) new NullSafeCellRenderer();
	}

	/**
	 * Reserves popup dimensions, compensates count-of-items for a synthetic row
	 * when enabled, then displays the dropdown when required.
	 *
	 * @param width
	 *            target popup width in pixels
	 * @param height
	 *            target popup height in pixels
	 * @param count
	 *            raw number of items currently shown in {@link #listModel}
	 */
	private void resizePopup(int width, int height, int count)
	{
		this.scrollPane.setPreferredSize(new Dimension(width, height));
		// The preferred size is cleared before packing so the popup is measured from its current
		// content. It is then fixed at that packed size.
		this.popupMenu.setPreferredSize(null);
		this.popupMenu.pack();
		this.popupMenu.setPreferredSize(this.popupMenu.getPreferredSize());

		int shownCount = count;
		// At most one synthetic "all" row is subtracted: the loop stops at the first match. For
		// example, 11 rows with one "all" row show as "10" followed by the suffix.
		if (this.countExcludesAll)
		{
			for (Object item : listModel)
			{
				if (item instanceof SelectionItem si)
				{
					if (si.isAll() || si.isAllSelected())
					{
						shownCount--;
						break;
					}
				}
			}
		}
		sizingLabel.setText(shownCount + countSuffix);
		if (!this.popupMenu.isVisible())
			this.popupMenu.show(this, 0, getHeight());
		E selected = getSelectedItem();
		int index = this.listModel.getItems().indexOf(selected);
		// When the selection is not in the filtered rows, the first filtered row becomes the
		// selection. If the filtered list is empty, getElementAt(0) is called with no rows.
		if (index < 0)
		{
			selected = this.listModel.getElementAt(0);
			setSelectedItem(selected);
		}
		if (count > 0)
			list.setSelectedValue(selected, true);
	}

	/**
	 * Reopens a visible popup when the item count has changed.
	 *
	 * @param oldCount
	 *            item count before model update
	 * @param newCount
	 *            item count after model update
	 */
	private void refreshPopup(int oldCount, int newCount)
	{
		// The popup is reopened only when the item count changes and a popup is visible. A closed
		// popup picks up the new data on its next open.
		if (oldCount == newCount)
			return;

		// If popup is closed, just keep state for next open.
		boolean visible = isPopupVisible();
		if (!visible)
			return;

		// Close and reopen with current combo data.
		hidePopup();
		showPopup();
	}

	// ---------------------------------------------------------
	// Package-level accessors for collaborating classes
	// ---------------------------------------------------------

	static JList listOf(DynamicListComponent component)
	{
		return component.list;
	}

	static void applyListSelection(DynamicListComponent component)
	{
		component.onListSelection();
	}

	static boolean widthFixedOf(DynamicListComponent component)
	{
		return component.widthFixed;
	}

	static boolean heightFixedOf(DynamicListComponent component)
	{
		return component.heightFixed;
	}

	static FontAwareComboBox comboOf(DynamicListComponent component)
	{
		return component.combo;
	}

	static void fireSelection(DynamicListComponent component)
	{
		component.fireActionPerformed();
	}

	static UIColorBag getColorBag()
	{
		return colorBag;
	}

	static AbstractArrowComponent arrowButtonOf(DynamicListComponent component)
	{
		return component.arrowButton;
	}

	static void changeSearchMode(DynamicListComponent component, boolean open)
	{
		component.setSearchMode(open);
	}

	static JPopupMenu popupMenuOf(DynamicListComponent component)
	{
		return component.popupMenu;
	}

	static RoundedBorder popupBorderOf(DynamicListComponent component)
	{
		return component.popupBorder;
	}

	static boolean setFiltered(DynamicListComponent component, boolean filtered)
	{
		component.filtered = filtered;
		return filtered;
	}

	static boolean isFiltered(DynamicListComponent component)
	{
		return component.filtered;
	}

	static JTextField searchFieldOf(DynamicListComponent component)
	{
		return component.searchField;
	}

}
