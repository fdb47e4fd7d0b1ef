package me.belrora.yoc.account.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.email.ProfilePresenter;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Edits the signed-in account's profile and avatar. Each edit is copied into the presenter as it
 * happens, and the screen closes only after a save succeeds.
 */
public class ProfileFragment extends BaseFragment {
    @Bind(R.id.signatureSettingNameEditText)
    EditText _nameEditText;
    @Bind(R.id.signatureSettingApartmentEditText)
    EditText _departmentEditText;
    @Bind(R.id.signatureSettingJobTitleEditText)
    EditText _jobEditText;
    @Bind(R.id.signatureSettingPhoneEditText)
    EditText _phoneEditText;
    @Bind(R.id.signatureSettingExtraEditText)
    EditText _extraEditText;
    @Bind(R.id.signatureSettingAvatarDefaultImageView)
    SimpleDraweeView _avatarImageView;

    private ProfilePresenter profilePresenter;
    private AccountService accountService;

    /**
     * Takes no arguments. All content is read from the account service in onActivityCreated.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding has to happen here, before onActivityCreated reads the fields. The fields are
        // released again in onDestroyView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, the save item and the home handling in onOptionsItemSelected are never
        // reached.
        setHasOptionsMenu(true);

        // A new presenter is made each time the view is created, and onDestroyView releases it.
        profilePresenter = new ProfilePresenter(getContext(), AccountService.getInstance());
        accountService = AccountService.getInstance();

        // Each value this yields is copied into the presenter. save() then works from the
        // presenter's copy, not from the EditTexts.
        bindSubscribe(RxTextView.textChanges(_nameEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                profilePresenter.setName(charSequence.toString());
            }
        });

        bindSubscribe(RxTextView.textChanges(_departmentEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                profilePresenter.setDepartment(charSequence.toString());
            }
        });

        bindSubscribe(RxTextView.textChanges(_jobEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                profilePresenter.setJobTitle(charSequence.toString());
            }
        });

        bindSubscribe(RxTextView.textChanges(_phoneEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                profilePresenter.setPhone(charSequence.toString());
            }
        });

        bindSubscribe(RxTextView.textChanges(_extraEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                profilePresenter.setExtra(charSequence.toString());
            }
        });

        // The presenter alone drives the loading indicator on the host activity.
        bindSubscribe(profilePresenter.observeLoading(), new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                UiUtils.setLoadingVisible(getActivity(), visible);
            }
        });

        // On success the host activity closes. On failure the user stays on this screen with the
        // edits kept and sees a toast.
        bindSubscribe(profilePresenter.observeSaveResult(), new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                if (success) {
                    getActivity().finish();
                } else {
                    UiUtils.toast(getContext(), R.string.toast_update_personal_data_fail);
                }
            }
        });

        //initialize content
        Account.Profile profile = null;
        // The account or its profile may be null. The fields then stay empty and no avatar is
        // requested.
        Account account = accountService.getAccount();
        if (account != null) {
            profile = account.getProfile();
        }

        if (profile != null) {
            _nameEditText.setText(profile.getName());
            _departmentEditText.setText(profile.getDepartment());
            _jobEditText.setText(profile.getJobTitle());
            _phoneEditText.setText(profile.getPhone());
            _extraEditText.setText(profile.getExtra());

            // Puts the cursor at the end of the prefilled text, e.g. a six-character name gives
            // position 6. A null value is skipped because it has no length.
            if (profile.getName() != null) {
                _nameEditText.setSelection(profile.getName().length());
            }
            if (profile.getDepartment() != null) {
                _departmentEditText.setSelection(profile.getDepartment().length());
            }
            if (profile.getJobTitle() != null) {
                _jobEditText.setSelection(profile.getJobTitle().length());
            }
            if (profile.getPhone() != null) {
                _phoneEditText.setSelection(profile.getPhone().length());
            }
            if (profile.getExtra() != null) {
                _extraEditText.setSelection(profile.getExtra().length());
            }

            //initialize avatar
            if (!StringUtils.isBlank(profile.getAvatarId())) {
                // The result is moved to the main thread before the image view is touched.
                bindSubscribe(accountService.getAvatarBitmap$(profile.getAvatarId())
                                .observeOn(AndroidSchedulers.mainThread()),
                        new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                // A null bitmap leaves the current image unchanged.
                                if (bitmap != null) {
                                    //有新的头像
                                    _avatarImageView.setImageBitmap(bitmap);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failure is only logged, so the default avatar stays.
                                AppLog.debug("###", "exception: " + throwable.getMessage());
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gallery and camera both need storage access. The photo sheet appears only once the
     * permission is granted; a refusal does nothing.
     */
    @OnClick(R.id.signatureSettingAvatarRelativeLayout)
    public void onAvatarLayoutClicked() {
        //先确定是否有相关的读取内存卡的权限
        requestPermission(7, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object granted) {
                        // The grant result arrives as an Object and must be a Boolean.
                        if ((Boolean) granted) {
                            //弹窗
                            new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_DialogStyle)
                                    .title(getString(R.string.account_person_setting_avatar))
                                    .sheet(R.menu.sheet_photo)
                                    .listener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.gallery:
                                                    accountService.openSystemGallery(getContext());
                                                    return true;
                                                case R.id.camera:
                                                    accountService.openCamera(getContext());
                                                    return true;
                                            }
                                            // Any other item is not consumed.
                                            return false;
                                        }
                                    })
                                    .show();
                        }
                        return null;
                    }
                });
    }

    @OnClick(R.id.signaturePreviewSettingsHint)
    public void onSignaturePreviewSettingsHintClicked() {
        showSignaturePreview();
    }

    @OnClick(R.id.signaturePreviewSettingsLink)
    public void onSignaturePreviewSettingsLinkClicked() {
        showSignaturePreview();
    }

    /**
     * The preview is built from the current field text, not from the stored profile, so unsaved
     * edits show. The avatar is not passed along.
     */
    private void showSignaturePreview() {
        Account.Profile profile = new Account.Profile();
        profile.setName(_nameEditText.getText().toString());
        profile.setDepartment(_departmentEditText.getText().toString());
        profile.setJobTitle(_jobEditText.getText().toString());
        profile.setPhone(_phoneEditText.getText().toString());
        profile.setExtra(_extraEditText.getText().toString());
        SignaturePreviewActivity.start(getContext(), profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The outcome comes back through observeSaveResult, which closes the screen on
            // success.
            case R.id.save:
                profilePresenter.save();
                return true;
            // Before leaving, ask only if the fields differ from the stored profile. Yes saves,
            // and the screen closes only if that save succeeds. No discards the edits and closes.
            case android.R.id.home:
                if (hasUnsavedChanges()) {
                    ConfirmDialogs.showConfirm(
                            getContext(),
                            getString(R.string.Account_Profile_SaveChanges_Title),
                            getString(R.string.Account_Profile_SaveChanges_Message),
                            getString(R.string.Account_Profile_SaveChanges_YesButton),
                            getString(R.string.Account_Profile_SaveChanges_NoButton),
                            true)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    if (result) {
                                        profilePresenter.save();
                                    } else {
                                        getActivity().finish();
                                    }
                                }
                            });
                } else {
                    getActivity().finish();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A null stored value counts as empty, so a never-filled field whose box is still empty is not
     * a change. The avatar is not compared.
     */
    private boolean hasUnsavedChanges() {
        Account account = accountService.getAccount();
        Account.Profile profile = account == null ? null : account.getProfile();
        if (profile == null) {
            profile = new Account.Profile();
        }

        return !(nullToEmpty(profile.getName()).equals(_nameEditText.getText().toString()) &&
                nullToEmpty(profile.getDepartment()).equals(_departmentEditText.getText().toString()) &&
                nullToEmpty(profile.getJobTitle()).equals(_jobEditText.getText().toString()) &&
                nullToEmpty(profile.getPhone()).equals(_phoneEditText.getText().toString()) &&
                nullToEmpty(profile.getExtra()).equals(_extraEditText.getText().toString()));
    }

    // 未填写的字段在输入框中显示为空字符串
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored altogether.
        if (resultCode != android.app.Activity.RESULT_CANCELED) {
            // Request 0 is the crop screen returning, and its URI replaces the shown avatar.
            if (requestCode == 0) {
                //从CircleCropActivity中返回，更新头像
                Uri uri = (Uri) data.getExtras().get("REGISTER_BITMAP_URI");
                _avatarImageView.setImageURI(uri);
            } else {
                // Otherwise a picked (2) or captured (1) image goes to the crop screen first.
                Uri uri = null;
                if (requestCode == 2) {
                    //从系统相册
                    if (data == null) {
                        return;
                    }
                    uri = data.getData();
                } else if (requestCode == 1) {
                    // With no temp camera file there is nothing to crop.
                    File tempCameraFile = AccountService.getInstance().getTempCameraFile();
                    if (tempCameraFile == null) {
                        return;
                    }
                    uri = Uri.fromFile(tempCameraFile);
                }
                // The extra key must match the one read in the request 0 branch above. The crop is
                // started from the activity, so its result reaches the host activity first, which
                // must pass it on to this fragment.
                Intent intent = new Intent(getContext(), CircleCropActivity.class);
                intent.putExtra("REGISTER_BITMAP_URI", uri);

                //跳转到CircleCropActivity
                getActivity().startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first, then the presenter is released.
        ButterKnife.unbind(this);
        profilePresenter.release();
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.account_person_information_title);
    }
}
