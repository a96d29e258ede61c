// Plain stand-in for the ad service library, which is not served anywhere. It does no network
// work: an AdRequest carries nothing and is only handed to AdView.loadAd.
package com.google.ads;

public class AdRequest {
}
