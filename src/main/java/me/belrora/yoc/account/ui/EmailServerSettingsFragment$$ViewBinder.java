/*
 * Connects the settings fragment's view fields and click handlers to views in its inflated layout,
 * and clears those fields again. ButterKnife finds this class by its name when the fragment calls
 * ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView. bind looks up each
 * view by resource id through the Finder, casts it to the field's widget type and stores it on the
 * target. Three of those views also get click listeners that forward to the fragment's handler
 * methods. unbind nulls the same fields, so the fields hold views only between the two calls.
 */
package me.belrora.yoc.account.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

public class EmailServerSettingsFragment$$ViewBinder<T extends EmailServerSettingsFragment>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        target._emailIdTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingEmailIdTextView, "field '_emailIdTextView'"), R.id.emailSettingEmailIdTextView, "field '_emailIdTextView'"));
        target._emailPasswordEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingEmailPasswordEditText, "field '_emailPasswordEditText'"), R.id.emailSettingEmailPasswordEditText, "field '_emailPasswordEditText'"));
        target._receiverProtocolTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingReciverProtocolTextView, "field '_receiverProtocolTextView'"), R.id.emailSettingReciverProtocolTextView, "field '_receiverProtocolTextView'"));
        target._receiverDomainEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingReciverDomainEditText, "field '_receiverDomainEditText'"), R.id.emailSettingReciverDomainEditText, "field '_receiverDomainEditText'"));
        target._receiverPortEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingReciverPortEditText, "field '_receiverPortEditText'"), R.id.emailSettingReciverPortEditText, "field '_receiverPortEditText'"));
        target._receiverSslSwitchButton = ((SwitchCompat)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingReciverSSlSwitch, "field '_receiverSslSwitchButton'"), R.id.emailSettingReciverSSlSwitch, "field '_receiverSslSwitchButton'"));
        target._sendDomainEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingSendDomainEditText, "field '_sendDomainEditText'"), R.id.emailSettingSendDomainEditText, "field '_sendDomainEditText'"));
        target._sendPortEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingSendPortEditText, "field '_sendPortEditText'"), R.id.emailSettingSendPortEditText, "field '_sendPortEditText'"));
        target._sendSslSwitchButton = ((SwitchCompat)finder.castView((View)finder.findRequiredView(source, R.id.emailSettingSendSwitch, "field '_sendSslSwitchButton'"), R.id.emailSettingSendSwitch, "field '_sendSslSwitchButton'"));
        // The delete row is looked up once and used both as the stored field and as the click
        // target, so its description names both.
        View deleteView = (View)finder.findRequiredView(source, R.id.emailSettingDeleteLinearLayout, "field '_deleteSourceButton' and method 'onDeleteClicked'");
        target._deleteSourceButton = ((LinearLayout)finder.castView(deleteView, R.id.emailSettingDeleteLinearLayout, "field '_deleteSourceButton'"));
        // The debouncing listener drops a click that arrives right after one it has just handled,
        // so a quick double tap calls onDeleteClicked once.
        deleteView.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View view)
            {
                target.onDeleteClicked();
            }
        });
        // No cast is needed because the field is declared as a plain View; the same view also gets
        // the reauth click handler.
        target._reauthLayout = ((View)finder.findRequiredView(source, R.id.reauthLayout, "field '_reauthLayout' and method 'onReauthButtonClicked'"));
        target._reauthLayout.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View view)
            {
                target.onReauthButtonClicked();
            }
        });
        target._oauthEmailTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.oauth_email_textview, "field '_oauthEmailTextView'"), R.id.oauth_email_textview, "field '_oauthEmailTextView'"));
        target._oauthSettingLayout = ((View)finder.findRequiredView(source, R.id.oauth_setting_layout, "field '_oauthSettingLayout'"));
        // The receive-protocol row after this line gets only a click listener and no field,
        // because the fragment keeps no reference to it.
        target._normalSettingLayout = ((View)finder.findRequiredView(source, R.id.normal_setting_layout, "field '_normalSettingLayout'"));
        ((View)finder.findRequiredView(source, R.id.emailSettingReceiveProtocolLinearLayout, "method 'onReceiveProtocolLayoutClicked'")).setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View view)
            {
                target.onReceiveProtocolLayoutClicked();
            }
        });
    }

    @Override
    public void unbind(T target)
    {
        target._emailIdTextView = null;
        target._emailPasswordEditText = null;
        target._receiverProtocolTextView = null;
        target._receiverDomainEditText = null;
        target._receiverPortEditText = null;
        target._receiverSslSwitchButton = null;
        target._sendDomainEditText = null;
        target._sendPortEditText = null;
        target._sendSslSwitchButton = null;
        target._deleteSourceButton = null;
        target._reauthLayout = null;
        target._oauthEmailTextView = null;
        target._oauthSettingLayout = null;
        target._normalSettingLayout = null;
    }
}
