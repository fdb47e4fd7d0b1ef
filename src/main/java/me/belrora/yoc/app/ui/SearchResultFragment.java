/*
 * Abstract search-results screen that inflates a list and an empty-hint view and attaches the list
 * to the subclass's SimpleListViewModel while the view exists. It also feeds text from an outside
 * field into queryStream as strings. The model is attached in onCreateView and detached in
 * onDestroyView, so getListViewModel is expected to return the same model both times.
 */
package me.belrora.yoc.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.view.IconTextView;

import rx.functions.Func1;

public abstract class SearchResultFragment extends BaseFragment
{
	@Bind(R.id.search_result_list)
	ListView     _listView;
	@Bind(R.id.search_hint_text)
	IconTextView _emptyView;
	protected MutableValue<String> queryStream = new MutableValue<>();

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_search_result, container, false);
		ButterKnife.bind(this, view);

		getListViewModel().attachList(this._listView);
		this._listView.setEmptyView(this._emptyView);
		configureEmptyView(this._emptyView);

		_listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent)
			{
				UiUtils.hideKeyboard(getContext());
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		getListViewModel().detachList(this._listView);
	}

	public void bindSearchText(TextView textView)
	{
		// RxTextView emits the field's current text on subscription and then each change; every
		// value is turned into a String before being assigned as queryStream's source.
		queryStream.assignSource(RxTextView.textChanges(textView).map(new Func1<CharSequence, String>()
		{
			@Override
			public String call(CharSequence charSequence)
			{
				return charSequence.toString();
			}
		}));
	}

	public abstract SimpleListViewModel getListViewModel();

	protected abstract void configureEmptyView(IconTextView emptyView);
}
