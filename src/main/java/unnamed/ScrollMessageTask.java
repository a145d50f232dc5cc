/*
 * Runs once, posted by DialogView after a delay, and swaps the dialog's plain message for a
 * scrollable copy.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// Re-hosts the message text inside a ScrollView.
class ScrollMessageTask implements Runnable {
    final DialogView dialog;
    final TextView message;
    
    ScrollMessageTask(DialogView dialog, TextView message) {
        this.dialog = dialog;
        this.message = message;
    }
    
    @Override
    public void run() {
        // Clearing the content first detaches the TextView from the content area, because a view
        // that still has a parent cannot be added to the new layout.
        dialog.setContentView((View) null);
        ScrollView scrollView = new ScrollView(dialog.getContext());
        RelativeLayout layout = new RelativeLayout(dialog.getContext());
        layout.addView(message, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // FrameLayout params because ScrollView is a FrameLayout; it scrolls its single child, the
        // layout that holds the message.
        scrollView.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(scrollView);
    }
}
