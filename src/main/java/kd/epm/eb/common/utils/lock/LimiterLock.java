/*
 * acquire counts the holders of a key in a shared map and refuses once the business's limit is
 * passed; each successful acquire must be matched by one release.
 */
package kd.epm.eb.common.utils.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;

/**
 * An in-process limit on the holders of a key at one time.
 */
public class LimiterLock {
    private static final Map<String, AtomicInteger> holders = new ConcurrentHashMap<>();
    private final String key;

    private LimiterLock(String key) {
        this.key = key;
    }

    public static LimiterLock acquire(String key, LimiterBizEnum biz) {
        AtomicInteger count = holders.computeIfAbsent(key, k -> new AtomicInteger());
        // Increment first, then undo on overflow: with limit 5, a sixth concurrent caller sees 6,
        // drops back to 5 and gets LimiterLockException.
        if (count.incrementAndGet() > biz.getLimit()) {
            count.decrementAndGet();
            throw new LimiterLockException(ResManager.loadKDString("当前操作的人数过多，请稍后再试。", "LimiterLock_0", "epm-eb-common"));
        }
        return new LimiterLock(key);
    }

    public static void release(LimiterLock lock) {
        if (lock != null) {
            holders.get(lock.key).decrementAndGet();
        }
    }
}
