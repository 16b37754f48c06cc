/*
 * Runs as a background task that exports a batch of budget reports into one Excel workbook and
 * sends it to the client for download. execute reads the report rows, page-member map and page id
 * from the parameters and binds the session view and a page cache to the task. It then calls
 * beforeExecute, doExecute and afterExecute in that order. beforeExecute saves an export-file
 * record and keeps its id in the page cache; updatePercent, downloadWorkBook and handleError find
 * the record through that id. Progress, any error text and the record id go back through the task
 * feedback methods.
 */
package kd.epm.eb.budget.formplugin.report.export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.budget.formplugin.report.postman.AbstractReportPostman;
import kd.epm.eb.budget.formplugin.report.postman.ITabSort;
import kd.epm.eb.budget.formplugin.report.postman.ReportPostmanFactory;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.status.ExportFileStatusEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.ebSpread.util.SpreadUtils;
import kd.epm.eb.spread.control.BGPOISpreadContainer;
import kd.epm.eb.spread.report.excel.util.FileUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.Nullable;

public class BGExportDataTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(BGExportDataTask.class);

    /**
     * Bound in execute; updatePercent and downloadWorkBook read the record id through it, so
     * calling them before execute throws a NullPointerException.
     */
    private IFormView formView;

    private IPageCache pageCache;

    public static final String EXPORTFILE_ID = "exportfileid";

    @Override
    public MessageHandler getMessageHandle(){
        return null;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public void setPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {

        log.info("bgexport start");

        // With no parameters the task returns without creating a record or sending progress.
        if(paramMap == null){
            return;
        }

        List<Map<String, Object>> tempList = (List<Map<String, Object>>) paramMap.get("tempList");
        Map<String, Map<String, String>> allPageDimMemberMap = (Map<String, Map<String, String>>) paramMap.get("pageMember");
        String pageId = (String) paramMap.get("pageId");

        IFormView view = SessionManager.getCurrent().getView(pageId);
        IPageCache pageCache = new PageCache(pageId);
        view.addService(IPageCache.class, pageCache);

        this.setFormView(view);
        this.setPageCache(pageCache);

        String fileName = ResManager.loadKDString("文件导出", "BgExportDataplugin_2", "epm-eb-budget");

        String errorMessage = null;
        String exportFileId = null;
        try {
            // Order matters: the record is created first, its id is read back from the page cache,
            // and only then is progress set to 0. If beforeExecute throws, exportFileId stays null
            // and handleError skips the database write.
            this.beforeExecute(tempList,fileName);

            exportFileId = formView.getPageCache().get(EXPORTFILE_ID);

            updatePercent(0,null,null);

            doExecute(tempList,allPageDimMemberMap, view,fileName);
        }catch(Exception e){
            log.error(e);
            String message =e.getMessage();
            // A heap-space message is swapped for the localized out-of-memory text before it is
            // stored; the notification still shows the raw message.
            if(StringUtils.isNotEmpty(message) && message.contains("Java heap space")) {
                message = ResManager.loadKDString("操作失败：内存溢出，请检查配置",
                        "BGExportDataTask_2",
                        "epm-eb-budget");
            }
            errorMessage = handleError(exportFileId, message);
            this.formView.showErrorNotification(e.getMessage());
        } catch (OutOfMemoryError error) {
            log.error(error);
            errorMessage = handleError(exportFileId,
                    ResManager.loadKDString("操作失败：内存溢出，请检查配置", "BGExportDataTask_2", "epm-eb-budget"));
        }

        // Reached on success and on both caught failures, so the caller always gets progress 100
        // with errorMessage either null or filled.
        afterExecute(errorMessage, exportFileId);

    }

    protected void afterExecute(String errorMessage, String exportFileId) {
        Map<String,Object> returnDataMap = new HashMap<>(16);
        returnDataMap.put("errorMessage", errorMessage);
        returnDataMap.put("exportFileId", exportFileId);
        this.feedbackCustomdata(returnDataMap);
        this.updatePercent(100,ResManager.loadKDString("执行完成", "BGExportDataTask_1", "epm-eb-budget"),null);
    }

    @Nullable
    private String handleError(String exportFileId, String message) {
        // Keeps at most 2000 characters of the message, so a 2500-character message is cut to
        // 2000. With no id, or when the record no longer loads, nothing is written; the message is
        // returned either way.
        if (StringUtils.isNotEmpty(exportFileId)) {
            // 获取当前单据
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(exportFileId, "eb_exportfilelist");
            if (dynamicObject != null) {
                dynamicObject.set("status", ExportFileStatusEnum.EXPORT_FAIL.getIndex());
                if (StringUtils.isNotEmpty(message)) {
                    dynamicObject.set("errormsg", message.length() > 2000 ? message.substring(0, 2000) : message);
                }
                SaveServiceHelper.update(dynamicObject);
            }
        }
        return message;
    }

    /**
     * 更新导出进度
     * @param progress
     * @param message
     * @param customData
     */
    public void updatePercent(int progress,String message, Map<String,Object> customData){
        if (StringUtils.isNotEmpty(message)) {
            feedbackProgress(progress, message, customData);
        } else {
            feedbackProgress(progress);
        }

        String exportFileId = formView.getPageCache().get(EXPORTFILE_ID);
        if (StringUtils.isNotEmpty(exportFileId)) {
            // Writes progress as text with a percent sign, e.g. 37 becomes "37%", together with
            // the current time.
            DB.update(BgBaseConstant.epm, "update t_eb_exportfilelist set fmodifydate = ?,fprogress = ? where fid = ?",
                    new Object[]{TimeServiceHelper.now(), progress + "%", IDUtils.toLong(exportFileId)});
        }
    }

    private void beforeExecute(List<Map<String, Object>> tempList, String fileName) {
        // 初始化导出进度 插入一条进度的数据
        DynamicObject dy;
        // With a null or empty row list no record is created, so later updates have no id to use.
        // The model is taken from the first row only.
        if(CollectionUtils.isNotEmpty(tempList)){
            Map<String, Object> tempMap = tempList.get(0);
            dy = BusinessDataServiceHelper.newDynamicObject("eb_exportfilelist");
            dy.set("model",tempMap.get("model.id"));
            dy.set("fileName",fileName);
            dy.set("creater", UserUtils.getUserId());
            dy.set("createdate",TimeServiceHelper.now());
            dy.set("downloadcount",0);
            dy.set("status",ExportFileStatusEnum.EXPORT_ING.getIndex());
            dy.set("filetype", '0');
            dy.set("modifier", UserUtils.getUserId());
            dy.set("modifydate", TimeServiceHelper.now());
            Object[] save = SaveServiceHelper.save(new DynamicObject[]{dy});
            // 记录任务id
            formView.getPageCache().put(EXPORTFILE_ID, ((DynamicObject)save[0]).getString("id"));
        }
    }

    private void doExecute(List<Map<String,Object>> tempList,Map<String, Map<String, String>> allPageDimMemberMap,
                           IFormView view,String fileName) {

        BGPOISpreadContainer poiSpreadContainer = new BGPOISpreadContainer(fileName);
        List<String> sheetNames = new ArrayList<>(16);
        SpreadUtils.SetLicenseKey(true);
        int pluginIndex = 0;
        SXSSFWorkbook baseWorkBook = null;
        Workbook workbook = null;
        Map<Integer, Short> styleMap = new HashMap<>(16);

        POICslReportProcessPlugin poiCslReportProcessPlugin = null;

        EpmThreadLocalUtils.setBudgetExportFlag();

        int index = 0;
        for (Map<String,Object> map : tempList) {
            // Names must be unique in the workbook and fit POI's sheet-name limit of 31
            // characters.
            String sheetName = map.get("entity.name") + "_" + map.get("template.name");

            //去除特殊字符
            sheetName = FileUtil.filterSpecialCharacter(sheetName,"-");

            String newSheetName;
            // A repeated name is cut so that name plus index still fits. For example, a
            // 35-character repeat at index 12 keeps 29 characters and becomes 29 + "12" = 31. A
            // short repeat just gets the index appended.
            if (sheetNames.contains(sheetName)) {
                newSheetName = sheetName.length() > Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - (index + "").length() ?
                        sheetName.substring(0, Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - (index + "").length()) + index : sheetName + index;
            }else{
                if(sheetName.length() > Workbook.MAX_SENSITIVE_SHEET_NAME_LEN){
                    newSheetName = sheetName.substring(0, Workbook.MAX_SENSITIVE_SHEET_NAME_LEN);
                }else{
                    newSheetName = sheetName;
                }
            }
            // Truncation can itself cause a clash: two different 40-character names that share
            // their first 31 characters truncate to the same text, so the second one gets the
            // index appended here.
            if(sheetNames.contains(newSheetName)) {
                newSheetName = newSheetName.length() > Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - (index + "").length() ?
                        newSheetName.substring(0, Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - (index + "").length()) + index : newSheetName + index;
            }

            sheetNames.add(newSheetName);
            index ++;

            // Each row gets its own postman holding one pair. The first id is the template when
            // sorting by entity and the entity otherwise; the second is always the report id.
            AbstractReportPostman postman = ReportPostmanFactory.getReportPostmanByMap(ITabSort.SortEnum.SORT_ENT,map);

            if (postman.isSortByEntity()) {
                postman.addPair(map.get("template.id"), map.get("report.id"));
            } else {
                postman.addPair(map.get("entity.id"), map.get("report.id"));
            }

            postman.addReportListId(IDUtils.toLong(map.get("id")));

            // Looked up by the report id as a string; a report missing from the map passes null to
            // the plugin.
            Map<String,String> pageMemberMap = allPageDimMemberMap.get(map.get("report.id") + "");

            poiSpreadContainer.setCurrentSheet(newSheetName);
            poiCslReportProcessPlugin = new POICslReportProcessPlugin(poiSpreadContainer, postman,pageMemberMap);
            poiCslReportProcessPlugin.setView(view);
            poiCslReportProcessPlugin.getPageCache().remove("f7MapFields");
            poiCslReportProcessPlugin.initialize();
            poiCslReportProcessPlugin.afterCreateNewData(null);
            workbook = poiSpreadContainer.getWorkbook();
            workbook.setSheetName(0, newSheetName);
            // The first rendered workbook becomes the streaming base with POI's default row
            // window. Every later one is merged into it, and styleMap is shared across all merges.
            if(pluginIndex == 0) {
                baseWorkBook = new SXSSFWorkbook((XSSFWorkbook) workbook, SXSSFWorkbook.DEFAULT_WINDOW_SIZE);
            }
            else {
                POISheetMergeHelper.mergeWorkBook(baseWorkBook, workbook,styleMap);
                workbook = null;
            }
            poiCslReportProcessPlugin.destory();
            pluginIndex++;
            // Percent of rows done, e.g. 3 of 8 rows gives 3 / 0.08 = 37.5, truncated to 37.
            this.updatePercent((int) (pluginIndex / (tempList.size() * 0.01)),null,null);
        }
        // With no rows baseWorkBook stays null and nothing is written.
        this.downloadWorkBook(baseWorkBook, fileName);
    }

    public void downloadWorkBook(Workbook workbook,String fileName) {
        // A null workbook returns at once, leaving the record status unchanged.
        if(workbook == null) {
            return;
        }
        try {
           String url = ImportAndExportUtil.writeFile(workbook, fileName,43200);
            // The temp-file check is registered only when the page cache holds a report type. The
            // task type maps to eb_executetask and any other value to bgm_rptpreparation.
            String processType = formView.getPageCache().get("current_rpt_type");
            if(StringUtils.isNotEmpty(processType)) {
                ImportAndExportUtil.addTempFileCheck(url, ProcessTypeEnum.TASK.getNumber().equals(processType) ? "eb_executetask" : "bgm_rptpreparation", ApplicationTypeEnum.BGM.getAppnum(), 10000);
            }
            // <下载>
            formView.getService(IClientViewProxy.class).addAction("download", url);
            // 导出状态修改
            String exportFileId = formView.getPageCache().get(EXPORTFILE_ID);
            updateExportFileStatus(exportFileId, url, ExportFileStatusEnum.EXPORT_END.getIndex());
        } catch (IOException ex) {
            // 导出失败
            String exportFileId = formView.getPageCache().get(EXPORTFILE_ID);
            updateExportFileStatus(exportFileId, null, ExportFileStatusEnum.EXPORT_FAIL.getIndex());
            // The record is set to failed first, then the error is rethrown as KDException, which
            // execute catches and passes to handleError.
            throw new KDException(ex.getMessage());
        } finally {
            try {
                // Runs on both paths; a failure to close is only logged.
                workbook.close();
            } catch (IOException ex) {
                log.error(ex);
            }
        }
    }

    /**
     * Overwrites the url only when a non-blank one is given; an empty id or a record that does not
     * load writes nothing.
     */
    private void updateExportFileStatus(String exportFileId, String url, String status) {
        // 获取当前单据
        if (StringUtils.isNotEmpty(exportFileId)) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(exportFileId, "eb_exportfilelist");
            if (dynamicObject != null) {
                if (StringUtils.isNotBlank(url)) {
                    dynamicObject.set("url", url);
                }
                dynamicObject.set("status", status);
                SaveServiceHelper.update(dynamicObject);
            }
        }
    }

}
