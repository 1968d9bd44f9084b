package com.qualaria.uban.audio;

/** 
* @ClassName: RecordStateListener 
* @Description: 录音状态回调
*/
public interface RecordStateListener {
	/**
	 * 录音开始
	 */
	public void onRecordStart();
	/**
	 * 录音完毕
	 * @param path 录音文件的路径
	 */
	public void onRecordFinish(String path);
	/**
	 * 音量变化
	 * @param volume
	 */
	public void onRecordVolumeChange(int volume);
	/**
	 * 录制时间改变
	 * @param time
	 */
	public void onRecordTimeChange(int time);
	/**
	 * 录音取消
	 */
	public void onRecordCancel();
	/**
	 * 录音错误
	 */
	public void onRecordError();
	/**
	 * 即将录音
	 */
	public void onRecordStarting();
	/**
	 * 录制时间太短
	 */
	public void onRecordTooShort();
	
}
