package lorronia.gui;

import javax.swing.RowFilter;

/**
 * Keeps a row if one of the checked columns is included by the subclass.
 */
public abstract class SearchFilterGeneral extends RowFilter<Object, Object>
{
	private final int[] columns;

	SearchFilterGeneral(int... columns)
	{
		this.columns = columns;
	}

	@Override
	public boolean include(RowFilter.Entry<? extends Object, ? extends Object> value)
	{
		for (int index : columns)
		{
			if (include(value, index))
				return true;
		}
		return false;
	}

	protected abstract boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index);
}
