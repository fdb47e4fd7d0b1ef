/*
 * Row layout with a title, a subtitle, a sent date and an attachment icon. It only exposes its
 * child views; callers set their content.
 */
package me.belrora.yoc.contact.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class ContactMessageItemView extends RelativeLayout {
    @Bind(R.id.title)
    TextView _titleView;

    @Bind(R.id.subtitle)
    TextView _subtitle;

    @Bind(R.id.sentDate)
    TextView _sentDateView;

    @Bind(R.id.attachment)
    ImageView _attachmentView;


    public ContactMessageItemView(Context context) {
        super(context);
    }

    public ContactMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the four fields; until then every getter returns null.
        ButterKnife.bind(this);
    }

    public TextView getTitleView() {
        return _titleView;
    }

    public TextView getSubtitle() {
        return _subtitle;
    }

    public TextView getSentDateView() {
        return _sentDateView;
    }

    public ImageView getAttachmentView() {
        return _attachmentView;
    }
}
