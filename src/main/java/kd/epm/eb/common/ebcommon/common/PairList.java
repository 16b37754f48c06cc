/*
 * An ordered pair list that keeps duplicates; addPair wraps two values in one.
 */
package kd.epm.eb.common.ebcommon.common;

import java.util.ArrayList;

public class PairList<A, B> extends ArrayList<Pair<A, B>> {
    public void addPair(A p1, B p2) {
        add(new Pair<>(p1, p2));
    }
}
