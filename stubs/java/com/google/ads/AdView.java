// Plain stand-in for the ad service library, which is not served anywhere. It does no network
// work: the view is inflated from layouts, shows nothing and requests nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes no room unless the layout gives it an exact size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /** Does nothing: no ad is requested or shown. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing: there is nothing to release. */
    public void destroy() {
    }
}
