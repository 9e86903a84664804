// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <changeSpeed>.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class ChangeSpeed implements IActionElmChoice {
    public final Value speed;
    public final Value term;

    ChangeSpeed(Element e) {
        speed = Value.of(e, "speed", "absolute");
        term = Value.of(e, "term", null);
    }
}
