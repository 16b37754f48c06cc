/*
 * Shows a single-select tree of dimension members in a popup, lets the user search it, and returns
 * the chosen row to the caller. When the form is created, the custom parameters are read into a
 * properties holder, then a member filter is built, ordinary members (plus shared members for some
 * dimensions) are queried, rows the user may not read are dropped unless a rule skips that check,
 * and the tree entry is filled. Searching stores the matching row indexes and the focused row in
 * the page cache, and the up and down buttons step through them. OK or a double-click hands the
 * current row back and closes the view.
 */
package kd.epm.eb.budget.formplugin.sharememberf7;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import org.apache.commons.lang3.StringUtils;
import kd.epm.eb.budget.formplugin.util.FormUtils;
import kd.epm.eb.budget.formplugin.util.TreeEntryEntityUtil;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.ebcommon.common.MessageConstant;
import kd.epm.eb.common.ebcommon.common.enums.PermEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.ebcommon.common.util.ObjectSerialUtil;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.ebBusiness.ebMembPerm.IgnorePermPageUtil;
import kd.epm.eb.ebBusiness.exchangeRate.ExchageRateServiceHelper;
import kd.epm.eb.ebBusiness.serviceHelper.MemberPermHelper;
import kd.epm.eb.ebSpread.common.util.StringUtil;

public class SingleShareMemberF7Plugin extends AbstractFormPlugin implements RowClickEventListener {

	/**
	 * Key of the dimension drop-down control, which is hidden when the caller passes showDimCombo.
	 */
	private static final String dimension = "dimensioncombo";
	
	protected static final String treeentryentity = "treeentryentity";
	
	/**
	 * Page cache key for the serialized list of matching row indexes from the last search, wrapped
	 * in -1 sentinels at both ends.
	 */
	private static final String ROWLIST = "rowlist";
	/**
	 * 当前focus行信息的缓存键
	 */
	private static final String FOCUS = "focus";

	@Override
	public void initialize() {
		this.addClickListeners(new String[] { "btnok", "imageup", "imagedown" });
		TreeEntryGrid treeentry = this.getControl(treeentryentity);
		treeentry.addRowClickListener(this);
		Search se = this.getControl("searchap");
		// The search text is trimmed and lowercased here; blank input clears the stored matches,
		// so the up and down buttons then report that nothing has been searched.
		se.addEnterListener(new SearchEnterListener() {   //搜索框监听

			@Override
			public void search(SearchEnterEvent event) {
				if (event.getText() == null || "".equals(event.getText())) {
					// 未输入内容时清空搜索结果并提示
					SingleShareMemberF7Plugin.this.getPageCache().put(ROWLIST, null);
					SingleShareMemberF7Plugin.this.getView().showTipNotification(MessageConstant.getMEMBER_NOINPUT());
					return;
				}
				searchMember(event.getText().toLowerCase().trim());
			}
        });
	}

	/**
	 * Carries the select field list and the combined filter from prepareBuildTree to the member
	 * query.
	 */
	private static class QueryParam {

		private String selectFields;

		private QFilter filters;
	}

	/**
	 * Holds the inputs resolved from the show parameters; busModelId stays 0 and viewId stays null
	 * unless the model is not an EB model and has a default business model.
	 */
	private static class BaseDataProperties {
		private String modelId;
		private Long dimId;
		private Long busModelId = 0L;
		private Long viewId = null;
		private String entity;
		/**
		 * Set to false when no entity is passed, so afterCreateNewData stops before building
		 * anything.
		 */
		private boolean ready = true;
		/**
		 * 是否第一次初始化弹出窗口
		 */
		private boolean init = false;

