// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <wait>, its frame count as an expression.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class Wait implements IActionElmChoice {
    public final Value frames;

    Wait(Element e) {
        frames = new Value(e, null);
    }
}
