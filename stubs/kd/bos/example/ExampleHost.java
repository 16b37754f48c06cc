// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.budget.formplugin.report.ShortcutSelectStrategy;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * The example that plays the host's
 * part. It starts the host stand-in with a small demo model, opens the export dialog, picks a page
 * member, exports, opens the share member picker, searches and confirms, and prints the shortcut
 * select items of one category.
 */
public class ExampleHost {
    /** The demo ids: models and dimensions by number, members by "dimension/number", templates by name. */
    public static final Map<String, Long> ids = new HashMap<>();

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1L);
        seed();
        FormView dialog = FormView.open(exportDialog());
        EntryGrid reports = dialog.getControl("report_entity");
        reports.rowClick(1);
        EntryGrid pageDims = dialog.getControl("pagedim_entity");
        for (int row = 0; row < dialog.getModel().getEntryRowCount("pagedim_entity"); row++) {
            if ("Product".equals(dialog.getModel().getEntryRowEntity("pagedim_entity", row).getString("pagedimension.number"))) {
                pageDims.rowClick(row);
                dialog.getControl("pagedimmember").click();
                FormView picker = dialog.getShownViews().get(dialog.getShownViews().size() - 1);
                picker.lookUp(ids.get("Product/P1"));
            }
        }
        dialog.getControl("toolbarap").itemClick("btn_export");
        dialog.getActions().stream().filter(a -> "download".equals(a[0])).map(a -> a[1]).distinct()
                .forEach(url -> System.out.println("export file: " + url));
        dialog.getNotifications().forEach(n -> System.out.println("export dialog " + n));

        FormView sharePicker = FormView.open(sharePicker());
        sharePicker.<Search>getControl("searchap").enter("p1");
        sharePicker.getControl("btnok").click();
        DynamicObject member = (DynamicObject) sharePicker.getReturnData();
        System.out.println("share member picker returned: " + member.getString("number") + " " + member.getString("name")
                + " (member " + member.get("memberid") + ", share " + member.get("sharememberid") + ")");
        sharePicker.getNotifications().forEach(n -> System.out.println("share member picker " + n));

        ShortcutSelectStrategy.getSelectItem(false, false, false, true)
                .forEach(p -> System.out.println("shortcut IRpt: " + p.p1 + " = " + p.p2));
    }

    /** Saves an object of the entity from field / value pairs and gives its id. */
    public static long save(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object.getLong("id");
    }

    /** The demo model: its dimensions and members ("member:parent"), two templates and a shared member. */
    public static void seed() {
        long model = save("epm_model", "number", "DEMO", "name", "Demo model", "apptype", "EB");
        ids.put("DEMO", model);
        String[][] dimensions = {
                {"Entity", "epm_entitymembertree", "HQ:Entity", "East:HQ", "West:HQ"},
                {"Year", "epm_yearmembertree", "FY2025:Year", "FY2026:Year", "CurrentYear:Year"},
                {"Period", "epm_periodmembertree", "M01:Period", "M02:Period"},
                {"Currency", "epm_currencymembertree", "CNY:Currency", "USD:Currency", "PC:Currency"},
                {"Version", "epm_versionmembertree", "Budget:Version", "Forecast:Version"},
                {"Scenario", "epm_scenemembertree", "Plan:Scenario"},
                {"AuditTrail", "epm_audittrialmembertree", "ADJE:AuditTrail", "EntityInput:AuditTrail"},
                {"Product", "epm_userdefinedmembertree", "P1:Product", "P2:Product"}};
        for (int d = 0; d < dimensions.length; d++) {
            String dim = dimensions[d][0];
            long dimId = save("epm_dimension", "model", model, "number", dim, "name", dim, "dseq", d + 1,
                    "membermodel", "epm_dimension", "membertable", dimensions[d][1]);
            ids.put(dim, dimId);
            Map<String, String> longNumbers = new HashMap<>();
            longNumbers.put(dim, dim);
            ids.put(dim + "/" + dim, save(dimensions[d][1], "model", model, "dimension", dimId, "number", dim, "name", dim,
                    "longnumber", dim, "level", 1, "isleaf", false, "dseq", 0, "storagetype", "1"));
            for (int m = 2; m < dimensions[d].length; m++) {
                String[] member = dimensions[d][m].split(":");
                String longNumber = longNumbers.get(member[1]) + "!" + member[0];
                longNumbers.put(member[0], longNumber);
                ids.put(dim + "/" + member[0], save(dimensions[d][1], "model", model, "dimension", dimId, "parent",
                        ids.get(dim + "/" + member[1]), "number", member[0], "name", member[0], "longnumber", longNumber,
                        "level", longNumber.split("!").length, "isleaf", !"HQ".equals(member[0]), "dseq", m, "storagetype", "1"));
            }
        }
        save("eb_dimsharemember", "model", model, "dimension", ids.get("Product"), "parent", ids.get("Product/P2"),
                "number", "P1", "name", "P1", "longnumber", "Product!P2!P1", "level", 3, "isleaf", true, "dseq", 1,
                "storagetype", "3", "memberid", ids.get("Product/P1"));
        ids.put("Income", template("Income", "Entity", "Entity", RangeEnum.ALL, "Year", "FY2026", RangeEnum.ONLY,
                "Version", "Budget", RangeEnum.ONLY, "AuditTrail", "AuditTrail", RangeEnum.ALL));
        ids.put("Cost", template("Cost", "Entity", "Entity", RangeEnum.ALL, "Period", "M02", RangeEnum.ONLY,
                "Currency", "Currency", RangeEnum.ALL, "Product", "Product", RangeEnum.ALL));
    }

    /** A template with page dimension rows from dimension / member / range triples. */
    private static long template(String name, Object... pageRows) {
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("eb_templateentity_bg");
        template.set("model", ids.get("DEMO"));
        template.set("number", name);
        template.set("name", name);
        for (int i = 0; i < pageRows.length; i += 3) {
            DynamicObject row = new DynamicObject("eb_templateentity_bg.pagemembentry");
            row.set("seq", i / 3 + 1);
            row.set("pagedimension", ids.get((String) pageRows[i]));
            row.set("pagemembid", ids.get(pageRows[i] + "/" + pageRows[i + 1]));
            row.set("membbound", ((RangeEnum) pageRows[i + 2]).getIndex());
            template.getDynamicObjectCollection("pagemembentry").add(row);
        }
        SaveServiceHelper.save(new DynamicObject[]{template});
        return template.getLong("id");
    }

    /** One entry of the export dialog's template list. */
    public static Map<String, Object> report(long reportId, String template, String entity) {
        Map<String, Object> report = new HashMap<>();
        report.put("id", reportId + 100);
        report.put("model.id", ids.get("DEMO"));
        report.put("template.id", ids.get(template));
        report.put("template.name", template);
        report.put("entity.id", ids.get("Entity/" + entity));
        report.put("entity.number", entity);
        report.put("entity.name", entity);
        report.put("report.id", reportId);
        return report;
    }

    /** The export dialog on two reports, as a report list opens it. */
    public static FormShowParameter exportDialog() {
        List<Map<String, Object>> reports = new ArrayList<>();
        reports.add(report(501L, "Income", "East"));
        reports.add(report(502L, "Cost", "West"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("eb_bgexportdata");
        parameter.setAppId("bgm");
        parameter.setCustomParam("template", SerializationUtils.toJsonString(reports));
        parameter.setCustomParam("model", ids.get("DEMO"));
        parameter.setCustomParam("fyear", ids.get("Year/FY2026"));
        parameter.setCustomParam("period", ids.get("Period/M01"));
        parameter.setCustomParam("currency", ids.get("Currency/CNY"));
        parameter.setCustomParam("version", ids.get("Version/Budget"));
        parameter.setCustomParam("scene", ids.get("Scenario/Plan"));
        parameter.setCustomParam("org", SerializationUtils.toJsonString(Map.of("id", ids.get("Entity/HQ"))));
        return parameter;
    }

    /** The share member picker on the Product dimension. */
    public static FormShowParameter sharePicker() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("eb_singlesharememberf7");
        parameter.setCustomParam("entity", "epm_userdefinedmembertree");
        parameter.setCustomParam("modelId", ids.get("DEMO"));
        parameter.setCustomParam("dimId", ids.get("Product"));
        parameter.setCustomParam("f7Value", 8);
        return parameter;
    }
}
