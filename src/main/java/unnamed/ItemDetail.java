/*
 * Plain value holder for a name, label, description and count, with no logic of its own.
 */
package unnamed;

public class ItemDetail
{
	private String name;
	private String label;
	private String description;
	private int count;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
}
