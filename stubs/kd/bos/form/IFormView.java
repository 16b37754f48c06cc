// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** An open form. */
public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    <T> void addService(Class<T> type, T service);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void setReturnData(Object data);

    void setClientReturnData(Object data);

    void returnDataToParent(Object data);

    void close();
}
