// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: one command of an <action>: action, actionRef, fire, fireRef, changeSpeed,
// changeDirection, accel, wait, vanish or repeat.
package jp.gr.java_conf.abagames.bulletml;

public interface IActionElmChoice {
}