		public BaseDataProperties(boolean init) {
			this.init = init;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		BaseDataProperties properties = prepareProperties(true);
		if (!properties.ready) {
			return;
		}
		// The order matters: the custom filter is ANDed onto the filter prepareBuildTree creates,
		// so it can only run after it, and the tree must be filled before finish.
		handleControlState(properties);
		QueryParam queryParam = prepareBuildTree(properties);
		setCustomerFilter(queryParam);
		buildDimEntryTree(queryParam, properties);
		finish(properties);
	}
	
	
	private boolean isContainShare() {
		String dimNumber = getPageCache().get("dimNumber");
		
		// The dimension number is cached by prepareProperties, so this only gives a result after
		// that has run.
		if(!isHasShareDim(dimNumber)) {
			return false;
		}
		return true;
	}

	
	/**
	 * 是否包含共享维度
	 * @param dimNumber
	 * @return
	 */
	private boolean isHasShareDim(String dimNumber){
		// Treats a dimension as having shared members when its number is not a system dimension
		// number, except that Account and Entity are taken out of the system list first and so
		// also count. For example, Entity returns true, a custom dimension returns true, and any
		// other system dimension returns false.
		if(StringUtil.isEmptyString(dimNumber)) {
			return false;
		}
		List<String> numbers = Arrays.stream(SysDimensionEnum.values()).map(SysDimensionEnum::getNumber).collect(Collectors.toList());
		numbers.remove(SysDimensionEnum.Account.getNumber());
		numbers.remove(SysDimensionEnum.Entity.getNumber());
		if(numbers.contains(dimNumber)) {
			return false;
		}
		return true;
	}

	/**
	 * 追加调用方传入的自定义过滤条件
	 * @param queryParam
	 */
	@SuppressWarnings("unchecked")
	private void setCustomerFilter(QueryParam queryParam) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The caller passes a serialized QFilter; it narrows only the ordinary member query, not
		// the shared member query.
		String customFilter = (String) formShowParameter.getCustomParam("customFilter");
		if (customFilter != null) {
			QFilter qFilter = QFilter.fromSerializedString(customFilter);
			queryParam.filters = queryParam.filters.and(qFilter);
		}
	}

	/**
	 * 控制控件展示
	 *
	 * @param properties
	 */
	private void handleControlState(BaseDataProperties properties) {
		// The drop-down is only filled and possibly hidden on the first open.
		if (!properties.init) {
			return;
		}
		String modelId = properties.modelId;
		// 维度下拉
		this.setDimensionCombo(Long.valueOf(modelId));
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String showDimCombo = (String) formShowParameter.getCustomParam("showDimCombo");


		// Only whether the parameter is present is checked, not its value.
		if (showDimCombo != null) {
			this.getView().setVisible(false, new String[] { dimension });
		}
	}

	private BaseDataProperties prepareProperties(boolean init) {
		BaseDataProperties properties = new BaseDataProperties(init);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();

		String entity = (String) formShowParameter.getCustomParam("entity");
		if (entity == null) {
			properties.ready = false;
			// Nothing is built when no member entity is given; the user only gets a tip.
			this.getView().showTipNotification(ResManager.loadKDString("未指定维度实体", "SingleShareMemberF7Plugin_0", "epm-eb-budget" ));
			return properties;
		}
		properties.entity = entity;

		String modelId = formShowParameter.getCustomParam("modelId").toString();
		properties.modelId = modelId;
		properties.dimId = (Long) formShowParameter.getCustomParam("dimId");

		// The dimension number loaded here is used to pick the business model view and is cached
		// for isContainShare.
		DynamicObject dimension = QueryServiceHelper.queryOne("epm_dimension", "id,number",
				new QFilter[]{new QFilter("id", "=", properties.dimId)});
		if (dimension == null) {
			throw new KDBizException(ResManager.loadKDString("维度不存在", "SingleShareMemberF7Plugin_1", "epm-eb-budget"));
		}

		if (properties.modelId != null) {
			long modelIdValue = IDUtils.toLong(properties.modelId);
			// 是否EB模型?
			DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelIdValue, "epm_model");
			// For models that are not EB models, the default business model and the view for this
			// dimension's number are resolved for the later read permission lookup; EB models keep
			// the defaults.
			if (!Model.of(model).isModelByEB()) {
				DynamicObject defaultBusModel = BusinessModelServiceHelper.getInstance().getDefaultBusModel(modelIdValue, null);
				if (defaultBusModel != null) {
					properties.busModelId = defaultBusModel.getLong("id");
					Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(properties.busModelId);
					properties.viewId = viewIds != null ? viewIds.get(dimension.getString("number")) : null;
				}
			}
		}

