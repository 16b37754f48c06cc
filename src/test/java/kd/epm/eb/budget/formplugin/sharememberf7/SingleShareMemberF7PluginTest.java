/*
 * Opens the single shared-member picker from ExampleHost.sharePicker() with custom params and
 * checks the member tree in treeentryentity. The tests cover which members appear and in what
 * order, shared members repeated under their share parent, permission filtering, search navigation
 * and what confirming returns. The seed adds an Account dimension with three members and two share
 * records, USD under CNY and East under West. Some tests switch user; signInAgain sets user 1 back
 * after each.
 */
package kd.epm.eb.budget.formplugin.sharememberf7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.example.ExampleHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.ebcommon.common.MessageConstant;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SingleShareMemberF7PluginTest {
    /**
     * Entry key of the tree grid that every helper and assertion reads.
     */
    private static final String TREE = "treeentryentity";

    @BeforeAll
    static void seed() {
        RequestContext.get().setCurrUserId(1L);
        ExampleHost.seed();
        // Adds Account with dseq 9, and it is expected last in the dimension combo. Its id is
        // stored under "Account" for the id helper.
        long account = ExampleHost.save("epm_dimension", "model", id("DEMO"), "number", "Account", "name", "Account", "dseq", 9,
                "membertable", "epm_accountmembertree");
        ExampleHost.ids.put("Account", account);
        // The three account types are 0, 1 and 8. The member with type 8 is expected to be left
        // out of the tree.
        member("epm_accountmembertree", account, "Account", null, 0, "accounttype", "0");
        member("epm_accountmembertree", account, "Revenue", id("Account/Account"), 1, "accounttype", "1");
        member("epm_accountmembertree", account, "Stat", id("Account/Account"), 2, "accounttype", "8");
        // Shares the existing USD member under CNY. memberid points at the real member.
        ExampleHost.save("eb_dimsharemember", "model", id("DEMO"), "dimension", id("Currency"), "parent", id("Currency/CNY"),
                "number", "USD", "name", "USD", "dseq", 9, "memberid", id("Currency/USD"));
        ExampleHost.save("eb_dimsharemember", "model", id("DEMO"), "dimension", id("Entity"), "parent", id("Entity/West"),
                "number", "East", "name", "East", "dseq", 9, "memberid", id("Entity/East"));
    }

    @AfterEach
    void signInAgain() {
        RequestContext.get().setCurrUserId(1L);
    }

    private static long id(String key) {
        return ExampleHost.ids.get(key);
    }

    /**
     * Expects exactly one field name and value after dseq; any more are ignored. The new id is
     * stored under "Account/" plus the number.
     */
    private static void member(String entity, long dimension, String number, Long parent, int dseq, Object... fields) {
        ExampleHost.ids.put("Account/" + number, ExampleHost.save(entity, "model", id("DEMO"), "dimension", dimension,
                "parent", parent, "number", number, "name", number, "dseq", dseq, fields[0].toString(), fields[1]));
    }

    /**
     * params alternate name and value, and each pair overrides the default custom parameter of the
     * same name.
     */
    private static FormView open(String entity, String dimension, Object... params) {
        FormShowParameter parameter = ExampleHost.sharePicker();
        parameter.setCustomParam("entity", entity);
        parameter.setCustomParam("dimId", id(dimension));
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(parameter);
    }

    private static List<String> tree(FormView picker) {
        return picker.getModel().getEntryEntity(TREE).stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    private static List<String> tree(String entity, String dimension, Object... params) {
        return tree(open(entity, dimension, params));
    }

    @Test
    void openListsTheDimensionsAndTheTreeWithItsSharedMembers() {
        FormView picker = FormView.open(ExampleHost.sharePicker());
        List<String> captions = picker.<ComboEdit>getControl("dimensioncombo").getComboItems().stream()
                .map(ComboItem::getCaption).collect(Collectors.toList());
        // The combo lists every dimension in sequence order, Account last. Its default value is 8,
        // and the default tree is Product's.
        assertEquals(List.of("Entity", "Year", "Period", "Currency", "Version", "Scenario", "AuditTrail", "Product", "Account"), captions);
        assertEquals(8, picker.getModel().getValue("dimensioncombo"));
        // P1 appears twice: as itself and, at index 3, as a shared row under P2.
        assertEquals(List.of("Product", "P1", "P2", "P1"), tree(picker));
        DynamicObject shared = picker.getModel().getEntryRowEntity(TREE, 3);
        // The shared row carries the real P1 id in memberid and its share parent P2 in pid.
        assertEquals(List.of(id("Product/P1"), id("Product/P2")), List.of(shared.get("memberid"), shared.get("pid")));
        // A plain member row has sharememberid "0".
        assertEquals("0", picker.getModel().getEntryRowEntity(TREE, 1).get("sharememberid"));
        // showDimCombo "false" hides the dimension combo.
        assertFalse(open("epm_userdefinedmembertree", "Product", "showDimCombo", "false").isVisible("dimensioncombo"));
    }

    @Test
    void openLeavesOutMembersByDimensionAndSharedMembersOfOtherSystemDimensions() {
        // Stat, the account with type 8, is left out.
        assertEquals(List.of("Account", "Revenue"), tree("epm_accountmembertree", "Account"));
        assertEquals(List.of("AuditTrail", "EntityInput"), tree("epm_audittrialmembertree", "AuditTrail"));
        assertEquals(List.of("Year", "FY2025", "FY2026"), tree("epm_yearmembertree", "Year"));
        // CurrentYear shows only when isDisplayAllFyOrPeriodMemb is set.
        assertEquals(List.of("Year", "FY2025", "FY2026", "CurrentYear"), tree("epm_yearmembertree", "Year", "isDisplayAllFyOrPeriodMemb", true));
        // The USD share under CNY is not added, while the Entity tree below does show the East
        // share under West.
        assertEquals(List.of("Currency", "CNY", "USD"), tree("epm_currencymembertree", "Currency"));
        assertEquals(List.of("Entity", "HQ", "East", "West", "East"), tree("epm_entitymembertree", "Entity"));
        // A serialised customFilter removes P2, yet its shared P1 row is still expected.
        assertEquals(List.of("Product", "P1", "P1"), tree("epm_userdefinedmembertree", "Product",
                "customFilter", new QFilter("number", "!=", "P2").toSerializedString()));
    }

    @Test
    void openWithoutEntityOrWithAnUnknownDimensionIsReported() {
        FormShowParameter parameter = ExampleHost.sharePicker();
        parameter.getCustomParams().remove("entity");
        // A missing entity gives a tip. An unknown dimension id gives an error.
        assertEquals(List.of("tip: 未指定维度实体"), FormView.open(parameter).getNotifications());
        parameter.setCustomParam("entity", "epm_userdefinedmembertree");
        parameter.setCustomParam("dimId", -1L);
        assertEquals(List.of("error: 维度不存在"), FormView.open(parameter).getNotifications());
    }

    @Test
    void unreadableMembersAreRemovedButTheRootStays() {
        // Denies user 7 the Product root and P2 in business model 0 and view 0.
        for (String number : List.of("Product", "P2")) {
            ExampleHost.save("eb_memberperm", "model", id("DEMO"), "busmodel", 0L, "view", 0L, "dimnumber", "Product", "user", 7L,
                    "memberid", id("Product/" + number), "perm", 0);
        }
        RequestContext.get().setCurrUserId(7L);
        // P2 goes and its shared P1 child stays. The root stays although it is denied.
        FormView picker = open("epm_userdefinedmembertree", "Product", "unCheckPerm", "true");
        assertEquals(List.of("Product", "P1", "P1"), tree(picker));
        Map<Long, Integer> permission = SerializationUtils.deSerializeFromBase64(picker.getPageCache().get("permission"));
        // The cached permission map holds only the denied root.
        assertEquals(Map.of(id("Product/Product"), 0), permission);
        // With unCheckPerm absent, the same user sees all four rows.
        assertEquals(4, tree("epm_userdefinedmembertree", "Product").size());
        // A picker opened from a parent form listed in eb_ignorepermpage shows all rows even with
        // unCheckPerm set.
        ExampleHost.save("eb_ignorepermpage", "formid", "eb_ignoring");
        FormShowParameter fromIgnoringForm = ExampleHost.sharePicker();
        fromIgnoringForm.setCustomParam("unCheckPerm", "true");
        fromIgnoringForm.setParentFormId("eb_ignoring");
        assertEquals(4, tree(FormView.open(fromIgnoringForm)).size());
        // Once user 7 is a model admin, all rows show.
        ExampleHost.save("eb_modeladmin", "model", id("DEMO"), "user", 7L);
        assertEquals(4, tree("epm_userdefinedmembertree", "Product", "unCheckPerm", "true").size());
    }

    @Test
    void otherModelsReadPermissionsThroughTheDefaultBusinessModelsView() {
        // With the model's apptype set to BGM, permissions are read through the view that the
        // default business model assigns to Product. The finally block puts EB back for the other
        // tests.
        DynamicObject model = BusinessDataServiceHelper.loadSingle(id("DEMO"), "epm_model");
        model.set("apptype", "BGM");
        SaveServiceHelper.update(model);
        try {
            long busModel = ExampleHost.save("eb_businessmodel", "model", id("DEMO"), "isdefault", true);
            ExampleHost.save("eb_bizmodeldimview", "busmodel", busModel, "dimnumber", "Product", "view", 77L);
            ExampleHost.save("eb_memberperm", "model", id("DEMO"), "busmodel", busModel, "view", 77L, "dimnumber", "Product",
                    "user", 8L, "memberid", id("Product/P1"), "perm", 0);
            RequestContext.get().setCurrUserId(8L);
            // User 8 is denied P1, so both P1 rows go.
            assertEquals(List.of("Product", "P2"), tree("epm_userdefinedmembertree", "Product", "unCheckPerm", "true"));
        } finally {
            model.set("apptype", "EB");
            SaveServiceHelper.update(model);
        }
    }

    @Test
    void searchFocusesTheFirstMatchAndTheArrowsWalkTheMatches() {
        FormView picker = FormView.open(ExampleHost.sharePicker());
        Search search = picker.getControl("searchap");
        Control up = picker.getControl("imageup");
        Control down = picker.getControl("imagedown");
        // An empty search, a search with no match, and an arrow press before any match each give
        // their own tip, in that order.
        search.enter("");
        search.enter("zzz");
        up.click();
        assertEquals(List.of("tip: " + MessageConstant.getMEMBER_NOINPUT(), "tip: 暂无相关数据。", "tip: 请先搜索需要的内容。"),
                picker.getNotifications());
        // The search text is trimmed, and the first match, row 1, becomes current.
        search.enter(" P1 ");
        assertEquals(1, picker.getModel().getEntryCurrentRowIndex(TREE));
        // Up at the first match stays put with a tip, and down moves to the shared P1 at row 3.
        up.click();
        down.click();
        assertEquals(3, picker.getModel().getEntryCurrentRowIndex(TREE));
        assertArrayEquals(new int[]{0, 2}, (int[]) ((Object[]) picker.getActions().get(picker.getActions().size() - 1)[1])[0]);
        down.click();
        // The fourth and fifth notifications are the tips for up at the first match and down at
        // the last.
        assertEquals(List.of("tip: 当前选中的是第一条内容。", "tip: 当前选中的是最后一条内容。"), picker.getNotifications().subList(3, 5));
        // OK returns the current row, here the shared P1 with pid P2, and removes the picker from
        // the session.
        picker.getControl("btnok").click();
        assertEquals(id("Product/P1"), ((DynamicObject) picker.getReturnData()).get("memberid"));
        assertEquals(id("Product/P2"), ((DynamicObject) picker.getReturnData()).get("pid"));
        assertNull(SessionManager.getCurrent().getView(picker.getPageId()));
    }

    @Test
    void confirmReturnsTheSelectedRowOrJustCloses() {
        // With isFromExcel, double-clicking row 2 confirms P2 straight away. The client data is a
        // map of strings.
        FormView picker = open("epm_userdefinedmembertree", "Product", "isFromExcel", true);
        picker.<TreeEntryGrid>getControl(TREE).rowDoubleClick(2);
        DynamicObject returned = (DynamicObject) picker.getReturnData();
        assertEquals("P2", returned.getString("number"));
        assertEquals(Map.of("id", returned.getString("id"), "memberid", String.valueOf(id("Product/P2")), "pid", String.valueOf(id("Product/Product")),
                "name", "P2", "number", "P2"), picker.getClientReturnData());
        FormView empty = FormView.open(ExampleHost.sharePicker());
        // With no row selected, OK returns null and still closes the picker.
        empty.getControl("btnok").click();
        assertNull(empty.getReturnData());
        assertNull(SessionManager.getCurrent().getView(empty.getPageId()));
    }
}
