/*
 * Base fragment that forwards toolbar, title, permission and refresh requests to its host
 * activity, and acts only when the host is of the expected type. The title is built lazily by
 * applyTitle from getCustomTitleView or getTitle and cached in titleView. It is pushed to the
 * host, together with the up-arrow and title-bar flags, when the fragment resumes visible or
 * becomes visible. The setters only record their flags for the next push, and the up flag is
 * cleared after each push. Subclasses customise behaviour by overriding getTitle,
 * getCustomTitleView and getToolBarMenuAdapter.
 */
package me.belrora.yoc.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.seldatra.mmn.cloudstorage.ui.StartActivityType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Application;

public class BaseFragment extends LifecycleFragment implements StartActivityType
{
	/**
	 * Cached title view, built once by applyTitle and kept until refreshTitle clears it; null
	 * means it has not been built yet or nothing could be built.
	 */
	private View titleView;
	/**
	 * When true, onResume also pushes getToolBarMenuAdapter to the host; it has no effect on the
	 * title.
	 */
	private boolean titleOnResume  = false;
	/**
	 * Consumed by the next applyTitle that pushes a title: it is sent to the host as the up-arrow
	 * state and then reset to false.
	 */
	private boolean homeAsUpEnabled = false;
	private boolean titleBarVisible = false;

	/**
	 * Like the other setters, this only records the value; it reaches the host on the next
	 * applyTitle.
	 */
	public void setTitleBarVisible(boolean visible)
	{
		this.titleBarVisible = visible;
	}

	public void setHomeAsUpEnabled(boolean enabled)
	{
		this.homeAsUpEnabled = enabled;
	}

	public void setTitleOnResume(boolean titleOnResume)
	{
		this.titleOnResume = titleOnResume;
	}

