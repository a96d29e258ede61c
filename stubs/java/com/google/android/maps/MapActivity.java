// Plain stand-in for the map renderer library, which is not served anywhere. It does no network
// work and draws no tiles: a MapActivity is a plain Activity that must say whether it shows a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
