package com.CyleRia.Elissa;

/**
 * Stand-in for the LeadBolt ad SDK adapter, which this build does not have: it is never available
 * and shows nothing.
 */
public class LeadBoltNetwork extends UnavailableAdNetwork {
}
