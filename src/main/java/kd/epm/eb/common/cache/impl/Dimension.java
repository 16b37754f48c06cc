/*
 * Holds a dimension's id, number and the name of the entity that stores its members; all three are
 * fixed at construction.
 */
package kd.epm.eb.common.cache.impl;

public class Dimension {
    private final Long id;
    private final String number;
    private final String memberEntity;

    public Dimension(Long id, String number, String memberEntity) {
        this.id = id;
        this.number = number;
        this.memberEntity = memberEntity;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /** The entity that holds the dimension's members, such as epm_entitymembertree. */
    public String getMemberEntity() {
        return memberEntity;
    }
}
