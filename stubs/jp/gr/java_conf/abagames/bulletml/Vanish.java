// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <vanish/>.
package jp.gr.java_conf.abagames.bulletml;

public class Vanish implements IActionElmChoice {
}
