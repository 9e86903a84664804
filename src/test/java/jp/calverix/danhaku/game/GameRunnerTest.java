/*
 * Drives GameRunner by hand, one moveBullets() call per frame, and checks bullet lists, positions,
 * directions and speeds against small BulletML patterns whose results are worked out in the
 * comments. Each test gets a fresh runner in setUp, after the pattern DTD has been handed to
 * UJAXP. start() then loads the XML, calls init, adds the top bullet and steps the given number of
 * frames. Bullets are read by walking the next links from a dummy head (topDummy or topLaser),
 * where the newest bullet comes first and the top bullet last. Direction 180 makes y grow and 90
 * makes x grow.
 */
package jp.calverix.danhaku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.abagames.bulletml.UJAXP;

import org.junit.Before;
import org.junit.Test;

/** The bullet engine, frame by frame, as GameRunner.run() drives it. */
public class GameRunnerTest {
	/**
	 * Opening of every pattern, without the closing </bulletml>: each test appends its own, and
	 * one load test leaves it off so that the XML is malformed.
	 */
	private static final String HEAD = "<?xml version=\"1.0\"?><!DOCTYPE bulletml SYSTEM \"hbml.dtd\"><bulletml>";

	private GameRunner gr;

	@Before
	public void setUp() throws Exception {
		// The DTD has to be with UJAXP before any load, since the parse answers the pattern's
		// DOCTYPE with these bytes.
		UJAXP.setDtdInputSource(new FileInputStream("src/main/assets/hbml.dtd"));
		// A fresh runner for each test, so no bullet or action from one test carries into the
		// next.
		gr = new GameRunner(60, 1, 0);
	}

