/*
 * Node subclass that only forwards the parent and level to Node's constructor.
 */
package unnamed;

public class ExtendedBase extends Node {

    public ExtendedBase(Node parent, final int level) {
        super(parent, level);
    }
}
