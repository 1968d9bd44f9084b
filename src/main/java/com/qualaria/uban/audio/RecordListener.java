package com.qualaria.uban.audio;

/**
 * <p/>
 * 录音监听接口
 */
public interface RecordListener {
    /**
     * Called when recording begins; the end is reported by onRecordCancel or onRecordSuccess.
     */
    public void onRecordStart();

    public void onRecordCancel();

    /**
     * 录音完毕
     *
     * @param filepath 录音文件路径
     * @param duration 录音时长
     */
    public void onRecordSuccess(String filepath, int duration);
}
