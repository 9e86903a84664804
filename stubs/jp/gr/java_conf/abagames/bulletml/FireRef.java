// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <fireRef>, a reference to a labelled <fire>.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class FireRef extends Ref implements IActionElmChoice {
    FireRef(Element e, Bulletml root) {
        super(e, root);
    }

    public Fire getFire() {
        return root.fires.get(label);
    }
}
