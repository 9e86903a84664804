/*
 * Calls ITime.wakeUp over and over on its own thread from activate until deactivate or terminate
 * clears the volatile flag. The loop ends once the current wakeUp returns.
 */
package jp.gr.java_conf.abagames.util;

public class LoopThread implements Runnable {
	private final ITime myITime;
	private volatile boolean loopf = true;
	private Thread myThread;

	public LoopThread(ITime aITime) {
		myITime = aITime;
	}

	public void run() {
		while (loopf) myITime.wakeUp();
	}

	public void activate(boolean priorityf) {
		loopf = true;
		myThread = new Thread(this);
		if (priorityf) myThread.setPriority(4);
		myThread.start();
	}

	public void deactivate() {
		loopf = false;
	}

	public void terminate() {
		deactivate();
	}
}