		getPageCache().put("dimNumber", dimension.getString("number"));
		return properties;
	}

	private QueryParam prepareBuildTree(BaseDataProperties properties) {
		QueryParam queryParam = new QueryParam();
		Long dimId = properties.dimId;
		// Every query is limited to the model and, when given, the dimension.
		QFilter dimFilter = new QFilter("model", "=", this.getModelId());
		if (dimId != null) {
			dimFilter.and("dimension", "=", dimId);
		}
		String entity = properties.entity;
		if ("epm_accountmembertree".equals(entity)) {
			// Members with account type 8 are left out of the account tree.
			dimFilter.and("accounttype", "!=", "8");
		}

		/**追加汇率相关的过滤条件*/
		ExchageRateServiceHelper.delExchangeRatePlanFilter(dimFilter,entity);

		if ("epm_audittrialmembertree".equals(entity)) {
			dimFilter.and("number", "not in", Arrays.asList("ADJE", "CWP", "ManualJournal", "AutoJournal"));
		}
		// Defaults to false, so the LastYear/CurrentYear and LastPeriod/CurrentPeriod members are
		// hidden unless the caller explicitly asks for them.
		boolean isDisplayAllFyOrPeriodMemb = false;
		//获取年、期间等维度 F7弹窗展示全部选项配置
		if(this.getView().getFormShowParameter().getCustomParam("isDisplayAllFyOrPeriodMemb") != null) {
			isDisplayAllFyOrPeriodMemb = (boolean)this.getView().getFormShowParameter().getCustomParam("isDisplayAllFyOrPeriodMemb");
		}
		if (!isDisplayAllFyOrPeriodMemb) {
			//年、期间不展示组件会计年、期间
			if ("epm_yearmembertree".equals(entity)) {
				dimFilter.and("number", "!=", "LastYear").and("number", "!=", "CurrentYear");
			} else if ("epm_periodmembertree".equals(entity)) {
				dimFilter.and("number", "!=", "LastPeriod").and("number", "!=", "CurrentPeriod");
			}
		}
		/**
		 * 币种维度不展示PC成员
		 */
		if ("epm_currencymembertree".equals(entity)) {
			dimFilter.and("number", "!=", "PC");
		}

		// Showing every year or period member also drops dimension and longnumber from the select
		// list.
		String selectFields = "id,number,name,parent,level,isleaf,dimension,dseq,longnumber,storagetype";
		if (isDisplayAllFyOrPeriodMemb) {
			selectFields = "id,number,name,parent,level,isleaf,dseq,storagetype";
		}
		if ("epm_entitymembertree".equals(entity)) {
			// Only the entity tree also reads the offset entry flag.
			selectFields += ",isoffsetentry";
		}
		queryParam.selectFields = selectFields;
		queryParam.filters = dimFilter;
		return queryParam;
	}

	private void buildDimEntryTree(QueryParam queryParam,
			BaseDataProperties properties) {
		DynamicObjectCollection memberColls = queryDimDoc(queryParam, properties);
		// 填充数据及处理实体级数据权限
		fillEntryData(memberColls, properties);
	}

	private DynamicObjectCollection queryDimDoc(QueryParam queryParam, BaseDataProperties properties) {

		String entity = properties.entity;
		// memberid 维度成员ID id为主键ID
		String selectFields = queryParam.selectFields + ",id as memberid,'0' as sharememberid";
		@SuppressWarnings("unchecked")
		DynamicObjectCollection memberColls = QueryServiceHelper.query(this.getClass().getName(), 
				entity, 
				selectFields, queryParam.filters.toArray(),
				"level desc"); 			// 查询树形结构数据

		// Shared members are queried with only the model and dimension filter, so the
		// entity-specific exclusions and the custom filter do not apply to them. Their own id
		// becomes sharememberid, and memberid points to the member they share.
		if(isContainShare()) {
        	Long dimId = properties.dimId;
    		QFilter dimFilter = new QFilter("model", "=", this.getModelId());
    		if (dimId != null) {
    			dimFilter.and("dimension", "=", dimId);
    		}    		
    		String shareSelectFields = "id,number,name,parent,level,isleaf,dimension,dseq,longnumber,storagetype,memberid,id as sharememberid";
    		@SuppressWarnings("unchecked")
    		DynamicObjectCollection shareMembers = QueryServiceHelper.query(
    				this.getClass().getName(), "eb_dimsharemember",
    				shareSelectFields, new QFilter[] { dimFilter },
    				"level desc"); 			// 查询共享成员数据
    		// 合并共享成员
    		memberColls.addAll(shareMembers);

		}
		return memberColls;
	}

	private void fillEntryData(DynamicObjectCollection memberColls, BaseDataProperties properties) {
		addEntryData(memberColls, properties);
		handleEntryState(properties);
	}

	@SuppressWarnings("unchecked")
	private void addEntryData(DynamicObjectCollection memberColls, BaseDataProperties properties) {

		// On an empty result the existing rows are kept and the view is not refreshed.
		if (memberColls != null && memberColls.size() > 0) {

			// 清空分录数据
			this.getModel().deleteEntryData(treeentryentity);

			// 获取模型
			String modelId = properties.modelId;
			// 获取维度
			Long dimId = properties.dimId;
			boolean noRoot = false;

			// 所有字段
			List<String> propertyList = Lists.newArrayList("number", "name", "memberid", "isleaf", "storagetype", "storagetypeid", "sharememberid");
			// Both lists have seven entries in the same order; where the first names
			// storagetypeid, this one names storagetype again.
			List<String> dynamicObjectPropertyList = Lists.newArrayList("number", "name", "memberid", "isleaf", "storagetype", "storagetype", "sharememberid");
			// Users whose model list from MemberPermHelper contains this model skip the read
			// permission filtering, and the result is kept in the cache under isroot.
			boolean modelManage = MemberPermHelper.getLimitedModelListByUser().contains(Long.valueOf(modelId));
			this.getPageCache().put("isroot", String.valueOf(modelManage));
			// When no unCheckPerm is passed, every member is shown; only when it is passed and the
			// user is not in the model's list does dealEbEntity remove members.
			if(isUnCheckPerm()) {
				TreeEntryEntityUtil.fillTreeEntryEntityUserSeq(this.getModel(), memberColls, propertyList, dynamicObjectPropertyList,noRoot); //不需要实体级权限时
			} else if (modelManage) {
				TreeEntryEntityUtil.fillTreeEntryEntityUserSeq(this.getModel(), memberColls, propertyList, dynamicObjectPropertyList,noRoot); //如果是管理员，就不需要实体级权限
			} else {
				dealEbEntity(memberColls, properties, propertyList, dynamicObjectPropertyList);
			}
			this.getView().updateView(treeentryentity);
		}
	}

	/**
	 * 
	 * 是否跳过实体级权限过滤（未传入unCheckPerm参数时跳过）
	 * 
	 * @return
	 */
	private boolean isUnCheckPerm() {

		
		// Returns true when the parameter is missing or empty, so any non-empty value turns the
		// permission filter on.
		String unCheckPerm = (String) getView().getFormShowParameter().getCustomParam("unCheckPerm");
		if(!StringUtils.isEmpty(unCheckPerm) ) {
			return false;
		}
		return true;
	}

	/**
	 * 控制处于grid展开还是缩小
	 *
	 * @param properties
	 */
	private void handleEntryState(BaseDataProperties properties) {

		String entity = properties.entity;

		TreeEntryGrid treeEntryGrid = this.getView().getControl(treeentryentity);
		// The grid starts expanded, and only the entity, account and change type trees are then
		// collapsed on the client.
		treeEntryGrid.setCollapse(Boolean.FALSE);

		if (entity.equals("epm_entitymembertree") || entity.equals("epm_accountmembertree") || entity.equals("epm_changetypemembertree")) {

			// 全部收起
			int count = this.getModel().getEntryRowCount(treeentryentity);
			// With one row there is nothing under the root to collapse.
			if (count > 1) {

				int[] nextRows = this.getModel().getEntryNextRows(treeentryentity, 1, true);

				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(treeentryentity,
						"collapseAllNode", nextRows);
			}
		}
	}

	/**
	 * 记录是否从Excel打开到页面缓存
	 * @param properties
	 */
	private void finish(BaseDataProperties properties){
		if (!properties.init) {
			return;
		}
		// Only the parameter's presence matters later, through isFromExcel.
		Object isFromExcelParam = this.getView().getFormShowParameter().getCustomParam("isFromExcel");
		if (isFromExcelParam != null) {
			this.getPageCache().put("isFromExcel", isFromExcelParam.toString());
		}
	}

	/**
	 * 处理成员读权限：去掉无权限的成员，无权限的根节点保留并记录到权限缓存
	 *
	 * @param objs
	 */
	@SuppressWarnings("unchecked")
	private void dealEbEntity(DynamicObjectCollection objs, BaseDataProperties properties,
			List<String> propertyList, List<String> dynamicPropertyList) {

		// 主模型 即 eb的model表的id
		Long modelId = getModelId();

		// The root member is recognised by having the same number as its dimension.
		DynamicObject dim = QueryServiceHelper.queryOne("epm_dimension", "number", new QFilter[] {new QFilter("id", "=", properties.dimId)});
		String dimNum = dim.getString("number");
		Set<Long> noPermMembIds = null;
	// When the parent form is on the ignore list, the set stays null, nothing is removed, and an
	// empty permission map is still cached.
	if(!IgnorePermPageUtil.checkIgnore(getView().getFormShowParameter().getParentFormId())) {
             noPermMembIds = DimMembPermHelper.getReadPermMembIds(dimNum, modelId, properties.busModelId, properties.viewId, false);
		}
		// 无权限的根节点ID
		Long rootId = null;
		if (noPermMembIds != null) {

			Iterator<DynamicObject> iterator = objs.iterator();
			while (iterator.hasNext()) {

				DynamicObject memb = iterator.next();
				// 如果没有权限
				if (noPermMembIds.contains(memb.getLong("memberid"))) {

					// A root without read permission stays in the tree so the rest of the tree
					// still has a top node, and it is marked NOPERM in the cached permission map.
					// If more than one row matches, the last one wins.
					if (memb.getString("number").equals(dimNum)) {
						// 根节点
						rootId = memb.getLong("id");
					} else {
						//如果是子节点直接去掉
						iterator.remove();
					}
				}
			}
		}

		Map<Long, Integer> permMap = new HashMap<>();

		if (rootId != null) {
			permMap.put(rootId, PermEnum.NOPERM.getValue());
		}

		this.getPageCache().put("permission", ObjectSerialUtil.toByteSerialized(permMap));

		TreeEntryEntityUtil.fillTreeEntryEntityUserSeq(this.getModel(), objs, propertyList, dynamicPropertyList,false);
	}

	/*
	 * @Description 设置维度下拉框
	 */
	private void setDimensionCombo(Long modelId) {
		ComboEdit dimensioncombo = this.getView().getControl("dimensioncombo");
		List<String[]> dimensionlist = getDimensionComData(modelId);
		FormUtils.customDynamicEnum(dimensionlist, dimensioncombo);
		// f7Value must be passed as an integer; it chooses the drop-down entry shown at first.
		int f7Value = (int) this.getView().getFormShowParameter().getCustomParam("f7Value");
		this.getModel().setValue("dimensioncombo", f7Value);
	}



	/*
	 * @Description 获取维度下拉框值
	 */
	private List<String[]> getDimensionComData(Long modelId) {
		String algoKey = this.getClass().getName();
		String selectFields = "name,dseq,membermodel,membertable";
		QFilter modelFilter = new QFilter("model", "=", modelId);
		QFilter[] filters = { modelFilter };
		// Each dimension of the model becomes a row of name, dseq, member model and member table,
		// ordered by dseq.
		DynamicObjectCollection colls = QueryServiceHelper.query(algoKey, "epm_dimension",
				selectFields, filters, "dseq");

		List<String[]> listDimension = new ArrayList<String[]>();
		String[] dimensionRow;
		if (colls != null && colls.size() > 0) {
			for (DynamicObject dimObj : colls) {
				dimensionRow = new String[4];
				dimensionRow[0] = dimObj.getString("name");
				dimensionRow[1] = dimObj.getString("dseq");
				dimensionRow[2] = dimObj.getString("membermodel");
				dimensionRow[3] = dimObj.getString("membertable");
				listDimension.add(dimensionRow);
			}

		}

		return listDimension;
	}

	protected void exitAndReturn(IDataModel iDataModel) {
		// Returns the row with the current focus, which search and the up and down buttons also
		// set.
		int row = iDataModel.getEntryCurrentRowIndex(treeentryentity);
		DynamicObject selectedRow = iDataModel.getEntryRowEntity(treeentryentity, row);
		// With no current row the view closes without returning data.
		if (selectedRow == null) {
			this.getView().close();
			return;
		}
		this.getView().setReturnData(selectedRow);
		// Excel callers also get a map of id, memberid, pid, name and number as strings through
		// the client return data.
		if (isFromExcel()) {
			HashMap<String, String> map = new HashMap<>();
			map.put("id", String.valueOf(selectedRow.get("id")));
			map.put("memberid", String.valueOf(selectedRow.get("memberid")));
			map.put("pid", String.valueOf(selectedRow.get("pid")));
			map.put("name", String.valueOf(selectedRow.get("name")));
			map.put("number", String.valueOf(selectedRow.get("number")));
			this.getView().setClientReturnData(map);
		}
		this.getView().returnDataToParent(selectedRow);
		this.getView().close();
	}

	private boolean isFromExcel() {

		Object isFromExcel = this.getPageCache().get("isFromExcel");
		if (isFromExcel == null) {
			return false;
		}
		return true;
	}

	@Override
	public void click(EventObject evt) {

		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (key.equals("btnok")) {
			exitAndReturn(this.getModel());

		}
		if ("imageup".equals(key) || "imagedown".equals(key)) {

			// The up and down buttons only work after a search that found something.
			String serial = this.getPageCache().get(ROWLIST);
			if (StringUtils.isEmpty(serial)) {

				this.getView().showTipNotification(ResManager.loadKDString("请先搜索需要的内容。", "SingleShareMemberF7Plugin_2", "epm-eb-budget"));
				return;
			}
			List<Integer> list = (List<Integer>) ObjectSerialUtil.deSerializedBytes(serial);
			if (list == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先搜索需要的内容。", "SingleShareMemberF7Plugin_2", "epm-eb-budget"));
				return;
			}
			serial = this.getPageCache().get(FOCUS);
			// The focus row is stored by searchMember, so it is present whenever a match list is.
			int focusrow = (int)ObjectSerialUtil.deSerializedBytes(serial);
			if ("imageup".equals(key)) {
				// The -1 sentinels at both ends of the list mark the edges. For example, with
				// matches at rows 3 and 7 the list is [-1, 3, 7, -1]; up from 3 reads index 0 and
				// gets -1, and down from 7 reads index 3 and gets -1, so the focus stays put and a
				// tip is shown.
				focusrow = list.get(list.indexOf(focusrow) - 1);
				if (focusrow == -1) {
					this.getView().showTipNotification(ResManager.loadKDString("当前选中的是第一条内容。", "SingleShareMemberF7Plugin_3", "epm-eb-budget"));
					return;
				}
			} else if ("imagedown".equals(key)) {
				focusrow = list.get(list.indexOf(focusrow) + 1);
				if (focusrow == -1) {
					this.getView().showTipNotification(ResManager.loadKDString("当前选中的是最后一条内容。", "SingleShareMemberF7Plugin_4", "epm-eb-budget"));
					return;
				}
			}
			// The new focus is stored before the tree is expanded to the row and the row is
			// selected.
			this.getPageCache().put(FOCUS, ObjectSerialUtil.toByteSerialized(focusrow));
			int[] expandIds = TreeEntryEntityUtil.focus(getModel(), focusrow);
			TreeEntryGrid treeEntry = this.getControl(treeentryentity);
			treeEntry.expandOne(expandIds);
			treeEntry.selectRows(focusrow);
		}

	}

	@Override
	public void entryRowDoubleClick(RowClickEvent evt) {
		RowClickEventListener.super.entryRowDoubleClick(evt);
		exitAndReturn(this.getModel());

	}
	
	private void searchMember(String text) {
		List<Integer> list = new ArrayList<>();
		list.add(-1);
		DynamicObjectCollection entryRows = this.getModel().getEntryEntity(treeentryentity);
		int i = 0;
		for (DynamicObject o : entryRows) {
			// Name and number are joined and compared in lower case, so a match in either field
			// counts.
			if ((o.getString("name") + o.getString("number")).toLowerCase().contains(text.toLowerCase())) {
				list.add(i);
			}
			i++;
		}
		list.add(-1);
		TreeEntryGrid treeEntry = this.getControl(treeentryentity);
		// More than the two sentinels means at least one match; the first match gets the focus
		// after the tree is collapsed from row 0 and expanded along its path.
		if (list.size() > 2) {
			this.getPageCache().put(ROWLIST, ObjectSerialUtil.toByteSerialized(list));
			int focusrow = list.get(1);
			this.getPageCache().put(FOCUS, ObjectSerialUtil.toByteSerialized(focusrow));
			int[] expandIds = TreeEntryEntityUtil.focus(getModel(), focusrow);
			treeEntry.collapse(0);
			treeEntry.expandOne(expandIds);
			treeEntry.selectRows(focusrow);
			return;
		}
		// When nothing matches, the earlier match list and focus stay in the cache unchanged.
		this.getView().showTipNotification(ResManager.loadKDString("暂无相关数据。", "SingleShareMemberF7Plugin_5", "epm-eb-budget"));
	}
	
	private long getModelId() {

		// An empty modelId gives 0; otherwise the value must parse as a long.
		String modelId = this.getView().getFormShowParameter().getCustomParam("modelId").toString();
		if (StringUtils.isEmpty(modelId)) {
			return 0L;
		}
		return Long.parseLong(modelId);
	}

}
