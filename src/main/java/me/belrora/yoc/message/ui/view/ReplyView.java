/*
 * A reply bar built as a RelativeLayout. Every constructor ends in initView, which inflates
 * conversation_reply_view into this view and binds its children. Getters then hand those children
 * to callers, and setters fill in the recipient text, the draft text and the file count.
 * onFinishInflate adds a short layout transition to the inner reply layout. The single-line flag
 * is only stored and returned here.
 */
package me.belrora.yoc.message.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ReplyView extends RelativeLayout {

    private boolean replyTextIsSingleLine=false;

    @Bind(R.id.reply_Layout)
    RelativeLayout _replyLayout;

    @Bind(R.id.reply_edit_text)
    EditText _replyEditText;

    @Bind(R.id.reply_select_button)
    TextView _replySelectButton;

    @Bind(R.id.reply_send_button)
    TextView _replySendButton;

    @Bind(R.id.fileNumberTextView)
    TextView _replyFileNumber;

    @Bind(R.id.filePlusImageView)
    ImageView _replyPlusView;

    @Bind(R.id.replyFileCounterLayout)
    RelativeLayout _replyFileView;

    @Bind(R.id.reply_text_layout)
    RelativeLayout _replyTextLayout;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Appearing and disappearing animations are disabled, so children show and hide at once.
        // Only the sibling shifts caused by those changes stay animated, for 100 ms.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.APPEARING);

        transition.setDuration(100);

        // A zero start delay lets siblings begin moving as soon as a child is added or removed,
        // without waiting for the default delay.
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // This needs _replyLayout to be bound already; the constructor's initView binds it before
        // inflation finishes.
        _replyLayout.setLayoutTransition(transition);
    }

    public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean getReplyTextIsSingleLine(){
        return replyTextIsSingleLine;
    }

    public void setReplyTextIsSingleLine(boolean isSingleLine){
        replyTextIsSingleLine=isSingleLine;
    }

    public ReplyView(Context context) {
        // The one- and two-argument constructors pass null attributes and style 0 down to the
        // three-argument form, so initView runs exactly once per instance.
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayout getReplyFileView() {
        return _replyFileView;
    }

    public RelativeLayout getReplyTextLayout() {
        return _replyTextLayout;
    }

    public EditText getReplyEditText() {
        return _replyEditText;
    }

    public TextView getReplySelectButton() {
        return _replySelectButton;
    }

    public TextView getReplySendButton() {
        return _replySendButton;
    }

    private void initView(Context context) {
        inflate(context, R.layout.conversation_reply_view, this);
        ButterKnife.bind(this);
    }

    public void setReplyTo(String address) {
        _replySelectButton.setText(address);
    }

    public void setReplyText(String text) {
        _replyEditText.setText(text);
    }


    public void setFileCount(int fileNumber) {
        // Appending "" turns the count into a String. Passing the int directly to setText would
        // treat it as a string resource id.
        _replyFileNumber.setText(fileNumber + "");
        // The plus icon and the number swap visibility. For setFileCount(0) the icon shows and "0"
        // is hidden; for setFileCount(3) "3" shows and the icon is hidden. A negative count
        // behaves like zero.
        _replyPlusView.setVisibility(fileNumber > 0 ? GONE : VISIBLE);
        _replyFileNumber.setVisibility(fileNumber > 0 ? VISIBLE : GONE);
    }
}
