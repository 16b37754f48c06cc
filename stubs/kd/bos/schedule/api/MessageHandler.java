// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.schedule.api;

/** Handles a background job's messages. */
public interface MessageHandler {
}
