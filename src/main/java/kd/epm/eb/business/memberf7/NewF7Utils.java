/*
 * Finds a dimension through the model's cached helper, builds a single-select picker parameter for
 * it, and opens the member entity's look-up list with that parameter's filters and preselected
 * ids; the chosen rows come back through the close callback.
 */
package kd.epm.eb.business.memberf7;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.member.f7.MemberF7Parameter;

/**
 * Opens the member picker: the look-up list of a dimension's member entity in a model.
 */
public class NewF7Utils {
    public static Dimension getDimension(Long modelId, String dimNumber) {
        return ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
    }

    /**
     * A single-select picker; the rows it returns are ListSelectedRow, the class that callers name.
     */
    public static MemberF7Parameter singleF7(Long modelId, Dimension dimension, String returnClass) {
        // returnClass is not read; the parameter starts with no filters, no selected ids and
        // business model 0.
        return new MemberF7Parameter(modelId, dimension);
    }

    public static void openF7(IFormView view, MemberF7Parameter f7Param, CloseCallBack closeCallBack) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(f7Param.getDimension().getMemberEntity());
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.setCustomParam("busModelId", f7Param.getBusModelId());
        // The model and dimension conditions go into the list's own filter list first, then every
        // custom filter the caller added to the parameter.
        List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
        filters.add(new QFilter("model", "=", f7Param.getModelId()));
        filters.add(new QFilter("dimension", "=", f7Param.getDimension().getId()));
        filters.addAll(f7Param.getCustomFilters());
        showParameter.setSelectedRows(f7Param.getSelectIds().toArray());
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
}
