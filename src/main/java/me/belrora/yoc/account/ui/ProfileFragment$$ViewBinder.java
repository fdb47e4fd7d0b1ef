package me.belrora.yoc.account.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.belrora.yoc.R;

/**
 * Wires the annotated views and clicks of ProfileFragment. Every view is required, so a layout
 * without one of these ids fails here instead of leaving a null field.
 */
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.signatureSettingNameEditText, "field '_nameEditText'");
        target._nameEditText = finder.castView(view, R.id.signatureSettingNameEditText, "field '_nameEditText'");
        view = finder.findRequiredView(source, R.id.signatureSettingApartmentEditText, "field '_departmentEditText'");
        target._departmentEditText = finder.castView(view, R.id.signatureSettingApartmentEditText, "field '_departmentEditText'");
        view = finder.findRequiredView(source, R.id.signatureSettingJobTitleEditText, "field '_jobEditText'");
        target._jobEditText = finder.castView(view, R.id.signatureSettingJobTitleEditText, "field '_jobEditText'");
        view = finder.findRequiredView(source, R.id.signatureSettingPhoneEditText, "field '_phoneEditText'");
        target._phoneEditText = finder.castView(view, R.id.signatureSettingPhoneEditText, "field '_phoneEditText'");
        view = finder.findRequiredView(source, R.id.signatureSettingExtraEditText, "field '_extraEditText'");
        target._extraEditText = finder.castView(view, R.id.signatureSettingExtraEditText, "field '_extraEditText'");
        view = finder.findRequiredView(source, R.id.signatureSettingAvatarDefaultImageView, "field '_avatarImageView'");
        target._avatarImageView = finder.castView(view, R.id.signatureSettingAvatarDefaultImageView, "field '_avatarImageView'");
        view = finder.findRequiredView(source, R.id.signatureSettingAvatarRelativeLayout, "method 'onAvatarLayoutClicked'");
        // The debouncing listener ignores a rapid repeat tap, so one double tap opens the photo
        // sheet or the preview only once. The same applies to both preview clicks below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAvatarLayoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.signaturePreviewSettingsHint, "method 'onSignaturePreviewSettingsHintClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignaturePreviewSettingsHintClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.signaturePreviewSettingsLink, "method 'onSignaturePreviewSettingsLinkClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignaturePreviewSettingsLinkClicked();
            }
        });
    }

    /**
     * Only the fields are cleared. The click listeners stay on the views, which are dropped
     * together with the view hierarchy.
     */
    @Override
    public void unbind(T target) {
        target._nameEditText = null;
        target._departmentEditText = null;
        target._jobEditText = null;
        target._phoneEditText = null;
        target._extraEditText = null;
        target._avatarImageView = null;
    }
}
