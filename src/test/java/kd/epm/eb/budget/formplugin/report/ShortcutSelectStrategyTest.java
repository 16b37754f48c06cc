/*
 * Checks the selection lists that ShortcutSelectStrategy returns for each combination of its four
 * boolean flags, the combined report list, key lookup by flags, and the displaySequence map. Each
 * list holds pairs with a caption in p1 and a combined key in p2. Most assertions compare only the
 * ordered keys.
 */
package kd.epm.eb.budget.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.epm.eb.common.ebcommon.common.PairList;

import org.junit.jupiter.api.Test;

class ShortcutSelectStrategyTest {

    /**
     * Keeps only p2 in list order, so assertions check which keys come back and in what order, and
     * ignore captions.
     */
    private static List<String> keys(PairList<String, String> items) {
        return items.stream().map(p -> p.p2).collect(Collectors.toList());
    }

    @Test
    void selectItemsFollowThePrecedenceAndAreFreshCopies() {
        // With the second and third flags false and the fourth true, the result is the three IRpt
        // items. With the first true and the fourth false, it is the five CS items, which include
        // the two TraDif entries.
        assertEquals(List.of("IRpt#EntityInput", "IRpt#ADJE", "IRpt#ATTotal"), keys(ShortcutSelectStrategy.getSelectItem(false, false, false, true)));
        assertEquals(List.of("CS#EntityInput", "CS#EntityInputTraDif", "CS#TraDif", "CS#ADJE", "CS#ATTotal"),
                keys(ShortcutSelectStrategy.getSelectItem(true, false, false, false)));
        // Second and third both true wins over the other flags and gives the one CSTE item. Second
        // true with third false gives an empty list.
        assertEquals(List.of("CSTE#EntityInput"), keys(ShortcutSelectStrategy.getSelectItem(false, true, true, true)));
        assertTrue(ShortcutSelectStrategy.getSelectItem(true, true, false, true).isEmpty());
        // Third flag alone gives a single CWP item whose prefix follows the fourth flag: IRpt when
        // true, CS when false, whatever the first flag is.
        assertEquals(List.of("IRpt#CWP"), keys(ShortcutSelectStrategy.getSelectItem(true, false, true, true)));
        assertEquals(List.of("CS#CWP"), keys(ShortcutSelectStrategy.getSelectItem(false, false, true, false)));
        assertEquals("默认币报表", ShortcutSelectStrategy.getSelectItem(false, false, false, true).get(0).p1);

        // Clearing one returned list must leave the next call's result at three items, so each
        // call returns a list that callers may change freely.
        ShortcutSelectStrategy.getSelectItem(false, false, false, true).clear();
        assertEquals(3, ShortcutSelectStrategy.getSelectItem(false, false, false, true).size());
    }

    @Test
    void reportItemsAreTheIrptItemsThenTheCsItems() {
        // Six items, the IRpt block first. Unlike the five-item CS list, it has no TraDif entries.
        assertEquals(List.of("IRpt#EntityInput", "IRpt#ADJE", "IRpt#ATTotal", "CS#EntityInput", "CS#ADJE", "CS#ATTotal"),
                keys(ShortcutSelectStrategy.getReportSelectItems(false)));
    }

    @Test
    void containsMatchesTheCombineKeyOfTheChosenCategory() {
        // With all flags false, only keys of the CS category count, so the IRpt key with the same
        // suffix is not found.
        assertTrue(ShortcutSelectStrategy.containsSelectItem(false, false, false, false, "CS#ADJE"));
        assertFalse(ShortcutSelectStrategy.containsSelectItem(false, false, false, false, "IRpt#ADJE"));
        // Matching is case sensitive: a lower-case prefix is not found.
        assertFalse(ShortcutSelectStrategy.containsSelectItem(false, false, false, false, "cs#ADJE"));
        assertTrue(ShortcutSelectStrategy.containsSelectItem(true, false, true, true, "IRpt#CWP"));
        // displaySequence is a public map that ranks the year, period and currency member trees 1,
        // 2 and 3.
        assertEquals(Map.of("epm_yearmembertree", 1, "epm_periodmembertree", 2, "epm_currencymembertree", 3),
                ShortcutSelectStrategy.displaySequence);
    }
}
