package net.pelnelor.socialnetwork;

/**
 * Base of the server tasks handed to the executor. Each run() polls the two flags and stops its
 * server once either is set: requestedStop by its owner, otherStop by the task itself on a
 * failure in its poll loop.
 */
abstract class Task implements Runnable {
	protected volatile boolean requestedStop = false;
	protected volatile boolean otherStop = false;
}
