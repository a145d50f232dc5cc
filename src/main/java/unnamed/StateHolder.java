/*
 * Count and enabled flag, set through setters and exposed to subclasses as protected fields.
 */
package unnamed;

public class StateHolder
{
	protected int count;
	protected boolean enabled;

	public void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
	}

	public void setCount(int countResult)
	{
		count = countResult;
	}
}
