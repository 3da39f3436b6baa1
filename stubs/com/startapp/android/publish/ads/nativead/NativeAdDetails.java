/*
 * Stand-in for the StartApp SDK's native ad: the app only declares a field of this type.
 */
package com.startapp.android.publish.ads.nativead;

public interface NativeAdDetails {
}
