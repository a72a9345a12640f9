/*
 * An unchangeable snapshot of an InstallerTask's state: its stage, a user message and download
 * progress, together with the task it belongs to.
 */
package com.evdaro.zone.lib.installer;

/**
 * One state of an {@link InstallerTask}: its stage, a message for the user, and the download
 * progress. A progressMax of 0 means the progress is not known.
 */
public class InstallStatus {

    public enum Stage {
        DOWNLOADING, UNINSTALLING, INSTALLING, COMPLETE, CANCELLED, ERROR
    }

    private final InstallerTask mTask;
    private final Stage mStage;
    private final int mProgress;
    private final int mProgressMax;
    private final String mMessage;

    /**
     * For a stage without progress; both progress values are 0.
     */
    public InstallStatus(InstallerTask task, Stage stage, String message) {
        this(task, stage, 0, 0, message);
    }

    public InstallStatus(InstallerTask task, Stage stage, int progress, int progressMax,
            String message) {
        mTask = task;
        mStage = stage;
        mProgress = progress;
        mProgressMax = progressMax;
        mMessage = message;
    }

    public InstallerTask getTask() {
        return mTask;
    }

    public Stage getStage() {
        return mStage;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getProgressMax() {
        return mProgressMax;
    }

    public String getMessage() {
        return mMessage;
    }
}
