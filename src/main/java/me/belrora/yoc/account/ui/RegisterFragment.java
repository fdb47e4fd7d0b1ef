package me.belrora.yoc.account.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.email.RegisterPresenter;
import me.belrora.yoc.account.ui.view.RegisterView;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.StringUtils;

import rx.functions.Action1;

/**
 * 描述: 注册Fragment
 */
public class RegisterFragment extends BaseFragment {

    /**
     * ProfileFragment uses this same key for the cropped image URI.
     */
    public static final String EXTRA_BITMAP_URI = "REGISTER_BITMAP_URI";
    /**
     * Request 0 is the crop screen. The gallery and camera results come back as 2 and 1.
     */
    public static final int REQUEST_CROP_AVATAR = 0;

    @Bind(R.id.registerView)
    RegisterView _registerView;

    private RegisterPresenter registerPresenter;

    /**
     * The name and avatar are kept as arguments so they survive re-creation. Blank values are
     * ignored in onActivityCreated.
     */
    public static RegisterFragment newInstance(String name, String avatar) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RegisterActivity.EXTRA_NAME, name);
        bundle.putString(RegisterActivity.EXTRA_AVATAR, avatar);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_register, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsEvents.loginProfile.track(); //统计
        setHasOptionsMenu(true);

        registerPresenter = new RegisterPresenter(getContext(), AccountService.getInstance());

        //点击选择头像
        _registerView.getAvatarImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar chooser opens only after storage permission is granted. A refusal
                // does nothing.
                requestPermission(6, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new kotlin.jvm.functions.Function1() {
                            @Override
                            public Object invoke(Object granted) {
                                if ((Boolean) granted) {
                                    registerPresenter.chooseAvatar();
                                }
                                return null;
                            }
                        });
            }
        });

        //监控名字文本的变化
        bindSubscribe(RxTextView.textChanges(_registerView.getNameEditText()), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                registerPresenter.setName(charSequence.toString());
            }
        });

        //注册结果
        bindSubscribe(registerPresenter.observeRegisterResult(), new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                if (success) {
                    AnalyticsEvents.loginSuccess.track();
                    getActivity().finish();
                } else {
                    UiUtils.toast(getContext(), R.string.toast_update_personal_data_fail);
                }
            }
        });

        //等待注册的进度条显示
        bindSubscribe(registerPresenter.observeLoading(), new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                UiUtils.setLoadingVisible(getActivity(), visible);
            }
        });

        String name = getArguments().getString(RegisterActivity.EXTRA_NAME);
        String avatar = getArguments().getString(RegisterActivity.EXTRA_AVATAR);

        // The prefilled name is set on the presenter directly as well as in the field. A blank
        // name leaves both untouched.
        if (StringUtils.isNotBlank(name)) {
            _registerView.getNameEditText().setText(name);
            registerPresenter.setName(name);
        }

        // The avatar string is parsed as a URI for display and also handed to the presenter as the
        // avatar URL.
        if (StringUtils.isNotBlank(avatar)) {
            _registerView.setAvatar(Uri.parse(avatar));
            registerPresenter.setAvatarUrl(avatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != android.app.Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CROP_AVATAR) {
                //从CircleCropActivity中返回，更新头像
                Uri uri = (Uri) data.getExtras().get(EXTRA_BITMAP_URI);
                _registerView.setAvatar(uri);

                // The shown image is now the cropped one, so the URL passed in is cleared from the
                // presenter.
                registerPresenter.setAvatarUrl(null);
            } else {
                // A picked (2) or captured (1) image goes to the crop screen first.
                Uri uri = null;
                if (requestCode == 2) {
                    //从系统相册
                    if (data == null) {
                        return;
                    }
                    uri = data.getData();
                } else if (requestCode == 1) {
                    // With no temp camera file there is nothing to crop.
                    java.io.File tempCameraFile = AccountService.getInstance().getTempCameraFile();
                    if (tempCameraFile == null) {
                        return;
                    }
                    uri = Uri.fromFile(tempCameraFile);
                }
                // The crop is started from the activity, and RegisterActivity hands the result
                // back to this fragment.
                Intent intent = new Intent(getContext(), CircleCropActivity.class);
                intent.putExtra(EXTRA_BITMAP_URI, uri);

                //跳转到CircleCropActivity
                getActivity().startActivityForResult(intent, REQUEST_CROP_AVATAR);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_register, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // The outcome arrives through observeRegisterResult.
                AnalyticsEvents.saveLoginProfile.track();
                registerPresenter.register();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    protected String getTitle() {
        return getString(R.string.register_title);
    }
}
