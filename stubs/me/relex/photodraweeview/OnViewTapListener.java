// Stand-in for PhotoDraweeView's OnViewTapListener (me.relex:photodraweeview was on jcenter only;
// not served by any registry): told of a single tap anywhere on the view, in view coordinates.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
