package com.altedor.tools;

/**
 * A task run once on a background thread. cancel() keeps a task that has not started from
 * starting and interrupts a running one; the task reads Thread.interrupted() to stop.
 */
public class Async {
	private final Runnable task;
	private Thread thread;
	private boolean cancelled;

	public Async(Runnable task) {
		this.task = task;
	}

	public static Async run(Runnable task) {
		return new Async(task).start();
	}

	public synchronized Async start() {
		if (!cancelled && thread == null) {
			thread = new Thread(task);
			thread.setDaemon(true);
			thread.start();
		}
		return this;
	}

	public synchronized void cancel() {
		cancelled = true;
		if (thread != null) thread.interrupt();
	}
}
