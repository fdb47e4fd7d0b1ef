/*
 * Small avatar chip for a chosen recipient, which inflates its own layout and binds it in every
 * constructor. setData shows a contact and keeps it as the view tag. Clicks on the chip go to an
 * OnSmallAvatarClickListener and mark the chip as deleting, dimmed to half opacity. The listener
 * also receives the chip's size once, from the first measure pass that finds a non-zero width.
 */
package me.belrora.yoc.message.write.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

public class MessageWriteAvatarItemView extends LinearLayout {


    @Bind(R.id.contactViewLayout)
    RelativeLayout _contactLayout;

    @Bind(R.id.contactAvatarView)
    ContactAvatarView _contactAvatarView;

    private OnSmallAvatarClickListener listener;
    private boolean awaitingMeasure = true;
    private boolean deleting = false;

    public MessageWriteAvatarItemView(Context context) {
        super(context);
        initView();
    }

    public MessageWriteAvatarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageWriteAvatarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnSmallAvatarClickListener(OnSmallAvatarClickListener listener) {
        this.listener = listener;
    }

    public boolean isDeleting() {
        return deleting;
    }

    /**
     * Returns the inner chip layout instead of the window root, so any caller asking this view for
     * its root view gets the chip layout.
     */
    @Override
    public View getRootView() {
        return _contactLayout;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
        _contactAvatarView.setAlpha(deleting ? 0.5f : 1.0F);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.msg_write_small_avatar, this, true);
        ButterKnife.bind(this);
    }

    public void setData(Contact contact) {
        _contactAvatarView.setAvatarUrl(ModuleRegistry.getContactModule()
                .getContactProvider().getSmallAvatarUrl(contact));
        _contactAvatarView.setTitle(ContactDisplayNames.getDisplayName(contact));
        _contactAvatarView.setEmail(contact.getEmail());
        // The contact is stored as the view's tag and can be read back with getTag.
        setTag(contact);
    }

    @OnClick(R.id.contactViewLayout)
    void contactViewLayout() {
        if (listener != null) {
            listener.onAvatarClicked(deleting, this);
            deleting = true;
            _contactAvatarView.setAlpha(0.5F);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are read before super.onMeasure, so they hold the sizes from the previous pass;
        // the first pass sees 0 and reports nothing.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // report the first non-zero measured size once
        if (width != 0 && listener != null && awaitingMeasure) {
            listener.onSizeMeasured(width, height);
            // The flag is cleared only when a report went out, so a listener set after the first
            // pass still gets one.
            awaitingMeasure = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnSmallAvatarClickListener {
        void onSizeMeasured(int width, int height);

        /**
         * shouldBeDeleted carries the chip's deleting state from before the click, and deleteView
         * is the chip itself.
         */
        void onAvatarClicked(boolean shouldBeDeleted, View deleteView);
    }
}
