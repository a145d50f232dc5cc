/*
 * Groups a list of items under a title with a selected flag, all fixed at construction.
 */
package unnamed;

import java.util.List;

public class SelectableGroup
{
	private String title;
	private boolean selected;
	private List items;
	
	/**
	 * Leaves title and items null and selected false.
	 */
	public SelectableGroup()
	{
		
	}
	
	public SelectableGroup(String title, boolean selected, List items)
	{
		this.title = title;
		this.selected = selected;
		this.items = items;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final boolean isSelected()
	{
		return selected;
	}
	
	public final List getItems()
	{
		return items;
	}
}
