// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <changeDirection>.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class ChangeDirection implements IActionElmChoice {
    public final Value direction;
    public final Value term;

    ChangeDirection(Element e) {
        direction = Value.of(e, "direction", "aim");
        term = Value.of(e, "term", null);
    }
}
