/*
 * Precomputes sine and cosine for DEGREE_MAX (2048) steps per turn, each value scaled by 2.
 * DEGREE_MAX_360 converts degrees to table steps: 90 degrees becomes index 512.
 */
package jp.gr.java_conf.abagames.util;

public class SCTable {
	public static final int DEGREE_MAX = 2048;
	public static final float DEGREE_MAX_360 = (float) DEGREE_MAX / (float) 360;
	public static float[] sintbl;
	public static float[] costbl;
	static {
		sintbl = new float[DEGREE_MAX];
		costbl = new float[DEGREE_MAX];
		for (int i = 0; i < DEGREE_MAX; i++) {
			sintbl[i] = (float) (Math.sin((i * 2 * Math.PI) / (float) DEGREE_MAX) * 2);
			costbl[i] = (float) (Math.cos((i * 2 * Math.PI) / (float) DEGREE_MAX) * 2);
		}
	}
}
