/*
 * Looks up a model's default business model through the platform's cache, and reads which view
 * each dimension uses in a business model by querying eb_bizmodeldimview on each call.
 */
package kd.epm.eb.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;

/**
 * Business models of a model (eb_businessmodel) and their views of each dimension (eb_bizmodeldimview).
 */
public class BusinessModelServiceHelper {
    private static final BusinessModelServiceHelper instance = new BusinessModelServiceHelper();

    public static BusinessModelServiceHelper getInstance() {
        return instance;
    }

    /**
     * Loads the fields named in selector from this model's business model marked isdefault.
     */
    public DynamicObject getDefaultBusModel(long modelId, String selector) {
        return BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", selector,
                new QFBuilder().add("model", "=", modelId).add("isdefault", "=", true).toArray());
    }

    /** The view ids by dimension number. */
    public static Map<String, Long> getViewIds(Long busModelId) {
        Map<String, Long> viewIds = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query(BusinessModelServiceHelper.class.getName(), "eb_bizmodeldimview",
                "dimnumber,view", new QFBuilder().add("busmodel", "=", busModelId).toArray(), null)) {
            // A dimension listed twice keeps the view of the last row read, since put overwrites;
            // dimensions without a row are absent, so get returns null.
            viewIds.put(row.getString("dimnumber"), row.getLong("view"));
        }
        return viewIds;
    }
}
