// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: <fire>: direction and speed, each optional, and its bullet or
// bulletRef.
package jp.gr.java_conf.abagames.bulletml;

import org.w3c.dom.Element;

public class Fire implements IActionElmChoice {
    public final Value direction;
    public final Value speed;
    public final Bullet bullet;
    public final BulletRef bulletRef;

    Fire(Element e, Bulletml root) {
        direction = Value.of(e, "direction", "aim");
        speed = Value.of(e, "speed", "absolute");
        Element b = UJAXP.child(e, "bullet");
        bullet = b == null ? null : new Bullet(b, root);
        Element r = UJAXP.child(e, "bulletRef");
        bulletRef = r == null ? null : new BulletRef(r, root);
    }
}
