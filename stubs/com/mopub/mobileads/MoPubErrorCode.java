/*
 * Stand-in for MoPub's MoPubErrorCode (an ad service that cannot run here): the stand-in view
 * never fails, so no code is listed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
