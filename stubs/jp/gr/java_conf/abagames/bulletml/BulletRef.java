// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <bulletRef>, a reference to a labelled <bullet>.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class BulletRef extends Ref {
    BulletRef(Element e, Bulletml root) {
        super(e, root);
    }

    public Bullet getBullet() {
        return root.bullets.get(label);
    }
}
