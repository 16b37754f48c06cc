// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.schedule.executor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.mvc.form.FormView;

/** The background job dispatcher. It runs the job in
 * turn, with its params passed through JSON as a job's params travel, and hands the callback
 * {"taskinfo": JSON of {"progress": ..., "data": JSON of the job's custom data}}. */
public class JobDispatcher {
    @SuppressWarnings("unchecked")
    public static void dispatch(Class<? extends AbstractTask> taskClass, Map<String, Object> params, CloseCallBack callBack) {
        AbstractTask task;
        try {
            task = taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.getMessage());
        }
        task.execute(RequestContext.get(), SerializationUtils.fromJsonString(SerializationUtils.toJsonString(params), Map.class));
        Map<String, Object> taskInfo = new HashMap<>();
        taskInfo.put("progress", task.getProgress());
        taskInfo.put("data", SerializationUtils.toJsonString(task.getCustomData()));
        if (callBack != null) {
            FormView.callBack(callBack, Collections.singletonMap("taskinfo", SerializationUtils.toJsonString(taskInfo)));
        }
    }
}
