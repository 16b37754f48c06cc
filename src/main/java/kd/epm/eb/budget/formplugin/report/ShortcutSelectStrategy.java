/*
 * Keeps a fixed catalogue of shortcut choices that is built once when the class loads. Each choice
 * pairs a localized display label with a combine key of the form group#member. Choices are grouped
 * under keys such as IRpt, CS, CSTE, IRptCWP or CSCWP, with _Cvt appended for the
 * converted-currency variant. The static block fills the catalogue through addItem, and readers
 * reach it only through getTransPairList. Each lookup builds a new list and reloads every label
 * through ResManager: the stored label is the default text, and the combine key plus a boolean is
 * the resource id. getSelectItem picks one group from four flags, and containsSelectItem tests a
 * combine key against that group.
 */
package kd.epm.eb.budget.formplugin.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.epm.eb.common.ebcommon.common.Pair;
import kd.epm.eb.common.ebcommon.common.PairList;
import kd.epm.eb.common.ebcommon.common.util.MapInitHelper;

public class ShortcutSelectStrategy {

    /**
     * Only addItem writes to this map, and only from the static block. JVM class initialization
     * completes before any reader can reach it.
     */
    private static final Map<String, PairList<String, String>> shortcutItems = new HashMap<>();

    /**
     * Suffix that separates the converted group from the default group of the same key, e.g. IRpt
     * becomes IRpt_Cvt.
     */
    private static final String CVT_FLAG = "_Cvt";

    public static final String UserDefine_Combine = "ud_bp#ud_at";

    public static final Map<String,Integer> displaySequence = MapInitHelper.ofMap("epm_yearmembertree", 1,
            "epm_periodmembertree", 2,
            "epm_currencymembertree",3);

