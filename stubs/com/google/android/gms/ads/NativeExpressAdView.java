/*
 * Stand-in for the AdMob SDK's native express view: the app only declares a field of this type.
 */
package com.google.android.gms.ads;

public class NativeExpressAdView {
}
