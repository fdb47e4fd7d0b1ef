package me.belrora.yoc.account.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

/**
 * Binds only the RegisterView. Its child views and the avatar click are wired in RegisterFragment.
 */
public class RegisterFragment$$ViewBinder<T extends RegisterFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.registerView, "field '_registerView'");
        target._registerView = finder.castView(view, R.id.registerView, "field '_registerView'");
    }

    @Override
    public void unbind(T target) {
        target._registerView = null;
    }
}
