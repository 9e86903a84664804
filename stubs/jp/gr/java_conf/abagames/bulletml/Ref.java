// Stand-in for the BulletML library (outside code that no registry serves), written from its
// callers in this game: what <actionRef>, <bulletRef> and <fireRef> share: the label they
// name and their <param> values, which become $1, $2 ... inside it.
package jp.gr.java_conf.abagames.bulletml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class Ref {
    protected final Bulletml root;
    protected final String label;
    public final Value[] params;

    Ref(Element e, Bulletml root) {
        this.root = root;
        label = e.getAttribute("label");
        List<Value> ps = new ArrayList<Value>();
        for (Element c : UJAXP.children(e)) {
            ps.add(new Value(c, null));
        }
        params = ps.toArray(new Value[0]);
    }
}
