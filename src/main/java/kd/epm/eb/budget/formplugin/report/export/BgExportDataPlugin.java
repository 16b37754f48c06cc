/*
 * Sets up and runs the export of a batch of budget reports. On creation it fills the report grid
 * from the JSON "template" parameter, fills the header fields, and works out one page-dimension
 * member number per dimension for each report. The results are kept in the page cache as
 * serialized strings. Clicking a report row rebuilds the page-dimension grid from that cache, and
 * choosing a member in the F7 picker writes it back to the grid and the cache. The export button
 * takes a limiter lock, matches the grid rows to their template entries and hands them, with the
 * cached members, to the shared export controller. A close callback then starts the download.
 */
package kd.epm.eb.budget.formplugin.report.export;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.status.ExportFileStatusEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import org.apache.commons.collections4.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.OperationLogUtil;
import org.apache.commons.lang3.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.lock.LimiterBizEnum;
import kd.epm.eb.common.utils.lock.LimiterLock;
import kd.epm.eb.common.utils.lock.LimiterLockException;

/**
 * The form controller and its grid-row listener. State shared between events lives in the page
 * cache under the key constants below. The only per-instance state is the lazily built org map.
 */
public class BgExportDataPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String REPORT_ENTITY = "report_entity";    //表格
    private static final String PAGEDIM_ENTITY = "pagedim_entity";   //页面维度
    private static final String DIM_MEMBER_SELECTRANGE_ID = "dimmebselectrangeid";   //单张报表每个表格每个维度选中的成员
    /**
     * Page-cache key for a Base64 map of report id to (dimension number to member number).
     * cachePageMemberInfo writes it, getAllPageDimMemberMap reads it, and batchExport sends its
     * contents to the export.
     */
    private static final String ALL_TEMPLATE_PAGEMEMBER = "alltemplatepagemember";
    /**
     * Page-cache key for a JSON map of report id to org name, built once in cacheReportEntityName.
     */
    private static final String REPORT_ENTITYNAME = "reportEntityName";
    /**
     * One controller instance, shared by every plugin instance, that carries out the actual
     * export.
     */
    private static final BGReportExportController bgReportExportController = BGReportExportController.getInstance();
    private static final Log log = LogFactory.getLog(BgExportDataPlugin.class);
    /**
     * Report id to a map holding entity.id, entity.number and entity.name. It stays empty until
     * getOrgInfoMap first fills it.
     */
    private Map<Long, Map<String, Object>> orgInfoMap = new HashMap<>(16);

    /**
     * Wires three handlers: clicks on the member field open the picker, report-row clicks refill
     * the page-dimension grid, and toolbar clicks drive export and download.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"pagedimmember"});
        super.registerListener(e);
        EntryGrid entryGrid = this.getControl(REPORT_ENTITY);
        entryGrid.addRowClickListener(this);
        addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Must run first: the two calls below read the report rows and header values that this
        // step creates.
        this.initBasicInfo();//初始化表格entry
        cachePageMemberInfo(true); //初始化缓存页面维度成员
        cacheReportEntityName();
    }

    private void cacheReportEntityName() {
        // Keys each report id to the name of the org basedata on its row.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(REPORT_ENTITY);
        Map<Long, String> reportEntity = new HashMap<>(entryEntity.size());
        for (DynamicObject dynamicObject : entryEntity) {
            reportEntity.put(dynamicObject.getLong("report"), dynamicObject.getString("org.name"));
        }
        this.getPageCache().put(REPORT_ENTITYNAME, SerializationUtils.toJsonString(reportEntity));
    }

    /**
     * With isDefault true, computes members for every report row from scratch. With false, it only
     * copies the page-dimension grid, which shows the currently selected report, back into that
     * report's cache entry.
     */
    private void cachePageMemberInfo(boolean isDefault) {
        if (isDefault) { //缓存单张报表每个表格的页面维度成员信息
            // 报表-页面维度-成员
            Map<Long, Map<String, String>> reportPageMemberMap = new HashMap<>(16);
            // 模板-页面维度分录
            Map<Long, DynamicObjectCollection> allTemplatePageMember = this.getAllTemplatePageMember();
            //默认维度成员
            Map<String, Long> defaultDimensionMemberMap = this.getDefaultDimensionMemberMap();
            //分录
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(REPORT_ENTITY);
            for (DynamicObject dynamicObject : entryEntity) {
                // The "_id" suffix reads the id of the row's template basedata.
                long templateId = dynamicObject.getLong("templatenumber_id");
                //获取模板中的页面维度成员
                DynamicObjectCollection dynamicObjectCollection = allTemplatePageMember.get(templateId);
                // A report whose template has no page-dimension entries gets no cache entry.
                // getPageDimMemberMap then returns null, and its page grid stays empty.
                if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                    continue;
                }
                //分录报表id
                long reportId = dynamicObject.getLong("report");
                // The allowed member ids per dimension for this report, computed and cached on the
                // first call.
                Map<String, List<Long>> dimSelectMemberIdsMap = getDimSelectMemberIdsMap(reportId, dynamicObjectCollection, modelCacheHelper);
                Map<String, String> dimMemberNumberMap = new HashMap<>(16);
                for (DynamicObject dimMember : dynamicObjectCollection) {
                    DynamicObject pagedimension = dimMember.getDynamicObject("pagedimension");
                    String dimNumber = pagedimension.getString("number");
                    //单张报表每个表格每个维度默认选中的成员
                    Long defaultMemberId = defaultDimensionMemberMap.get(dimNumber);
                    Member member = modelCacheHelper.getMember(dimNumber, null, defaultMemberId);
                    List<Long> selectIds = dimSelectMemberIdsMap.get(dimNumber);
                    // A non-empty range that lacks the default discards the default. For example,
                    // with a Year range of [101, 102] and a default of 100, the member is cleared
                    // and the fallback below picks 101.
                    if (CollectionUtils.isNotEmpty(selectIds) && !selectIds.contains(defaultMemberId)){
                        log.info("cachePageMemberInfo clear:{}", dimMember);
                        member = null;
                    }
                    if (member != null) {
                        dimMemberNumberMap.put(dimNumber, member.getNumber());
                        continue;
                    }
                    //默认成员不可用时，取选中范围内的第一个成员
                    if (CollectionUtils.isNotEmpty(selectIds)) {
                        //如果是审计追踪，特殊处理，从数据表中取默认值
                        if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)) {
                            DynamicObject auditTrialDefaultMember = getAuditTrialDefaultMember();
                            if (auditTrialDefaultMember != null && selectIds.contains(auditTrialDefaultMember.getLong("id"))) {//包含了,则取默认值
                                dimMemberNumberMap.put(dimNumber, auditTrialDefaultMember.getString("number"));
                                continue;
                            }
                        }
                        // The fallback is the first id in range order, which follows the order of
                        // the template entries and the order in which the cache returns range
                        // members.
                        member = modelCacheHelper.getMember(dimNumber, null, selectIds.get(0));
                        //维度成员为空时，put null值
                        dimMemberNumberMap.put(dimNumber, member == null ? null : member.getNumber());
                        continue;
                    }
                    // No default member and no range leaves the value null, so the row shows up
                    // blank in the page grid.
                    dimMemberNumberMap.put(dimNumber, null);
                }
                reportPageMemberMap.put(reportId, dimMemberNumberMap);
                // The whole map is serialized again after each report. When the loop ends, the
                // cache holds every report that has page dimensions.
                this.getPageCache().put(ALL_TEMPLATE_PAGEMEMBER, SerializationUtils.serializeToBase64(reportPageMemberMap));
            }
        } else { //缓存单张报表中每个表格的页面维度成员
            // Builds dimension number to member number from the grid rows, including null numbers
            // for rows left blank.
            DynamicObjectCollection entryRowEntity = this.getModel().getEntryEntity(PAGEDIM_ENTITY);
            Map<String, String> updatePageDimMap = new HashMap<>();
            for (DynamicObject object : entryRowEntity) {
                updatePageDimMap.put(object.getString("pagedimension.number"), object.getString("pagedimmembernumber"));
            }
            EntryGrid entryGrid = this.getControl(REPORT_ENTITY);
            // Relies on a selected report row; initBasicInfo selects row 0 for this reason.
            int[] selectRows = entryGrid.getSelectRows();
            Map<Long, Map<String, String>> allPageDimMemberMap = getAllPageDimMemberMap();
            DynamicObject tempDyn = this.getModel().getEntryRowEntity(REPORT_ENTITY, selectRows[0]);
            //分录报表id
            long reportId = tempDyn.getLong("report");
            // Replaces that report's whole entry, so any dimension missing from the grid drops out
            // of the cache.
            allPageDimMemberMap.put(reportId, updatePageDimMap);
            this.getView().getPageCache().put(ALL_TEMPLATE_PAGEMEMBER, SerializationUtils.serializeToBase64(allPageDimMemberMap));
        }
    }

    //获取用户配置表格式维度表界面选中范围内的成员id
    private Map<String, List<Long>> getDimSelectMemberIdsMap(Long reportId, DynamicObjectCollection dyn, IModelCacheHelper modelCacheHelper) {
        Map<Long, Map<String, List<Long>>> dimSelectMemberIdsMap = new HashMap<>(16);
        String allDimSelectMemberIdsStr = this.getPageCache().get(DIM_MEMBER_SELECTRANGE_ID);
        if (StringUtils.isNotEmpty(allDimSelectMemberIdsStr)) {
            // Reuses the deserialized map, so the new entry below is added next to the reports
            // already cached.
            dimSelectMemberIdsMap = SerializationUtils.deSerializeFromBase64(allDimSelectMemberIdsStr);
            if (dimSelectMemberIdsMap.containsKey(reportId)) {
                return dimSelectMemberIdsMap.get(reportId);
            }
        }
        Map<String, List<Long>> dimMemberMap = new HashMap<>(16);
        for (DynamicObject dimMember : dyn) {
            DynamicObject pagedimension = dimMember.getDynamicObject("pagedimension");
            String dimNumber = pagedimension.getString("number");
            List<Long> ids = dimMemberMap.get(dimNumber);
            if (SysDimensionEnum.Entity.getNumber().equals(dimNumber)) {
                Map<Long, Map<String, Object>> orgInfoMap = this.getOrgInfoMap();
                Map<String, Object> map = orgInfoMap.get(reportId);
                // getOrgInfoMap always puts this key, even with a null value, so the check passes
                // for every report found in that map.
                if (map.containsKey("entity.id")) {
                    Long entityId = IDUtils.toLong(map.get("entity.id"));
                    Member member = modelCacheHelper.getMember(dimNumber, null, entityId);
                    List<Member> members = modelCacheHelper.getMember(dimNumber, null, member.getNumber(), RangeEnum.ALL.getIndex());
                    List<Long> collect = members.stream().map(x -> x.getId()).collect(Collectors.toList());
                    // When a dimension appears in several page entries, the ids accumulate. For
                    // example, entries giving [1, 2] and [3] result in [1, 2, 3].
                    if (CollectionUtils.isNotEmpty(ids)) {
                        ids.addAll(collect);
                        dimMemberMap.put(dimNumber, ids);
                        continue;
                    }
                    dimMemberMap.put(dimNumber, collect);
                }
                continue;
            }
            Member pageMember = modelCacheHelper.getMember(dimNumber, null, dimMember.getLong("pagemembid"));
            // membbound is the range index handed to the cache lookup, which returns the matching
            // members around the page member.
            List<Member> membbound = modelCacheHelper.getMember(dimNumber, null, pageMember.getNumber(), dimMember.getInt("membbound"));
            List<Long> collect = membbound.stream().map(x -> x.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(ids)) {
                ids.addAll(collect);
                dimMemberMap.put(dimNumber, ids);
                continue;
            }
            dimMemberMap.put(dimNumber, collect);
        }
        // Caching makes getDimMemberSelectIdByReportId return this same range later, when the
        // picker filter is built.
        dimSelectMemberIdsMap.put(reportId, dimMemberMap);
        this.getPageCache().put(DIM_MEMBER_SELECTRANGE_ID,
                SerializationUtils.serializeToBase64(dimSelectMemberIdsMap));
        return dimSelectMemberIdsMap.get(reportId);
    }

    /*
     * 默认维度成员
     */
    private Map<String, Long> getDefaultDimensionMemberMap() {
        Map<String, Long> defaultDimensionMemberMap = new HashMap<>(5);
        DynamicObject fyear = (DynamicObject) this.getModel().getValue("year");    //年
        DynamicObject period = (DynamicObject) this.getModel().getValue("period");    //期间
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");    //币别
        DynamicObject version = (DynamicObject) this.getModel().getValue("version");    //版本
        DynamicObject scene = (DynamicObject) this.getModel().getValue("scene");    //场景
        defaultDimensionMemberMap.put(SysDimensionEnum.Year.getNumber(), fyear.getLong("id"));
        defaultDimensionMemberMap.put(SysDimensionEnum.Period.getNumber(), period.getLong("id"));
        defaultDimensionMemberMap.put(SysDimensionEnum.Currency.getNumber(), currency.getLong("id"));
        defaultDimensionMemberMap.put(SysDimensionEnum.Version.getNumber(), version.getLong("id"));
        defaultDimensionMemberMap.put(SysDimensionEnum.Scenario.getNumber(), scene.getLong("id"));
        return defaultDimensionMemberMap;
    }

    public Map<Long, Map<String, Object>> getOrgInfoMap() {
        // Filled only on the first call; later calls return the same map without parsing the
        // parameter again.
        if (orgInfoMap.size() == 0) {
            Object template = this.getView().getFormShowParameter().getCustomParam("template");
            List<Map<String, Object>> tempList = (List<Map<String, Object>>) SerializationUtils
                    .fromJsonString((String) template, List.class);
            for (Map<String, Object> map : tempList) {
                Map<String, Object> temp = new HashMap<>(3);
                temp.put("entity.id", map.get("entity.id"));
                temp.put("entity.number", map.get("entity.number"));
                temp.put("entity.name", map.get("entity.name"));
                // Keyed by report id; a later template entry with the same report id overwrites an
                // earlier one.
                this.orgInfoMap.put(IDUtils.toLong(map.get("report.id")), temp);
            }
        }
        return this.orgInfoMap;
    }

    /*
     * 模板-页面维度分录
     */
    private Map<Long, DynamicObjectCollection> getAllTemplatePageMember() {
        Map<Long, DynamicObjectCollection> result = new HashMap<>(16);
        Object template = this.getView().getFormShowParameter().getCustomParam("template");
        List<Map<String, Object>> tempList = (List<Map<String, Object>>) SerializationUtils.fromJsonString((String) template, List.class);
        Set<Long> templateIds = new HashSet<>(16);
        for (Map<String, Object> map : tempList) {
            templateIds.add(IDUtils.toLong(map.get("template.id")));
        }
        QFilter qFilter = new QFilter("id", "in", templateIds);
        DynamicObject[] load = BusinessDataServiceHelper.load("eb_templateentity_bg", getSimpleModelSelector(), qFilter.toArray());
        if (load == null || load.length == 0) {
            return result;
        }
        for (DynamicObject dynamicObject : load) {
            result.put(dynamicObject.getLong("id"), dynamicObject.getDynamicObjectCollection("pagemembentry"));
        }
        return result;
    }

    /**
     * The field list for the template load: the id, plus sequence, member, dimension and range of
     * each page-member entry.
     */
    public String getSimpleModelSelector() {
        StringBuilder select = new StringBuilder();
        select.append("id,");
        select.append("pagemembentry.seq,");
        select.append("pagemembentry.pagemembid,");
        select.append("pagemembentry.pagedimension,");
        select.append("pagemembentry.membbound,");
        return select.toString();
    }

    /**
     * 获取默认审计追踪成员
     */
    protected DynamicObject getAuditTrialDefaultMember() {

        // Finds the member numbered EntityInput in the current model's audit trail tree, read
        // through the cache. The result may be null.
        QFBuilder qf = new QFBuilder();
        qf.add("model", "=", getModelId());
        qf.add("number", "=", "EntityInput");

        return BusinessDataServiceHelper.loadSingleFromCache("epm_audittrialmembertree", "id,number,name,dimension", qf.toArray());
    }


    /**
     * Clears both grids and creates one report row for each template map, in list order. It then
     * sets the header fields from the form parameters.
     */
    private void initBasicInfo() {
        this.getModel().deleteEntryData(REPORT_ENTITY);
        this.getModel().deleteEntryData(PAGEDIM_ENTITY);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object templateData = customParams.get("template");
        if (templateData == null) {
            // Stops the form from opening when no report list was passed.
            throw new KDBizException(ResManager.loadKDString("请选择要导出的报表。", "BgExportDataplugin_0", "epm-eb-budget"));
        }
        List<Map<String, Object>> tempList = (List<Map<String, Object>>) SerializationUtils.fromJsonString((String) templateData, List.class);
        this.getModel().batchCreateNewEntryRow(REPORT_ENTITY, tempList.size());
        int i = 0;
        for (Map<String, Object> map : tempList) {
            this.getModel().setValue("templatenumber", map.get("template.id"), i);
            this.getModel().setValue("org", map.get("entity.id"), i);
            // The post-increment moves to the next row only after all three fields of this row are
            // set.
            this.getModel().setValue("report", map.get("report.id"), i++);
        }
        // The header values are written between beginInit and endInit, rather than as plain
        // setValue calls like the row fields above.
        this.getModel().beginInit();
        this.getModel().setValue("model", customParams.get("model"));
        this.getModel().setValue("year", customParams.get("fyear"));
        this.getModel().setValue("period", customParams.get("period"));
        this.getModel().setValue("currency", customParams.get("currency"));
        this.getModel().setValue("version", customParams.get("version"));
        this.getModel().setValue("scene", customParams.get("scene"));
        this.getModel().endInit();
        this.getView().updateView(REPORT_ENTITY);
        EntryGrid entryGrid = this.getControl(REPORT_ENTITY);
        // Pre-selects the first report row so that later code reading selectRows[0] on the report
        // grid has a row.
        entryGrid.selectRows(0);
    }

    /**
     * Falls back to 0 when the model parameter is missing; callers pass the result straight to
     * cache lookups and filters.
     */
    private Long getModelId() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object modelValue = customParams.get("model");
        if (modelValue == null) {
            return 0L;
        }
        return IDUtils.toLong(modelValue);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // A row of -1 means no row, and setPageDimEntryEntity then leaves the page grid empty.
        int row = evt.getRow();
        this.setPageDimEntryEntity(row);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String opkey = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(opkey, "pagedimmember")) {
            this.openPageDimMemberF7();
        }
    }

    /**
     * Opens a single-select member picker for the dimension of the selected page row. It is
     * filtered to that report's allowed range, and the member cached for it is preselected. Both
     * grids must have a selected row.
     */
    private void openPageDimMemberF7() {
        EntryGrid entryGrid = this.getControl(PAGEDIM_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        EntryGrid reportEntryGrid = this.getControl(REPORT_ENTITY);
        int[] reportSelectRows = reportEntryGrid.getSelectRows();
        DynamicObject pageDimension = (DynamicObject) this.getModel().getValue("pagedimension", selectRows[0]);
        String dimNumber = pageDimension.getString("number");
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(REPORT_ENTITY, reportSelectRows[0]);
        //分录报表id
        long reportId = entryRowEntity.getLong("report");
        List<QFilter> filters = getCurrentDimFilters(reportId, dimNumber);
        Long modelId = getModelId();
        // Requesting ListSelectedRow results is why dealPageDimCloseCallBack casts the return data
        // to ListSelectedRowCollection.
        MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, dimNumber), ListSelectedRow.class.getName());
        f7Param.setBusModelId(0L);
        f7Param.addCustomFilter(filters);
        Map<String, String> pageDimMemberMap = getPageDimMemberMap(reportId);
        if (pageDimMemberMap != null && pageDimMemberMap.get(dimNumber) != null) {
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
            // Looks up by member number, since the cache stores numbers rather than ids.
            Member member = modelCacheHelper.getMember(dimNumber, 0L, pageDimMemberMap.get(dimNumber));
            if (member != null) {
                f7Param.setSelectIds(Collections.singleton(member.getId()));
            }
        }
        // The action id PAGEDIM_ENTITY routes the picker result to the matching case in
        // closedCallBack.
        NewF7Utils.openF7(this.getView(), f7Param, new CloseCallBack(this, PAGEDIM_ENTITY));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Null return data, as when the picker is closed without a choice, leaves both the grid
        // and the cache as they were.
        if (returnData == null) {
            return;
        }
        switch (actionId) {
            case PAGEDIM_ENTITY:
                //表格上页面维度设置完毕后反显成员
                this.dealPageDimCloseCallBack(returnData);
                // Must run after the grid update above, because it copies the grid into the cache;
                // in the other order, the old member would be cached.
                this.cachePageMemberInfo(false); //缓存单张报表每个表格的页面维度成员信息
                break;
            case "exportCloseCallBack":
                this.exportCloseCallBack(returnData);
                break;
            default:
                break;
        }
    }

    private void dealPageDimCloseCallBack(Object returnData) {
        // Only the first returned row is used; the picker is single-select.
        ListSelectedRow listSelectedRow = ((ListSelectedRowCollection) returnData).get(0);
        String dimMemberNumber = listSelectedRow.getNumber();
        String name = listSelectedRow.getName();
        EntryGrid entryGrid = this.getControl(PAGEDIM_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        this.getModel().setValue("pagedimmember", name, selectRows[0]);
        this.getModel().setValue("pagedimmembernumber", dimMemberNumber, selectRows[0]);
    }

    /**
     * Builds the picker filter from the report's cached range, as an id "in" filter. For Entity,
     * that filter is replaced with the form's org and every member below it. For example, long
     * number A!B matches A!B and A!B!C but not A!BC.
     */
    private List<QFilter> getCurrentDimFilters(Long reportId, String dimNumber) {
        List<QFilter> filters = new ArrayList<>(10);
        Map<String, List<Long>> dimSelectMemberIds = getDimMemberSelectIdByReportId(reportId);
        List<Long> selectMemberIds = dimSelectMemberIds.get(dimNumber);
        if (CollectionUtils.isNotEmpty(selectMemberIds)) {
            filters.add(new QFilter("id", "in", selectMemberIds));
        }
        if ("Entity".equals(dimNumber)) {
            filters.clear();
            // Uses the form-level "org" parameter, not the org on the report row.
            filters.add(new QFilter("longnumber", "like", this.getOrgLongNumber() + "!" + "%")
                    .or(new QFilter("longnumber", "=", this.getOrgLongNumber())));
        }
        return filters;
    }

    /**
     * Parses the JSON "org" parameter, looks up its id in the Entity dimension and returns that
     * member's long number, or null when no member is found.
     */
    private String getOrgLongNumber() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Map<String, Object> orgMap = (Map<String, Object>) SerializationUtils.fromJsonString((String) customParams.get("org"), Map.class);
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        Member member = modelCacheHelper.getMember("Entity", null, IDUtils.toLong(orgMap.get("id")));
        if (member != null) {
            return member.getLongNumber();
        }
        return null;
    }

    /**
     * Read-only counterpart of getDimSelectMemberIdsMap. Before any range is cached it returns an
     * empty map, so no id filter is added.
     */
    private Map<String, List<Long>> getDimMemberSelectIdByReportId(Long reportId) {
        Map<Long, Map<String, List<Long>>> dimSelectMemberIdsMap = new HashMap<>(16);
        String allDimSelectMemberIdsStr = this.getPageCache().get(DIM_MEMBER_SELECTRANGE_ID);
        if (StringUtils.isNotEmpty(allDimSelectMemberIdsStr)) {
            dimSelectMemberIdsMap = SerializationUtils.deSerializeFromBase64(allDimSelectMemberIdsStr);
            if (dimSelectMemberIdsMap.containsKey(reportId)) {
                return dimSelectMemberIdsMap.get(reportId);
            }
        }
        return new HashMap<>(16);
    }

    /**
     * Rebuilds the page-dimension grid from the cached member numbers for the clicked report.
     * There is one row per dimension, with row order following the map's iteration order.
     */
    private void setPageDimEntryEntity(int row) {
        this.getModel().deleteEntryData(PAGEDIM_ENTITY);
        if (row == -1) {
            return;
        }
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(REPORT_ENTITY, row);
        //分录报表id
        long reportId = entryRowEntity.getLong("report");
        Map<String, String> dimMemberNumberMap = getPageDimMemberMap(reportId);
        if (dimMemberNumberMap == null || dimMemberNumberMap.size() == 0) {
            return;
        }
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        // entryRows[i] is the i-th new row and is filled from the i-th map entry.
        int[] entryRows = this.getModel().batchCreateNewEntryRow(PAGEDIM_ENTITY, dimMemberNumberMap.size());
        int i = 0;
        for (Map.Entry<String, String> entry : dimMemberNumberMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            Dimension dimension = modelCacheHelper.getDimension(key);
            // A number that no longer resolves to a member leaves the name and number blank,
            // rather than showing a stale value.
            Member member = modelCacheHelper.getMember(key, null, value);
            this.getModel().setValue("pagedimension", dimension.getId(), entryRows[i]);
            if (member != null) {
                this.getModel().setValue("pagedimmember", member.getName(), entryRows[i]);
                this.getModel().setValue("pagedimmembernumber", member.getNumber(), entryRows[i]);
            } else {
                log.info("clear member info:{}", dimension.getNumber());
                this.getModel().setValue("pagedimmember", null, entryRows[i]);
                this.getModel().setValue("pagedimmembernumber", null, entryRows[i]);
            }
            // Year, Period, Currency and Version are locked. Scenario, though it also comes from
            // the header, stays editable.
            this.getView().setEnable(isPageDimMemberEnable(key), entryRows[i], "pagedimmember");
            i++;
        }
    }

    //期间、版本、年、币别字段不可修改
    private boolean isPageDimMemberEnable(String dimNumber) {
        // True for every dimension except the four header-driven ones listed here.
        return !(dimNumber.equals(SysDimensionEnum.Period.getNumber())
                || dimNumber.equals(SysDimensionEnum.Version.getNumber())
                || dimNumber.equals(SysDimensionEnum.Year.getNumber())
                || dimNumber.equals(SysDimensionEnum.Currency.getNumber()));
    }

    /**
     * Deserializes a new map on each call, so changes to it reach the cache only when serialized
     * back, as cachePageMemberInfo does.
     */
    private Map<Long, Map<String, String>> getAllPageDimMemberMap() {
        String allPageDimMemberMapCache = this.getView().getPageCache().get(ALL_TEMPLATE_PAGEMEMBER);
        if (allPageDimMemberMapCache != null) {
            return SerializationUtils.deSerializeFromBase64(allPageDimMemberMapCache);
        }
        return new HashMap<>();
    }

    private Map<String, String> getPageDimMemberMap(Long reportId) {
        // Null when the report has no cached entry, for example when its template has no page
        // dimensions.
        return getAllPageDimMemberMap().get(reportId);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("btn_export".equals(itemKey)) {
            // Holds the lock so the finally block can release it on every exit path.
            LimiterLock limiter = null;
            try {
                // Caps concurrent report exports. When LimiterLockException is thrown, the user is
                // notified and nothing is exported.
                limiter = LimiterLock.acquire("LIMIT_EB_REPORT_EXPORT_EPM_EB", LimiterBizEnum.EB_REPORT_EXPORT);
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                Object templateData = customParams.get("template");
                if (templateData == null) {
                    throw new KDBizException(ResManager.loadKDString("请选择要导出的报表。", "BgExportDataplugin_0", "epm-eb-budget"));
                }
                List<Map<String, Object>> tempList = (List<Map<String, Object>>) SerializationUtils.fromJsonString((String) templateData, List.class);
                DynamicObjectCollection entity = this.getModel().getEntryEntity(REPORT_ENTITY);
                List<Map<String, Object>> processList = new ArrayList<>(tempList.size()); //工作表中要导出的多行信息
                // For each grid row, takes the first template map with the same template id and
                // org id. If two maps share both ids, each such row picks the first one.
                for (DynamicObject dynamicObject : entity) {
                    //过滤entry导出的表格
                    long templateId = dynamicObject.getLong("templatenumber_id");
                    long orgId = dynamicObject.getLong("org_id");
                    for (Map<String, Object> map : tempList) {
                        // Each Long is unboxed against the primitive ids, so values are compared,
                        // not references.
                        if ((Long) map.get("template.id") == templateId && (Long) map.get("entity.id") == orgId) {
                            processList.add(map);
                            break;
                        }
                    }
                }
                Map<Long, Map<String, String>> allPageDimMemberMap = this.getAllPageDimMemberMap();
                batchExport(processList, allPageDimMemberMap);
                // The operation log is written only when batchExport returns without throwing.
                MultiLangEnumBridge opName = new MultiLangEnumBridge("数据导出", "BgExportDataplugin_3", "epm-eb-budget");
                MultiLangEnumBridge opDescription = new MultiLangEnumBridge("导出提交", "BgExportDataplugin_4", "epm-eb-budget");
                OperationLogUtil.log(this.getView().getFormShowParameter().getAppId(),
                        this.getView().getFormShowParameter().getFormId(), null, "export", opName, opDescription, null);
            } catch (LimiterLockException e) {
                this.getView().showErrorNotification(e.getMessage());
                return;
            } finally {
                // Runs on success, on a lock failure and on any exception from batchExport, which
                // then still propagates.
                LimiterLock.release(limiter);
            }
        } else if ("btn_download".equals(itemKey)) {
            openDownloadPage();
        }
    }

    /**
     * Opens a 960 by 580 modal list of export file records, limited to the current model and the
     * current user.
     */
    private void openDownloadPage() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("eb_exportfilelist");
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        openStyle.setInlineStyleCss(css);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(true);
        showParameter.setLookUp(false);
        showParameter.setCustomParam("model", this.getModelId());
        showParameter.setCustomParam("creater", UserUtils.getUserId());
        showParameter.setCustomParam("sourceFormId", this.getView().getFormShowParameter().getFormId());
        ArrayList<QFilter> filters = Lists.newArrayList(new QFilter("model", "=", this.getModelId()));
        filters.add(new QFilter("creater", "=", UserUtils.getUserId()));
        showParameter.getListFilterParameter().setQFilters(filters);
        this.getView().showForm(showParameter);
    }

    /**
     * 批量导出
     */
    private void batchExport(List<Map<String, Object>> tempList, Map<Long, Map<String, String>> allPageDimMemberMap) {
        try {
            CloseCallBack closeCallBack = new CloseCallBack(this, "exportCloseCallBack");
            bgReportExportController.exportData(tempList, allPageDimMemberMap, getView(), closeCallBack);
        } catch (Exception e) {
            String exportFileId = this.getPageCache().get("exportfileid");
            if (StringUtils.isNotEmpty(exportFileId)) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(exportFileId, "eb_exportfilelist");
                if (dynamicObject != null) {
                    dynamicObject.set("status", ExportFileStatusEnum.EXPORT_FAIL.getIndex());
                    SaveServiceHelper.update(dynamicObject);
                }
            }
            log.error(this.getClass().getName());
            log.error(e);
            if (e instanceof KDBizException) {
                // A business exception keeps only its message; any other exception is rethrown
                // with its full throwable text.
                throw new KDBizException(e.getMessage());
            } else {
                throw new KDBizException(ThrowableHelper.toString(e));
            }
        }
    }

    /**
     * Unwraps two levels of nested JSON: the "taskinfo" string holds a "data" string, which holds
     * errorMessage and exportFileId. An error message is shown as is. Otherwise, if the file
     * record has a url, the client is told to download it.
     */
    private void exportCloseCallBack(Object returnData) {
        Map<String, Object> returnMap = (Map<String, Object>) returnData;
        if (returnMap != null && returnMap.size() > 0) {
            Map<String, Object> taskInfo = SerializationUtils.fromJsonString((String) returnMap.get("taskinfo"), HashMap.class);
            if (taskInfo != null && taskInfo.size() > 0) {
                Map<String, String> data = (Map<String, String>) SerializationUtils.fromJsonString((String) taskInfo.get("data"), HashMap.class);
                if (data != null && data.size() > 0) {

                    String errorMessage = data.get("errorMessage");
                    String exportFileId = data.get("exportFileId");

                    if (StringUtils.isNotEmpty(errorMessage)) {
                        this.getView().showErrorNotification(errorMessage);
                    } else {
                        if (StringUtils.isNotEmpty(exportFileId)) {
                            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(exportFileId, "eb_exportfilelist");
                            if (dynamicObject != null && StringUtils.isNotEmpty(dynamicObject.getString("url"))) {
                                this.getView().getService(IClientViewProxy.class).addAction("download", dynamicObject.getString("url"));
                                this.getView().showSuccessNotification(ResManager.loadKDString("导出成功。", "BgmReportExportDataPlugin_10", "epm-eb-formplugin"));
                                // Counts this download on the record; for example, a downloadcount
                                // of 2 becomes 3 and is saved.
                                int download = dynamicObject.getInt("downloadcount") + 1;
                                dynamicObject.set("downloadcount", download);
                                SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
                            }
                        }
                    }
                }
            }
        }
    }
}
