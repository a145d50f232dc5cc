/*
 * Concrete Node that only forwards parent and id to Node.
 */
package unnamed;

public class ChildNode extends Node {

	public ChildNode(Node parent, int id) {
		super(parent, id);
	}
}
