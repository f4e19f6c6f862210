/*
 * Row filter that keeps a row when the string value of a given column contains the search text,
 * optionally ignoring case.
 */
package lorronia.gui;

import javax.swing.RowFilter;

public class SearchFilterText extends SearchFilterGeneral
{
	private String findText = null;
	private boolean caseSensitive = false;
	
	SearchFilterText(String findText, boolean caseSensitive, int... columns)
	{
		super(columns);
		this.findText = findText;
		this.caseSensitive = caseSensitive;
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index)
	{
		String text = value.getStringValue(index);
		
		// Ignoring case upper-cases both sides, so "abc" matches a cell "xABCy".
		if (caseSensitive)
			return text.contains(findText);
		else
			return text.toUpperCase().contains(findText.toUpperCase());
	}
}
