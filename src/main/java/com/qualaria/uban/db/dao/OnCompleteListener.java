package com.qualaria.uban.db.dao;

/** 
* @ClassName: OnCompleteListener 
* @Description: 完成回调
*/
public interface OnCompleteListener {
	/**
	 * Takes no arguments, so neither a result nor an error is passed.
	 */
	public void onCompleted();
}
