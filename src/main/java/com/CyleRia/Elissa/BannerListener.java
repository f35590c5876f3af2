package com.CyleRia.Elissa;

/**
 * Handed to AdNetwork.showBanner for the banner's callbacks.
 */
interface BannerListener {
}
