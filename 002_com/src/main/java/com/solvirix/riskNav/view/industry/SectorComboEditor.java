/*
 * Edits the sector, group and subgroup columns (2, 3 and 4) of the industry table with a combo
 * box. The panel's sector combo is refilled from the clearing service before each edit. Sectors
 * are looked up by the row's clearing id, groups by its sector, and subgroups by sector and group.
 * The row's current value is moved to the top of each list, and DefaultCellEditor then supplies
 * the editor component.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.riskNav.model.IndustryGroupItem;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

class SectorComboEditor extends DefaultCellEditor {
		final IndustryPanel panel;

		SectorComboEditor(IndustryPanel panel, JComboBox comboBox) {
			super(comboBox);
			this.panel = panel;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			IndustryGroupItem pos = IndustryPanel.getModelOf(panel).getItem(row);
			boolean guard = IndustryPanel.isRuntimeFlagClear();
			List<String> comboList = new ArrayList<>();

			// The combo model is replaced only when isRuntimeFlagClear returns false. For a row
			// with no item, or any other column, it becomes empty.
			if (!guard) {
				if (pos != null) {
					switch (column) {
					case 2:
						comboList = IndustryPanel.getAppContextOf(panel).getSession().getClearingService()
								.getSectors(pos.getClearing().getId());
						moveToFront(comboList, pos.getIndustryGroup().getSector());
						break;
					case 3:
						comboList = IndustryPanel.getAppContextOf(panel).getSession().getClearingService()
								.getGroups(pos.getIndustryGroup().getSector());
						moveToFront(comboList, pos.getIndustryGroup().getGroup());
						break;
					case 4:
						comboList = IndustryPanel.getAppContextOf(panel).getSession().getClearingService()
								.getSubgroups(pos.getIndustryGroup().getSector(), pos.getIndustryGroup().getGroup());
						moveToFront(comboList, pos.getIndustryGroup().getSubgroup());
						break;
					}
				}
				IndustryPanel.getSectorComboOf(panel).setModel(new DefaultComboBoxModel<>(comboList.toArray(new String[0])));
			}
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		/**
		 * Puts defaultValue at index 0 of the list, after first removing the first equal entry.
		 * For example, [A, B, C] with B becomes [B, A, C], and a value not in the list is simply
		 * added at the front. The list must therefore be modifiable.
		 */
		private void moveToFront(List<String> list, String defaultValue) {
			boolean guard = IndustryPanel.isRuntimeFlagClear();
			String s = defaultValue;

			for (String string : list) {
				if (guard) {
					break;
				}

				// Whether the loop finds a match or stops early, s stays equal to defaultValue, so
				// remove drops the same entry either way.
				boolean matches = s.equals(string);

				if (matches) {
					s = string;
					break;
				}
			}
			list.remove(s);
			list.add(0, s);
		}
	}
