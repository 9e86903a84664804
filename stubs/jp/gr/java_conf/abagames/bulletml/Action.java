// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <action>, a list of commands.
package jp.gr.java_conf.abagames.bulletml;

import java.util.List;

import org.w3c.dom.Element;

public class Action implements IActionElmChoice {
    public final IActionElmChoice[] content;

    Action(Element e, Bulletml root) {
        List<Element> cs = UJAXP.children(e);
        content = new IActionElmChoice[cs.size()];
        for (int i = 0; i < content.length; i++) {
            content[i] = choice(cs.get(i), root);
        }
    }

    static IActionElmChoice choice(Element e, Bulletml root) {
        String tag = e.getTagName();
        if (tag.equals("action")) return new Action(e, root);
        if (tag.equals("actionRef")) return new ActionRef(e, root);
        if (tag.equals("fire")) return new Fire(e, root);
        if (tag.equals("fireRef")) return new FireRef(e, root);
        if (tag.equals("repeat")) return new Repeat(e, root);
        if (tag.equals("changeSpeed")) return new ChangeSpeed(e);
        if (tag.equals("changeDirection")) return new ChangeDirection(e);
        if (tag.equals("accel")) return new Accel(e);
        if (tag.equals("wait")) return new Wait(e);
        if (tag.equals("vanish")) return new Vanish();
        throw new IllegalArgumentException("not an action command: " + tag);
    }
}
