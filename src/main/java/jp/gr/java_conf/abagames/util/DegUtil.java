/*
 * Maps an (x, y) vector to an integer direction with DIV (256) steps per turn, using comparisons,
 * one division and a lookup table instead of trigonometric calls. getDeg chooses a base direction
 * from the signs of x and y and from which magnitude is larger, then adds or subtracts a tantbl
 * entry. Traced on the axes, where tantbl[0] is 0: (0,-1) gives 0, (1,0) gives 64, (0,1) gives 128
 * and (-1,0) gives 192.
 */
package jp.gr.java_conf.abagames.util;

public class DegUtil {
	private static final int DIV = 1 << 8;//degree accuracy

	public static final int getDeg(float x, float y) {
		float tx;
		float ty;
		int f, deg, od;
		float tn;
		// Returning early for the zero vector keeps the divisions below from dividing by zero.
		if (x == 0 && y == 0) return 0;
		if (x < 0) {
			tx = -x;
			if ( y < 0) {
				ty = -y;
				if (tx > ty) {
					deg = 192;
					f = 1;
					tn = (DIV * ty) / tx;
				} else {
					// This branch can return 256, which points the same way as 0. For example,
					// (-1, -1000) gives tn 0.256, index 0 and result 256.
					deg = DIV;
					f = -1;
					tn = (DIV * tx) / ty;
				}
			} else {
				ty = y;
				if (tx > ty) {
					deg = 192;
					f = -1;
					tn = (DIV * ty) / tx;
				} else {
					deg = 128;
					f = 1;
					tn = (DIV * tx) / ty;
				}
			}
		} else {
			tx = x;
			if ( y < 0) {
				ty = -y;
				if (tx > ty) {
					deg = 64;
					f = -1;
					tn = (DIV * ty) / tx;
				} else {
					deg = 0;
					f = 1;
					tn = (DIV * tx) / ty;
				}
			} else {
				ty = y;
				if (tx > ty) {
					deg = 64;
					f = 1;
					tn = (DIV * ty) / tx;
				} else {
					deg = DIV / 2;
					f = -1;
					tn = (DIV * tx) / ty;
				}
			}
		}
		// tn is the smaller magnitude over the larger times DIV, so it stays within 0 to 256. The
		// cast truncates it to an index inside tantbl's 258 entries.
		return deg + tantbl[(int)tn] * f;
	}

	private static final int[] tantbl = {
		0,		/* 0 */
		1,1,1,1,1,	/* 5 */
		1,2,2,2,2,	/* 10 */
		2,2,3,3,3,	/* 15 */
		3,3,3,4,4,	/* 20 */
		4,4,4,4,4,	/* 25 */
		5,5,5,5,5,	/* 30 */
		5,6,6,6,6,	/* 35 */
		6,6,7,7,7,	/* 40 */
		7,7,7,7,8,	/* 45 */
		8,8,8,8,8,	/* 50 */
		9,9,9,9,9,	/* 55 */
		9,9,10,10,10,	/* 60 */
		10,10,10,10,11,	/* 65 */
		11,11,11,11,11,	/* 70 */
		12,12,12,12,12,	/* 75 */
		12,12,13,13,13,	/* 80 */
		13,13,13,13,14,	/* 85 */
		14,14,14,14,14,	/* 90 */
		14,15,15,15,15,	/* 95 */
		15,15,15,16,16,	/* 100 */
		16,16,16,16,16,	/* 105 */
		16,17,17,17,17,	/* 110 */
		17,17,17,18,18,	/* 115 */
		18,18,18,18,18,	/* 120 */
		18,19,19,19,19,	/* 125 */
		19,19,19,20,20,	/* 130 */
		20,20,20,20,20,	/* 135 */
		20,21,21,21,21,	/* 140 */
		21,21,21,21,21,	/* 145 */
		22,22,22,22,22,	/* 150 */
		22,22,22,23,23,	/* 155 */
		23,23,23,23,23,	/* 160 */
		23,23,24,24,24,	/* 165 */
		24,24,24,24,24,	/* 170 */
		24,25,25,25,25,	/* 175 */
		25,25,25,25,25,	/* 180 */
		26,26,26,26,26,	/* 185 */
		26,26,26,26,27,	/* 190 */
		27,27,27,27,27,	/* 195 */
		27,27,27,27,28,	/* 200 */
		28,28,28,28,28,	/* 205 */
		28,28,28,28,28,	/* 210 */
		29,29,29,29,29,	/* 215 */
		29,29,29,29,29,	/* 220 */
		30,30,30,30,30,	/* 225 */
		30,30,30,30,30,	/* 230 */
		30,30,31,31,31,	/* 235 */
		31,31,31,31,31,	/* 240 */
		31,31,31,32,32,	/* 245 */
		32,32,32,32,32,	/* 250 */
		32,32,32,32,32,	/* 255 */
		32,32,
	};
}
