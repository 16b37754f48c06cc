// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

/** A form's data model, built from the form's metadata.
 * Tree entry rows are linked by their "id" and "pid" fields. Changes fire no events. */
public class DataModel implements IDataModel {
    private final String formId;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public DataModel(String formId) {
        this.formId = formId;
        this.data = new DynamicObject(formId);
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public Object getValue(String key, int row) {
        DynamicObject entryRow = getEntryRowEntity(EntityMetadataCache.getEntryOf(formId, key), row);
        return entryRow == null ? null : entryRow.get(key);
    }

    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    public void setValue(String key, Object value, int row) {
        getEntryRowEntity(EntityMetadataCache.getEntryOf(formId, key), row).set(key, value);
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    public DynamicObject getEntryRowEntity(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(key);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public void deleteEntryData(String key) {
        getEntryEntity(key).clear();
        currentRows.remove(key);
    }

    public int[] batchCreateNewEntryRow(String key, int count) {
        DynamicObjectCollection rows = getEntryEntity(key);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            created[i] = rows.size();
            rows.add(new DynamicObject(formId + "." + key));
        }
        return created;
    }

    public int getEntryRowCount(String key) {
        return getEntryEntity(key).size();
    }

    public int[] getEntryNextRows(String key, int row, boolean onlyNextLevel) {
        DynamicObjectCollection rows = getEntryEntity(key);
        List<Integer> next = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get("pid") != null && rows.get(i).getString("pid").equals(rows.get(row).getString("id"))) {
                next.add(i);
                if (!onlyNextLevel) {
                    for (int child : getEntryNextRows(key, i, false)) {
                        next.add(child);
                    }
                }
            }
        }
        return next.stream().mapToInt(Integer::intValue).toArray();
    }

    public int getEntryCurrentRowIndex(String key) {
        return currentRows.getOrDefault(key, -1);
    }

    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(key, row);
    }

    /**
     * Empty in this stub; in the platform, beginInit and endInit bracket a form's initialization
     * so that values set between them raise no property-changed events.
     */
    public void beginInit() {
    }

    public void endInit() {
    }
}
