package com.CyleRia.Elissa;

/**
 * Stand-in for an outside ad SDK adapter, which this build does not have: it is never available
 * and shows nothing.
 */
public class AdNetworkFour extends UnavailableAdNetwork {
}
