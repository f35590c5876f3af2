package com.CyleRia.Elissa;

/**
 * The owner a TrackMetadata is read from. Nothing in the app builds a TrackMetadata, so no class
 * implements it yet.
 */
interface MetadataSource {
}
