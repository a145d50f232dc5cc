/*
 * Plain holder for an item's path, position, name and label. Setters store values unchecked, and
 * fields start as null and 0 until set.
 */
package unnamed;

public class ItemInfo
{

	private String path;
	private int position;
	private String name;
	private String label;

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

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
}
