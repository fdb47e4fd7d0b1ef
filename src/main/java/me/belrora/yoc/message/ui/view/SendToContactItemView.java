/*
 * A grid cell that shows one Contact. Every constructor inflates the item layout into this view
 * and binds its text view. bind(contact) sets the text to the contact's display name. It also
 * makes a tap record an analytics event and then open that contact's profile screen.
 */
package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.belrora.yoc.R;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.view.SteamGridView.GridItemView;

public class SendToContactItemView extends GridItemView<Contact> {

    @Bind(R.id.sendToContactTextView)
    TextView _sendToContactTextView;

    public SendToContactItemView(Context context) {
        super(context);
        initView();
    }

    public SendToContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendToContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        // Adds nothing to the superclass; binding happens in the constructors, not here.
        super.onFinishInflate();
    }

    private void initView(){
        // attachToRoot is true, so the layout's views become children of this cell, and
        // ButterKnife.bind(this) can then find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_send_to_contact_item_view,this,true);

        ButterKnife.bind(this);
    }

    @Override
    public void bind(final Contact contact) {
        _sendToContactTextView.setText(ContactDisplayNames.getDisplayName(contact));

        // A new listener replaces the old one on every bind, so a reused cell always opens the
        // contact it was last bound to.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.clickMessageRecipient.track();
                ContactProfileActivity.start(getContext(), contact);
            }
        });
    }
}
