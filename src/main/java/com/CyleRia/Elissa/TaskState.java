package com.CyleRia.Elissa;

/**
 * State of a playlist task (a builder or a store). CANCELLED is set from the main thread.
 */
enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED
}
