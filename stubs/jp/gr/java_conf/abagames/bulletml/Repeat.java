// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <repeat>: times, and the action or actionRef to run that often.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class Repeat implements IActionElmChoice {
    public final Value times;
    public final IActionElmChoice action;

    Repeat(Element e, Bulletml root) {
        times = Value.of(e, "times", null);
        Element a = UJAXP.child(e, "action");
        action = Action.choice(a != null ? a : UJAXP.child(e, "actionRef"), root);
    }
}
