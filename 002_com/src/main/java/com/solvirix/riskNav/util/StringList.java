/*
 * ArrayList of strings, built as a copy of another list's elements.
 */
package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.List;

class StringList extends ArrayList<String>
{
	public StringList(List<String> other)
	{
		super(other);
	}
}
