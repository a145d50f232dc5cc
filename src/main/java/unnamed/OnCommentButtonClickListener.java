/*
 * Callback fired when the comment button in the header is clicked.
 */
package unnamed;

/**
 * 详情页下部评论按钮上面的头的监听
 *
 */
public interface OnCommentButtonClickListener {
    public abstract void onCommentButtonClick();
}
