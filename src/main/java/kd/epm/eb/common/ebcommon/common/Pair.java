/*
 * A serializable pair whose two public fields callers read and set directly.
 */
package kd.epm.eb.common.ebcommon.common;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {
    public A p1;
    public B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
