package me.belrora.yoc.app.ui;

/**
 * The app's base fragment under the name most Kotlin screens extend; all of it is
 * {@link BaseFragment}.
 */
public class Fragment extends BaseFragment {
}