	/**
	 * Does nothing when the host is not a MainActivity, including when the fragment is detached
	 * and getActivity returns null.
	 */
	public void refreshMain()
	{
		final FragmentActivity activity = this.getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).refresh();
		}
	}

	public void reloadMain()
	{
		final FragmentActivity activity = this.getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).reload();
		}
	}

	/**
	 * This and the other toolbar helpers do nothing unless the host is this package's Activity
	 * class.
	 */
	public void hideToolbar()
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).hideToolbar();
		}
	}

	public void showToolbar()
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).showToolbar();
		}
	}

	public void collapseToolbar()
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).collapseToolbar();
		}
	}

	/**
	 * Menu adapter for the host toolbar. The default null is passed to the host as is, so
	 * subclasses override this to supply one.
	 */
	@Nullable
	protected me.belrora.yoc.app.ui.Activity.MenuAdapter getToolBarMenuAdapter()
	{
		return null;
	}

	private void applyMenuAdapter()
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).setMenuAdapter(getToolBarMenuAdapter());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Only becoming visible reapplies the title; the menu adapter is not reapplied here.
		if (!hidden) {
			this.applyTitle();
		}
	}

	/**
	 * Builds the title view once and caches it. A custom view wins over getTitle text. The text
	 * path returns right after inflating, so the flags and title view are pushed to the host on
	 * the next call. If neither a custom view nor text exists, nothing is applied.
	 */
	private void applyTitle()
	{
		final FragmentActivity fragmentActivity = getActivity();
		// Activity here is this package's Activity class, the same host type the other helpers
		// check for.
		if (fragmentActivity instanceof Activity) {
			final Activity activity = (Activity) fragmentActivity;
			if (this.titleView == null) {
				this.titleView = getCustomTitleView();
				if (this.titleView == null) {
					String titleText = getTitle();
					if (titleText != null) {
						ViewGroup titleViewContainer = activity.getTitleViewContainer();
						// Clears any title content already in the container and resets its start
						// margin to 0 before the text title is inflated.
						titleViewContainer.removeAllViews();
						final RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) titleViewContainer.getLayoutParams();
						titleViewLayoutParams.setMarginStart(0);
						titleViewContainer.setLayoutParams(titleViewLayoutParams);
						// Inflating with the container as root attaches the layout and returns the
						// container, so findViewById searches it for the title TextView.
						final TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.title_simple_text, titleViewContainer).findViewById(R.id.title);
						view.setText(titleText);
						if (activity.getSupportActionBar() != null) {
							final int titleActions = activity.getSupportActionBar().getDisplayOptions();
							final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
							// When bit 4 of the action bar's display options is set, the large
							// start margin is used; otherwise the small one is used.
							if ((titleActions & 4) != 0) {
								layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.toolbar_title_margin_start_large);
							} else {
								layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.toolbar_title_margin_start_small);
							}
							view.setLayoutParams(layoutParams);
						}
						this.titleView = view;
						// The up flag is not reset on this path, so it still applies when the
						// title is pushed later.
						return;
					}
				}
			}

			if (this.titleView != null) {
				activity.setHomeUpVisible(this.homeAsUpEnabled);
				activity.setTitleBarVisible(this.titleBarVisible);
				activity.setCustomTitleView(this.titleView);
				// Because of this reset, the up arrow shows only for the push right after
				// setHomeAsUpEnabled(true); later pushes send false unless the flag is set again.
				setHomeAsUpEnabled(false);
			}
		}
	}

	/**
	 * Drops the cached title and rebuilds it, but only while visible; a hidden fragment keeps its
	 * old title view. With a text title, the rebuild stops after inflating, so the host receives
	 * it on the next applyTitle.
	 */
	public void refreshTitle()
	{
		if (!isHidden()) {
			this.titleView = null;
			this.applyTitle();
		}
	}

	protected String getTitle()
	{
		return null;
	}

	protected View getCustomTitleView()
	{
		return null;
	}

	/**
	 * If the host is not this package's Activity, nothing is requested and the callback is never
	 * invoked.
	 */
	public void requestPermissions(int requestCode, String[] permissions, Function1<Boolean, Unit> callback)
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).requestPermissions(requestCode, permissions, callback);
		}
	}

	public void requestPermission(int requestCode, String permission, Function1<Boolean, Unit> callback)
	{
		FragmentActivity activity = this.getActivity();
		if (activity instanceof me.belrora.yoc.app.ui.Activity) {
			((me.belrora.yoc.app.ui.Activity) activity).requestPermission(requestCode, permission, callback);
		}
	}

	protected void launchActivity(Class<? extends Activity> activityClass)
	{
		startActivity(new Intent(getActivity(), activityClass));
	}

	/**
	 * Starts the target before finishing the current host, so the launch still comes from a live
	 * activity.
	 */
	protected void launchAndFinish(Class<? extends Activity> activityClass)
	{
		launchActivity(activityClass);
		getActivity().finish();
	}

	/**
	 * The layout is inflated without a parent, so the popup's own WRAP_CONTENT size applies, and
	 * the transparent background leaves only the bubble visible. The window is returned so the
	 * caller can dismiss it.
	 */
	protected PopupWindow showPopup(Context context, String text, View anchor, int xoff, int yoff)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		BubbleLayout bubbleView = (BubbleLayout) inflater.inflate(R.layout.layout_popup_window, null);
		TextView textView = (TextView) bubbleView.findViewById(R.id.textView);
		textView.setText(text);
		PopupWindow popup = new PopupWindow(context);
		popup.setContentView(bubbleView);
		popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAsDropDown(anchor, xoff, yoff);
		return popup;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A hidden fragment applies neither its title nor its menu adapter on resume;
		// onHiddenChanged applies the title once the fragment is shown.
		if (!isHidden()) {
			applyTitle();
			if (titleOnResume)
				applyMenuAdapter();
		}
	}

	@Override
	public void onDestroy()
	{
		// The event is logged before the superclass tears the fragment down.
		Application.getInstance().logEvent(this);

		super.onDestroy();
	}
}
