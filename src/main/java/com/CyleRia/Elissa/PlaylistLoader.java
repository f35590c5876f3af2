package com.CyleRia.Elissa;

/**
 * Handle of a playlist load that an activity may hold while the load runs.
 */
class PlaylistLoader {
}
