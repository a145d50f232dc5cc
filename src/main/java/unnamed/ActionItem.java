/*
 * Value object for one action-bar entry: a kind, a count, an optional badge resource, a title and
 * child entries, plus a view slot filled later by setView.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ActionItem 
{
	private int kind;
	private List children;
	private int count;
	private Integer badge;
	private CharSequence title;
	private View view;
	private boolean visible = true;
	private int flags = -1;	
	/**
	 * Count comes before kind in this signature; children starts empty, and getChildren hands out
	 * this same list.
	 */
	public ActionItem(int count, int kind, Integer res, CharSequence title){
		children = new ArrayList();
		this.kind = kind;
		this.count = count;
		this.badge = res;
		this.title = title;
	}
	  public int getKind()
	  {
	    return this.kind;
	  }
	  public Integer getBadge()
	  {
	    return this.badge;
	  }
	  public CharSequence getTitle()
	  {
	    return this.title;
	  }
	  public List getChildren()
	  {
	    return this.children;
	  }
	  public void setView(View view)
	  {
	    this.view = view;
	  }	
}
