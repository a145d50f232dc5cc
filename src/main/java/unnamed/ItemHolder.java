/*
 * Base for list item holders. It keeps the owning activity context, the bound data object and the
 * item's position, and gives subclasses access to resources, layout inflation and the low-flow
 * setting.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public abstract class ItemHolder {
	
	private ActivityContext owner;
	private Object data;
	private int position;
	
	public ItemHolder(ActivityContext owner, Object data) {
		this.owner = owner;
		this.data = data;
	}
	
	public ActivityContext getOwner() {
		return this.owner;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public Object getData() {
		return this.data;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * Returns the same owner as getOwner.
	 */
	public ActivityContext getContext() {
		return this.owner;
	}
	
	public Resources getResources2() {
		return this.owner.getContext().getResources();
	}
	
	/**
	 * Inflates the layout with this id through the owner.
	 */
	public View inflateView(int id) {
		return this.owner.inflateView(id);
	}
	
	public boolean isAvailable() {
		// False while the settings store reports low-flow mode; AppDownloadItem.getIcon returns no
		// icon in that case.
		return SettingsStore.getInstance(this.getOwner()).isNotLowFlowMode();
	}
}
