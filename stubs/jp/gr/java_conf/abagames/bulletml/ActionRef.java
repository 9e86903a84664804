// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <actionRef>, a reference to a labelled <action>.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class ActionRef extends Ref implements IActionElmChoice {
    ActionRef(Element e, Bulletml root) {
        super(e, root);
    }

    public Action getAction() {
        return root.actions.get(label);
    }
}
