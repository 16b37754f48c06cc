// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** A form's data: header fields and entries. */
public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String key);

    DynamicObject getEntryRowEntity(String key, int row);

    void deleteEntryData(String key);

    int[] batchCreateNewEntryRow(String key, int count);

    int getEntryRowCount(String key);

    int[] getEntryNextRows(String key, int row, boolean onlyNextLevel);

    int getEntryCurrentRowIndex(String key);

    void setEntryCurrentRowIndex(String key, int row);

    void beginInit();

    void endInit();
}
