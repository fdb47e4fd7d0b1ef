/*
 * A LinearLayout holding two labels. Each constructor inflates layout_bottom_section_view into the
 * view itself and keeps its left and right TextViews. Callers set each label's text and color from
 * resources and listen for taps through RxBinding click observables, one for each side.
 */
package me.belrora.yoc.app.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.belrora.yoc.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BottomSectionView
        extends LinearLayout
{
    private PublishSubject<Void> leftClicks = PublishSubject.create();
    private TextView leftView;
    private PublishSubject<Void> rightClicks = PublishSubject.create();
    private TextView rightView;

    public BottomSectionView(Context context)
    {
        super(context);
        initViews();
    }

    public BottomSectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public BottomSectionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * colorRes is a color resource id, resolved through ContextCompat for the current context.
     */
    public void setLeftText(int textRes, int colorRes)
    {
        this.leftView.setText(textRes);
        this.leftView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightText(int textRes, int colorRes)
    {
        this.rightView.setText(textRes);
        this.rightView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void initViews()
    {
        // With attachToRoot true the layout is added to this view, and the returned view is this
        // view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_section_view, this, true);
        this.leftView = ((TextView)view.findViewById(R.id.leftView));
        this.rightView = ((TextView)view.findViewById(R.id.rightView));
    }

    /**
     * Each call returns a new RxBinding observable, which sets the view's single click listener on
     * subscribe and removes it on unsubscribe.
     */
    public Observable<Void> getLeftViewClick$()
    {
        return com.jakewharton.rxbinding.view.RxView.clicks(this.leftView);
    }

    public Observable<Void> getRightViewClick$()
    {
        return com.jakewharton.rxbinding.view.RxView.clicks(this.rightView);
    }
}
