// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served here): the common type of its ads.
package com.facebook.ads;

/**
 * No methods here, unlike the SDK's Ad.
 */
public interface Ad {
}
