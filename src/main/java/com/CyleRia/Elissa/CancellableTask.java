package com.CyleRia.Elissa;

/**
 * A track info task that a screen keeps while it runs and cancels with cancel(true) when it stops.
 * AsyncTask's own cancel(boolean) implements it.
 */
public interface CancellableTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
