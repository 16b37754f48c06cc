// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** An open form with its page id, data model, controls and
 * plug-in, or, for a ListShowParameter, a list of its entity's rows. It records the notifications
 * and client actions it is given; a KDBizException from a plug-in event becomes an error message. */
public class FormView implements IFormView, IClientViewProxy {
    private static final Log log = LogFactory.getLog(FormView.class);
    private final String pageId = UUID.randomUUID().toString();
    private final FormShowParameter showParameter;
    private final FormView parent;
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Boolean> states = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Object[]> actions = new ArrayList<>();
    private final List<FormView> shownViews = new ArrayList<>();
    private DynamicObject[] listRows;
    private Object returnData;
    private Object clientReturnData;

    private FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.model = new DataModel(showParameter.getFormId());
        services.put(IClientViewProxy.class, this);
        SessionManager.getCurrent().put(this);
    }

    /** Opens a form the way the host does, running its plug-in. */
    public static FormView open(FormShowParameter showParameter) {
        return open(showParameter, null);
    }

    private static FormView open(FormShowParameter showParameter, FormView parent) {
        FormView view = new FormView(showParameter, parent);
        if (showParameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) showParameter;
            view.listRows = BusinessDataServiceHelper.load(list.getBillFormId(), null,
                    list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
            return view;
        }
        String pluginClass = EntityMetadataCache.getPlugin(showParameter.getFormId());
        if (pluginClass != null) {
            AbstractFormPlugin plugin;
            try {
                plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            plugin.setView(view);
            handle(view, () -> {
                plugin.initialize();
                plugin.registerListener(new EventObject(view));
                plugin.afterCreateNewData(new EventObject(view));
            });
        }
        return view;
    }

    /** Runs a plug-in event; a business error is shown as an error message. */
    public static void handle(IFormView view, Runnable event) {
        try {
            event.run();
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
        }
    }

    /** Hands return data to the plug-in that waits for it. */
    public static void callBack(CloseCallBack callBack, Object returnData) {
        AbstractFormPlugin plugin = callBack.getPlugin();
        handle(plugin.getView(), () -> plugin.closedCallBack(new ClosedCallBackEvent(plugin.getView(), callBack.getActionId(), returnData)));
    }

    public String getPageId() {
        return pageId;
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return new PageCache(pageId);
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            switch (EntityMetadataCache.getControlType(showParameter.getFormId(), k)) {
                case "EntryGrid":
                    return new EntryGrid(k, this);
                case "TreeEntryGrid":
                    return new TreeEntryGrid(k, this);
                case "Search":
                    return new Search(k, this);
                case "ComboEdit":
                    return new ComboEdit(k, this);
                default:
                    return new Control(k, this);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * In this stub a notification is only logged and kept for getNotifications, whereas the
     * platform shows it to the user on the client.
     */
    private void notify(String kind, String message) {
        log.info("{} {}: {}", showParameter.getFormId(), kind, message);
        notifications.add(kind + ": " + message);
    }

    public void showTipNotification(String message) {
        notify("tip", message);
    }

    public void showErrorNotification(String message) {
        notify("error", message);
    }

    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public void addAction(String action, Object param) {
        log.info("{} action {}: {}", showParameter.getFormId(), action, param);
        actions.add(new Object[]{action, param});
    }

    public void invokeControlMethod(String key, String method, Object... args) {
        actions.add(new Object[]{key + "." + method, args});
    }

    /** The client actions so far, each {action, param}. */
    public List<Object[]> getActions() {
        return actions;
    }

    /**
     * Enable and visible states are only stored in this map and read back by isEnable and
     * isVisible in this stub, whereas the platform sends them to the client.
     */
    public void setEnable(Boolean enable, int row, String... keys) {
        Arrays.stream(keys).forEach(key -> states.put("enable:" + key + ":" + row, enable));
    }

    public boolean isEnable(String key, int row) {
        return states.getOrDefault("enable:" + key + ":" + row, true);
    }

    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(key -> states.put("visible:" + key, visible));
    }

    public boolean isVisible(String key) {
        return states.getOrDefault("visible:" + key, true);
    }

    /**
     * Empty in this stub, unlike the platform, where it refreshes the named control on the client.
     */
    public void updateView(String key) {
    }

    public void showForm(FormShowParameter parameter) {
        parameter.setParentFormId(showParameter.getFormId());
        shownViews.add(open(parameter, this));
    }

    /** The forms this view has shown, last one last. */
    public List<FormView> getShownViews() {
        return shownViews;
    }

    /** A list's rows, loaded with its filters. */
    public DynamicObject[] getListRows() {
        return listRows;
    }

    /** In a look-up list, the user picks the rows with these primary keys, and the list closes. */
    public void lookUp(Object... pks) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (DynamicObject row : listRows) {
            if (Arrays.asList(pks).contains(row.get("id"))) {
                selected.add(new ListSelectedRow(row.get("id"), row.getString("number"), row.getString("name")));
            }
        }
        returnDataToParent(selected);
        close();
    }

    public Object getReturnData() {
        return returnData;
    }

    public void setReturnData(Object data) {
        returnData = data;
    }

    public Object getClientReturnData() {
        return clientReturnData;
    }

    public void setClientReturnData(Object data) {
        clientReturnData = data;
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the view; a parent that waits for it gets the return data through its callback. */
    public void close() {
        SessionManager.getCurrent().remove(pageId);
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack(callBack, returnData);
        }
    }
}
