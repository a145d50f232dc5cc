/*
 * Holds one message row. The constructor inflates message_list_item_layout and caches its title,
 * count, date and delete views, and the setters update them. A click on the delete view is passed,
 * with this holder, to the delete listener. onBind and onUnbind do nothing, so all content comes
 * from the setters.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import anzhi.pad.R;

public class MessageItemView extends ItemHolder implements View.OnClickListener, ViewHolder
{
   private TextView titleView;
   private TextView countView;
   private TextView dateView;
   private TextView deleteView;
   private View itemLayout;

   /**
    * Set by setDeleteListener; while it is null, delete clicks are ignored.
    */
   private MessageDeleteListener deleteListener;
   protected View itemView;

   public MessageItemView(final ActivityContext context, final Object item) {
      super(context, item);

      initViews();
   }

   @Override
   public View getView() {
      return this.itemView;
   }

   public void setDeleteListener(final MessageDeleteListener listener) {
      deleteListener = listener;
   }

   /**
    * A null title changes neither the text nor the typeface. When normal is false the title is
    * bold; when true it uses the normal style.
    */
   public void setTitle(final CharSequence title, final boolean normal) {
      if (title != null) {
         this.titleView.setText(title);
         if (!normal) {
            this.titleView.setTypeface(Typeface.create("", Typeface.BOLD));
         }
         else {
            this.titleView.setTypeface(Typeface.create("", Typeface.NORMAL));
         }
      }
   }

   public void setTitleSingleLine(final boolean b) {
      if (titleView != null) {
         titleView.setSingleLine(b);
      }
   }

   /**
    * A null argument keeps the current text, so earlier text stays unless it is replaced.
    */
   public void setCountText(final CharSequence countText) {
      if (countText != null) {
         this.countView.setText(countText);
      }
   }

   public void setDateText(final CharSequence dateText) {
      if (dateText != null) {
         this.dateView.setText(dateText);
      }
   }

   public void setItemBackground(final int resId) {
      if (itemLayout != null) {
         // Padding is read before setBackgroundResource and restored after it, because setting a
         // background can replace the view's padding with the drawable's own.
         final int left = itemLayout.getPaddingLeft();
         final int top = itemLayout.getPaddingTop();
         final int right = itemLayout.getPaddingRight();
         final int bottom = itemLayout.getPaddingBottom();
         itemLayout.setBackgroundResource(resId);
         itemLayout.setPadding(left, top, right, bottom);
      }
   }

   public void setDeleteVisibility(final int visibility) {
      if (deleteView != null) {
         deleteView.setVisibility(visibility);
      }
   }

   @Override
   public void onBind() {
   }

   @Override
   public void onUnbind() {
   }

   /**
    * Runs from the constructor, so the views exist before any setter is called. If inflation
    * returns null, every view field stays null.
    */
   protected void initViews() {
      itemView = getContext().inflate(R.layout.message_list_item_layout);
      if (itemView != null) {

               itemLayout = itemView.findViewById(R.id.message_item_layout);
         this.titleView = (TextView) itemView.findViewById(R.id.message_title);
         this.countView = (TextView) itemView.findViewById(R.id.message_count);
         this.dateView = (TextView) itemView.findViewById(R.id.message_last_date);
         this.deleteView = (TextView) itemView.findViewById(R.id.message_del_lay);
         // This holder is the click listener, and onClick filters for the delete view.
         this.deleteView.setOnClickListener(this);
      }
   }

   @Override
   public void onClick(final View v) {
      if (deleteView != null && v == deleteView) {
         if (deleteListener != null) {
            deleteListener.onDeleteClick(this);
         }
      }
   }

}
