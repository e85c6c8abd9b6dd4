/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: an empty request,
 * made by Builder().build(). The stand-in never has an ad to show.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
