/*
 * Pairs a name with a timestamp.
 */
package unnamed;

public class NameTime
{
	private String name;
	/**
	 * -1 until setTimestamp is called.
	 */
	private long timestamp=-1l;
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
}
