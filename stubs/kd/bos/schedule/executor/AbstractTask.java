// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.MessageHandler;

/** A background job, run by JobDispatcher, which keeps the
 * progress and custom data it feeds back. */
public abstract class AbstractTask {
    private static final Log log = LogFactory.getLog(AbstractTask.class);
    private int progress;
    private Map<String, Object> customData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public MessageHandler getMessageHandle() {
        return null;
    }

    public void feedbackProgress(int progress) {
        feedbackProgress(progress, null, null);
    }

    /**
     * The customData argument is ignored here, unlike the platform, which feeds it back.
     */
    public void feedbackProgress(int progress, String message, Map<String, Object> customData) {
        this.progress = progress;
        log.info("{} progress {}% {}", getClass().getSimpleName(), progress, message == null ? "" : message);
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        this.customData = customData;
    }

    public int getProgress() {
        return progress;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
