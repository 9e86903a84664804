// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <accel>, its horizontal and vertical parts each optional.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class Accel implements IActionElmChoice {
    public final Value horizontal;
    public final Value vertical;
    public final Value term;

    Accel(Element e) {
        horizontal = Value.of(e, "horizontal", "absolute");
        vertical = Value.of(e, "vertical", "absolute");
        term = Value.of(e, "term", null);
    }
}
