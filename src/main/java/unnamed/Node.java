/*
 * Tree node whose next holds one selected child and whose children list parks the others. setNext
 * keeps the parent link of the attached or detached node in step. findAndSelect swaps a child
 * found by key into next. getKey boxes the int id, so key comparisons use Integer equality.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class Node {
	protected Node next;
	protected Node parent;
	protected int level;
	protected List children;
	protected int id;

	public Node(Node parent, int id) {
		this.parent = parent;
		this.id = id;
		this.level = 0;
	}

	public int getId() {
		return id;
	}

	public Object getKey() {
		return this.id;
	}

	public void setLevel(int value) {
		this.level = value;
	}

	public Node getNext() {
		return this.next;
	}

	public Node getParent() {
		return this.parent;
	}

	/**
	 * A null argument detaches the current next by clearing its parent; a non-null one replaces
	 * next without touching the old next's parent.
	 */
	public void setNext(Node node) {
		if (node != null) {
			node.parent = this;
			this.next = node;
		} else if (this.next != null) {
			this.next.parent = null;
			this.next = null;
		}
	}
	
	/**
	 * next must be non-null, since its key is read first. Example: next=A, children=[B,C], key C
	 * gives next=C, children=[B,A], true; with no match, A moves to the end of children, next
	 * becomes null and false is returned.
	 */
	public boolean findAndSelect(Object key) {
		boolean found = false;
		if (this.next.getKey().equals(key)) {
			found = true;
		} else {
			if (this.children != null) {
				int index = 0;
				for (index = 0; index < children.size(); index++) {
					Node child = (Node) children.get(index);
					if (child.getKey().equals(key)) {
						children.set(index, this.next);
						this.next = child;
						return true;
					}
				}
			} else {
				// A first miss creates the list with capacity 9 before parking next there.
				this.children = new ArrayList(9);
			}
			this.children.add(this.next);
			this.next = null;
		}
		return found;
	}
}
