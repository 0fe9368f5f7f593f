/*
 * Stand-in for Facebook Audience Network's Ad (an ad service that cannot run here): the type the
 * listener's callbacks name.
 */
package com.facebook.ads;

public interface Ad {
}
