/*
 * Wraps a single name, exposed read-only.
 */
package unnamed;

public class NameHolder
{
	private String name;
	public String getName()
	{
		return name;
	}
}
