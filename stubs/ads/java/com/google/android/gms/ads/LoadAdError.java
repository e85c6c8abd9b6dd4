/*
 * Stand-in for Google Mobile Ads' load error, handed to onAdFailedToLoad by the stand-in loaders.
 */
package com.google.android.gms.ads;

public class LoadAdError {}