    static {

        // The last argument routes an entry: true puts it under the _Cvt key, false under the
        // plain key. The same label can therefore appear in both IRpt and IRpt_Cvt without
        // clashing, because they are separate lists.
        addItem("IRpt",
                ResManager.loadKDString("默认币报表", "ShortcutSelectStrategy_0", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "EntityInput"), false);

        addItem("IRpt",
                ResManager.loadKDString("默认币调整", "ShortcutSelectStrategy_1", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "ADJE"), false);

        addItem("IRpt",
                ResManager.loadKDString("默认币报表(调整后)", "ShortcutSelectStrategy_2", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "ATTotal"), false);

        addItem("IRpt",
                ResManager.loadKDString("折算币报表(不含折算差)", "ShortcutSelectStrategy_3", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "EntityInput"), true);

        addItem("IRpt",
                ResManager.loadKDString("折算币报表(含折算差)", "ShortcutSelectStrategy_4", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "EntityInputTraDif"), true);

        addItem("IRpt",
                ResManager.loadKDString("报表折算差", "ShortcutSelectStrategy_5", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "TraDif"), true);

        addItem("IRpt",
                ResManager.loadKDString("折算币调整", "ShortcutSelectStrategy_6", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "ADJE"), true);

        addItem("IRpt",
                ResManager.loadKDString("折算币报表(调整后)", "ShortcutSelectStrategy_7", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "ATTotal"), true);


        addItem("CS",
                ResManager.loadKDString("默认币报表", "ShortcutSelectStrategy_0", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "EntityInput"), false);

        addItem("CS",
                ResManager.loadKDString("默认币调整", "ShortcutSelectStrategy_1", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "ADJE"), false);

        addItem("CS",
                ResManager.loadKDString("默认币报表(调整后)", "ShortcutSelectStrategy_2", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "ATTotal"), false);


        addItem("CS",
                ResManager.loadKDString("折算币报表(不含折算差)", "ShortcutSelectStrategy_3", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "EntityInput"), true);

        addItem("CS",
                ResManager.loadKDString("折算币报表(含折算差)", "ShortcutSelectStrategy_4", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "EntityInputTraDif"), true);

        addItem("CS",
                ResManager.loadKDString("报表折算差", "ShortcutSelectStrategy_5", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "TraDif"), true);

        addItem("CS",
                ResManager.loadKDString("折算币调整", "ShortcutSelectStrategy_6", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "ADJE"), true);

        addItem("CS",
                ResManager.loadKDString("折算币报表(调整后)", "ShortcutSelectStrategy_7", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "ATTotal"), true);

        // CSTE is registered only without the flag, so a lookup of CSTE_Cvt finds nothing and
        // yields an empty list.
        addItem("CSTE",
                ResManager.loadKDString("合并录入", "ShortcutSelectStrategy_8", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CSTE", "EntityInput"), false);

        // The CWP groups are keyed IRptCWP and CSCWP, but their combine keys start with IRpt and
        // CS, e.g. IRpt#CWP. The plain and _Cvt variants each hold this one entry.
        addItem("IRptCWP",
                ResManager.loadKDString("表式调整", "ShortcutSelectStrategy_9", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "CWP"), false);

        addItem("IRptCWP",
                ResManager.loadKDString("表式调整", "ShortcutSelectStrategy_9", "epm-eb-budget", new Object[0]),
                getCombineKeyString("IRpt", "CWP"), true);

        addItem("CSCWP",
                ResManager.loadKDString("表式调整", "ShortcutSelectStrategy_9", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "CWP"), false);

        addItem("CSCWP",
                ResManager.loadKDString("表式调整", "ShortcutSelectStrategy_9", "epm-eb-budget", new Object[0]),
                getCombineKeyString("CS", "CWP"), true);

    }

    /**
     * Joins two parts with '#', e.g. ("CS", "ADJE") gives "CS#ADJE"; containsSelectItem compares
     * against exactly this string.
     */
    private static String getCombineKeyString(String firstKeyString, String secondKeyString) {
        return firstKeyString + "#" + secondKeyString;
    }

    /**
     * Appends _Cvt when isCvt is true and creates the group list on first use, e.g. addItem("CS",
     * label, "CS#TraDif", true) stores under CS_Cvt.
     */
    private static void addItem(String key, String display, String combineKey, boolean isCvt) {
        if (isCvt) {
            key = key + CVT_FLAG;
        }
        PairList<String, String> plist = shortcutItems.computeIfAbsent(key, k -> new PairList<>());
        plist.addPair(display, combineKey);
    }

    /**
     * @param key IRpt IRpt_Cvt CS CS_Cvt CSTE
     */
    private static PairList<String, String> getTransPairList(String key) {
        // An unknown key or an empty group gives a new empty list that is not stored in the map. A
        // known group returns the stored list itself, so callers copy from it rather than add to
        // it.
        PairList<String, String> pairs = shortcutItems.get(key);
        if (ObjectUtils.isEmpty(pairs)) {
            pairs = new PairList<>();
        }
        return pairs;
    }

    public static PairList<String, String> getReportSelectItems(boolean isCvt) {
        // getIrptSelectItem returns a new list, so appending the CS entries here leaves the
        // catalogue untouched. The result holds the IRpt entries first, then the CS entries.
        PairList<String, String> pairs = getIrptSelectItem(isCvt);
        getCSSelectItem(isCvt).forEach(p -> {
            pairs.addPair(ResManager.loadKDString(p.p1, p.p2 + false, "epm-eb-budget", new Object[0]), p.p2);
        });
        return pairs;
    }

    private static PairList<String, String> getIrptSelectItem(boolean isCvt) {
        PairList<String, String> pairs = getTransPairList("IRpt" + (isCvt ? CVT_FLAG : ""));
        PairList<String, String> transPair = new PairList<>();
        pairs.forEach(p -> {
            // The resource id is the combine key joined with the flag, e.g. "IRpt#ADJE" plus true
            // gives "IRpt#ADJEtrue"; the label stored at class load is the fallback text.
            transPair.addPair(ResManager.loadKDString(p.p1, p.p2 + isCvt, "epm-eb-budget", new Object[0]), p.p2);
        });
        return transPair;
    }

    private static PairList<String, String> getCSSelectItem(boolean isCvt) {
        PairList<String, String> pairs = getTransPairList("CS" + (isCvt ? CVT_FLAG : ""));
        PairList<String, String> transPair = new PairList<>();
        pairs.forEach(p -> {
            transPair.addPair(ResManager.loadKDString(p.p1, p.p2 + isCvt, "epm-eb-budget", new Object[0]), p.p2);
        });
        return transPair;
    }

    private static PairList<String, String> getCSTESelectItem(boolean isCvt) {
        PairList<String, String> pairs = getTransPairList("CSTE" + (isCvt ? CVT_FLAG : ""));
        PairList<String, String> transPair = new PairList<>();
        pairs.forEach(p -> {
            transPair.addPair(ResManager.loadKDString(p.p1, p.p2 + isCvt, "epm-eb-budget", new Object[0]), p.p2);
        });
        return transPair;
    }

    private static PairList<String, String> getCSCWPSelectItem(boolean isCvt) {
        PairList<String, String> pairs = getTransPairList("CSCWP" + (isCvt ? CVT_FLAG : ""));
        PairList<String, String> transPair = new PairList<>();
        pairs.forEach(p -> {
            transPair.addPair(ResManager.loadKDString(p.p1, p.p2 + isCvt, "epm-eb-budget", new Object[0]), p.p2);
        });
        return transPair;
    }

    private static PairList<String, String> getIRPTCWPSelectItem(boolean isCvt) {
        PairList<String, String> pairs = getTransPairList("IRptCWP" + (isCvt ? CVT_FLAG : ""));
        PairList<String, String> transPair = new PairList<>();
        pairs.forEach(p -> {
            transPair.addPair(ResManager.loadKDString(p.p1, p.p2 + isCvt, "epm-eb-budget", new Object[0]), p.p2);
        });
        return transPair;
    }

    /**
     * Flags are checked in a fixed precedence: isCSTE wins, then isCwp, then isleaf picks the IRpt
     * side and non-leaf the CS side. Example: (true, false, true, false) takes the CWP branch as
     * non-leaf and reads CSCWP_Cvt, which gives one entry keyed CS#CWP.
     */
    public static PairList<String, String> getSelectItem(boolean isCvt, boolean isCSTE, boolean isCwp, boolean isleaf) {
        if (isCSTE) {
            return getCSTESelectItem(isCvt);
        }
        if (isCwp) {
            if (isleaf) {
                return getIRPTCWPSelectItem(isCvt);
            } else {
                return getCSCWPSelectItem(isCvt);
            }
        }

        if (isleaf) {
            return getIrptSelectItem(isCvt);
        } else {
            return getCSSelectItem(isCvt);
        }

    }

    /**
     * Compares combine keys only, not labels; an empty group or a null combine gives false.
     * Example: (false, false, false, true, "IRpt#TraDif") is false because TraDif exists only
     * under IRpt_Cvt.
     */
    public static boolean containsSelectItem(boolean isCvt, boolean isCSTE, boolean isCwp, boolean isleaf, String combine) {
        PairList<String, String> ps = getSelectItem(isCvt, isCSTE, isCwp, isleaf);
        for (Pair<String, String> p : ps) {
            if (p.p2.equals(combine)) {
                return true;
            }
        }
        return false;
    }

}
