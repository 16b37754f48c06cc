package kd.bos.schedule.api;

/** Stand-in for the host platform (not the platform itself): handles a background job's messages. */
public interface MessageHandler {
}
