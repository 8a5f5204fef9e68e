/*
 * Single callback naming, by tag, the next banner adapter to use.
 */
package com.belvabex.sovereignmediation.interfaces;

public interface AdvertiseRouletteCallback {
    void onNextBannerAdapter(String tag);
}
