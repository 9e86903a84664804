/*
 * Callbacks for a timing loop; LoopThread calls wakeUp on every pass.
 */
package jp.gr.java_conf.abagames.util;

public interface ITime {
	public void wakeUp();
	public void notifyFrame();
}