	/** Loads a pattern, puts the top bullet at (160, 95) and runs the given frames. */
	private void start(String bml, int frames) {
		assertTrue(gr.load(bml));
		gr.init();
		gr.addBullets();
		frames(frames);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Only moves bullets: addBullets runs once, in start(). The clearing test calls both
			// each frame, as run() does.
			gr.moveBullets();
		}
	}

	private static List<MyBullet> list(MyBullet head) {
		List<MyBullet> l = new ArrayList<MyBullet>();
		// Starts past the head, which is a dummy and not a bullet, and follows the next links; the
		// newest bullet comes first.
		for (MyBullet b = head.next; b != null; b = b.next) {
			l.add(b);
		}
		return l;
	}

	@Test
	public void shippedPatternFiresAimedSpreadThatMovesAndSpeedsUp() throws Exception {
		start(new String(Files.readAllBytes(Paths.get("src/main/assets/bml/exhibition/aim.bml")), "UTF-8"), 1);
		// the top bullet and a five-way spread around the line to the ship (straight down, 180)
		List<MyBullet> bs = list(gr.topDummy[0]);
		assertEquals(6, bs.size());
		float[] dirs = new float[5];
		for (int i = 0; i < 5; i++) {
			// The list is newest first, so 4 - i puts the five spread bullets in the order they
			// were fired; index 5 is the top bullet.
			MyBullet b = bs.get(4 - i);
			dirs[i] = b.direction;
			assertEquals(2f, b.speed, 1e-4);
			assertEquals(160f, b.x, 1e-4);
		}
		assertEquals("[150.0, 165.0, 180.0, 195.0, 210.0]", java.util.Arrays.toString(dirs));
		// Index 2 is the middle of the spread, at direction 180.
		MyBullet down = bs.get(2);
		frames(1);
		// One frame at speed 2 moves it from 95 to 97, since direction 180 adds to y.
		assertEquals(97f, down.y, 1e-3);
		frames(30);
		// after $1 = 10 frames, one more speed over 20 frames: 2.05, 2.1 ... 3
		assertEquals(3f, down.speed, 1e-3);
		// 31 moves in all: 10 at speed 2 (20), then 20 while speed rises by 0.05 each frame (2*20
		// + 0.05*(1+...+20) = 50.5), then one at 3, so y ends at 168.5.
		assertEquals(95 + 2 * 10 + (2 * 20 + 0.05f * 210) + 3, down.y, 1e-2);
	}

	@Test
	public void referencesTakeTheirParamsAndExpressionsFollowPrecedence() {
		start(HEAD
				+ "<bullet label='b'><direction type='absolute'>$1*2</direction><speed>$2</speed></bullet>"
				+ "<action label='f'><fire><bulletRef label='b'><param>$1+5</param><param>(1+2)*3-8%5</param></bulletRef></fire></action>"
				+ "<action label='top'><repeat><times>2</times><actionRef label='f'><param>10</param></actionRef></repeat>"
				+ "<fire><direction type='relative'>-$1</direction><speed type='relative'>$rand+4</speed><bulletRef label='b'/></fire></action>"
				+ "</bulletml>", 1);
		List<MyBullet> bs = list(gr.topDummy[0]);
		assertEquals(4, bs.size());
		// f gets $1 = 10, so b gets $1 = 15 and $2 = (1+2)*3 - 8%5 = 9 - 3 = 6; b's direction is
		// $1*2 = 30 and its speed is 6.
		assertEquals(30f, bs.get(1).direction, 1e-4);
		assertEquals(6f, bs.get(1).speed, 1e-4);
		// The repeat fires twice, both at 30, so indexes 1 and 2 match; index 3 is the top bullet.
		assertEquals(30f, bs.get(2).direction, 1e-4);
		// no params: $1 reads 0, and relative counts from the top bullet (direction 0, speed 0)
		assertEquals(0f, bs.get(0).direction, 1e-4);
		// $rand lies between 0 and 1, so the relative speed ends between 4 and 5.
		assertTrue(bs.get(0).speed >= 4 && bs.get(0).speed <= 5);
	}

	@Test
	public void sequenceCountsFromTheLastFiredAndTurnsEveryFrame() {
		start(HEAD + "<action label='top'>"
				+ "<fire><direction type='absolute'>90</direction><speed>1</speed><bullet><action><wait>2</wait>"
				+ "<changeDirection><direction type='sequence'>5</direction><term>3</term></changeDirection>"
				+ "<changeSpeed><speed type='sequence'>0.5</speed><term>2</term></changeSpeed></action></bullet></fire>"
				+ "<wait>1</wait><fire><direction type='sequence'>20</direction><speed type='sequence'>1</speed><bullet/></fire>"
				+ "</action></bulletml>", 1);
		MyBullet first = list(gr.topDummy[0]).get(0);
		frames(1);
		MyBullet second = list(gr.topDummy[0]).get(0);
		// Fired one frame after the first, counted from the last bullet fired: 90 + 20 = 110 and 1
		// + 1 = 2.
		assertEquals(110f, second.direction, 1e-4);
		assertEquals(2f, second.speed, 1e-4);
		frames(5);
		// After its wait of 2, the first bullet turns 5 per frame for 3 frames (90 + 15 = 105),
		// and its speed gains 0.5 per frame for 2 frames (1 + 1 = 2).
		assertEquals(105f, first.direction, 1e-4);
		assertEquals(2f, first.speed, 1e-4);
	}

	@Test
	public void changesTakeTheShortWayAndAccelAddsToTheMove() {
		start(HEAD + "<action label='top'>"
				+ "<fire><direction type='absolute'>350</direction><speed>0</speed><bullet><action>"
				+ "<changeDirection><direction type='absolute'>10</direction><term>4</term></changeDirection>"
				+ "<accel><horizontal>2</horizontal><term>2</term></accel></action></bullet></fire>"
				+ "</action></bulletml>", 1);
		MyBullet b = list(gr.topDummy[0]).get(0);
		frames(4);
		// From 350 to 10 the short way is +20, not -340, so after a term of 4 the direction reads
		// 370 and is not wrapped back to 10.
		assertEquals(370f, b.direction, 1e-3);
		// ax is 1 after the first frame, then 2
		assertEquals(160f + 1 + 2 + 2 + 2, b.x, 1e-3);
		// No vertical part is given, so y stays at 95.
		assertEquals(95f, b.y, 1e-3);
	}

	@Test
	public void vanishedBulletsFreeTheirSlotsAndTheWalkGoesOn() {
		start(HEAD + "<action label='top'>"
				+ "<fire><direction type='absolute'>180</direction><speed>1</speed><bullet><action><wait>1</wait><vanish/></action></bullet></fire>"
				+ "<fire><direction type='absolute'>0</direction><speed>50</speed><bullet><action><wait>1000</wait></action></bullet></fire>"
				+ "<fire><direction type='absolute'>90</direction><speed>1</speed><bullet/></fire>"
				+ "</action></bulletml>", 1);
		List<MyBullet> bs = list(gr.topDummy[0]);
		// The top bullet plus three fired ones. Newest first, they are the 90 bullet, the speed-50
		// bullet and the vanishing bullet, followed by the top bullet.
		assertEquals(4, bs.size());
		frames(2);
		// the one that vanished by command and the one that left the field are gone; the last
		// one fired, first in the list, was walked past them and moved on
		assertEquals(2, list(gr.topDummy[0]).size());
		// A null pre marks a bullet taken off the list.
		assertNull(bs.get(1).pre);
		assertNull(bs.get(2).pre);
		// Two moves at speed 1 toward 90 take x from 160 to 162.
		assertEquals(162f, bs.get(0).x, 1e-3);
		// The speed-50 bullet counts as finished once it has left the field, even though its wait
		// of 1000 had not run out.
		assertTrue(bs.get(1).isAllActionFinished());
		// the top bullet's action has ended too
		assertTrue(bs.get(3).isAllActionFinished());
		// resetBullets empties the list and unlinks the top bullet too. The runner can still hand
		// out an action instance afterwards.
		gr.resetBullets();
		assertNull(gr.topDummy[0].next);
		assertNull(bs.get(3).pre);
		assertNotNull(gr.getActionImplInstance());
	}

	@Test
	public void laserNodesOfOneParentMakeOneList() {
		start(HEAD + "<bullet label='seed'><action><repeat><times>3</times><action>"
				+ "<fire><direction type='relative'>0</direction><speed>2</speed><bullet type='3' color='5'/></fire><wait>1</wait>"
				+ "</action></repeat></action></bullet>"
				+ "<action label='top'>"
				+ "<fire><direction type='absolute'>90</direction><speed>1</speed><bulletRef label='seed'/></fire>"
				+ "<fire><direction type='absolute'>270</direction><speed>1</speed><bulletRef label='seed'/></fire>"
				+ "</action></bulletml>", 5);
		List<MyBullet> seeds = list(gr.topDummy[0]);
		List<List<MyBullet>> lasers = new ArrayList<List<MyBullet>>();
		for (int i = 0; i < GameRunner.LASER_MAX; i++) {
			// Only the laser slots in use have nodes, and each one's parent must be one of the two
			// seeds.
			if (gr.topLaser[i].next != null) {
				lasers.add(list(gr.topLaser[i]));
				assertTrue(seeds.contains(gr.laserParents[i]));
			}
		}
		assertEquals(2, lasers.size());
		for (List<MyBullet> l : lasers) {
			// Each seed fired three nodes, one per frame. All have color 5 and, fired at relative
			// 0, the seed's own direction.
			assertEquals(3, l.size());
			assertEquals(5, l.get(0).clrIdx);
			assertEquals(l.get(0).direction, l.get(2).direction, 1e-4);
		}
		// Type 3 nodes are kept in the laser lists, not in topDummy[3].
		assertNull(gr.topDummy[3].next);
	}

	@Test
	public void endedPatternClearsOnceNoBulletIsLeft() {
		// Zero frames here: the loop below does the stepping, addBullets included.
		start(HEAD + "<action label='top'><fire><direction type='absolute'>180</direction><speed>1</speed><bullet/></fire></action></bulletml>", 0);
		MyBullet top = list(gr.topDummy[0]).get(0);
		int frame = 0;
		boolean clear = false;
		// The 600-frame cap ends the loop if the pattern never clears.
		while (frame < 600 && !clear) {
			// as run() joins them
			clear = gr.addBullets();
			// &= does not short-circuit, so moveBullets runs every frame even while clear is
			// false; clear holds only when both calls return true in the same frame.
			clear &= gr.moveBullets();
			frame++;
		}
		assertTrue(clear);
		// By then the bullet has been taken off the list.
		assertNull(top.pre);
		// not before the bullet, 279 below the enemy, has left the field
		assertTrue(frame > 279);
	}

	@Test
	public void brokenOrTopLessPatternsDoNotLoad() {
		// Malformed XML: there is no closing </bulletml>.
		assertFalse(gr.load(HEAD + "<action label='top'><wait>1</wait></action>"));
		// wiat is not a known command.
		assertFalse(gr.load(HEAD + "<action label='top'><wiat>1</wiat></action></bulletml>"));
		// Well formed, but no action is labelled top.
		assertFalse(gr.load(HEAD + "<action label='other'><wait>1</wait></action></bulletml>"));
		// Failed loads leave the runner with no top action.
		assertFalse(gr.hasTopAction());
	}
}
