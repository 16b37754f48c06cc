/*
 * Holds one dimension member's id, number, name and long number, fixed at construction;
 * ModelCacheContext fills it from the member table, and its long number drives the descendant
 * search for RangeEnum.ALL.
 */
package kd.epm.eb.common.cache.impl;

public class Member {
    private final Long id;
    private final String number;
    private final String name;
    private final String longNumber;

    public Member(Long id, String number, String name, String longNumber) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.longNumber = longNumber;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The numbers from the root down to the member, joined by "!". */
    public String getLongNumber() {
        return longNumber;
    }
}
