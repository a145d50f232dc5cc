/*
 * Scrolls the owner's scroll container so the permission section's top edge sits at its top.
 */
package unnamed;

class ScrollToTopRunnable implements Runnable {

    final ExpandToggleListener toggle;
    ScrollToTopRunnable(ExpandToggleListener toggle) {this.toggle = toggle;}

    @Override
    public void run() {
        this.toggle.owner.scrollContainer.scrollTo(0,this.toggle.owner.permissionLayout.getTop());
    }
}
