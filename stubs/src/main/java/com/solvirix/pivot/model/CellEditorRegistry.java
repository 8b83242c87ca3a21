/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellEditorRegistry, what the program registers per measure (editor, cell class, text of empty cells) and per dimension (member renderer, captions). */
package com.solvirix.pivot.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellEditor;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.MemberRendererIf;

public class CellEditorRegistry {

	private final Map<String, TableCellEditor> editors = new HashMap<>();
	private final Map<String, MemberRendererIf> renderers = new HashMap<>();
	private final Map<String, String> emptyTexts = new HashMap<>();
	private final Map<String, String> emptyCaptions = new HashMap<>();
	private final Map<String, Boolean> captions = new HashMap<>();
	private final Map<String, Class<?>> cellClasses = new HashMap<>();
	private final Map<String, Character> separators = new HashMap<>();

	/** The editor of the measure's cells; null removes it. */
	public void setEditor(String measure, TableCellEditor editor) {
		if (editor == null) {
			editors.remove(measure);
		} else {
			editors.put(measure, editor);
		}
	}

	public void registerEditor(String measure, TableCellEditor editor) {
		setEditor(measure, editor);
	}

	public TableCellEditor getEditor(String measure) {
		return measure == null ? null : editors.get(measure);
	}

	/** The renderer of the dimension's members. */
	public void registerRenderer(String dimension, MemberRendererIf renderer) {
		renderers.put(dimension, renderer);
	}

	public MemberRendererIf getRenderer(MyMember m) {
		MemberRendererIf r = renderers.get(m.getHierarchy().getUniqueName());
		return r != null ? r : renderers.get(m.getDimension().getUniqueName());
	}

	public void setEmptyText(String measure, String text) {
		emptyTexts.put(measure, text);
	}

	public void setEmptyCaption(String dimension, String caption) {
		emptyCaptions.put(dimension, caption);
	}

	public void setShowCaptions(String dimension, boolean b) {
		captions.put(dimension, b);
	}

	public void setCellClass(String measure, Class<?> c) {
		cellClasses.put(measure, c);
	}

	public void setPathSeparator(String dimension, char c) {
		separators.put(dimension, c);
	}

	/** The text shown in an empty cell of the measure, null for none. */
	public String getEmptyText(String measure) {
		return measure == null ? null : emptyTexts.get(measure);
	}

	public Class<?> getCellClass(String measure) {
		return measure == null ? null : cellClasses.get(measure);
	}

	/** The text a member shows when no renderer is registered: caption or name, the last part of a path, the empty caption. */
	public String getMemberText(MyMember m) {
		String h = m.getHierarchy().getUniqueName();
		String d = m.getDimension().getUniqueName();
		Boolean cap = captions.containsKey(h) ? captions.get(h) : captions.get(d);
		String s = cap == null || cap ? m.getCaption() : m.getName();
		Character sep = separators.containsKey(h) ? separators.get(h) : separators.get(d);
		if (sep != null && s != null) {
			s = s.substring(s.lastIndexOf(sep) + 1);
		}
		if (s == null || s.trim().isEmpty() || "#null".equals(s)) {
			String e = emptyCaptions.containsKey(h) ? emptyCaptions.get(h) : emptyCaptions.get(d);
			if (e != null) {
				return e;
			}
		}
		return s;
	}
}
