/*
 * Declares timer controls: duration, activation with a loop flag, deactivation, termination.
 */
package jp.gr.java_conf.abagames.util;

public interface ITimer {
	public void setDuration(int aDuration);
	public void activate(int aDuration, boolean aLoopf);
	public void deactivate();
	public void terminate();
}
