/*
 * Lazily created singleton around an ORMLite Dao for TaNotice rows with Integer ids. The
 * constructor takes a SQLiteHelper from OpenHelperManager, and finalize releases it. Reads, counts
 * and the read-flag update are all scoped by ownerId. Saving and marking read post
 * TaNoticeRefreshEvent on the default EventBus; deleting does not.
 */
package com.qualaria.uban.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.db.SQLiteHelper;
import com.qualaria.uban.event.TaNoticeRefreshEvent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

public class TaNoticeDao {
	
	private static volatile TaNoticeDao instance = null;
	public Dao<TaNotice, Integer> dao;

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock, and the second
	 * null check stops two threads from both building an instance.
	 */
	public static final TaNoticeDao getInstance() {
		if (instance == null) {
			synchronized (TaNoticeDao.class) {
				if (instance == null) {
					instance = new TaNoticeDao();
				}
			}
		}
		return instance;
	}
	

	private TaNoticeDao() {
		try {
			SQLiteHelper helper = OpenHelperManager.getHelper(
					MyApplication.getInstance(), SQLiteHelper.class);

			// If this throws, the error is only printed and dao stays null.
			dao = DaoManager.createDao(helper.getConnectionSource(),
					TaNotice.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		OpenHelperManager.releaseHelper();
	}
	
	/** 
	* @Title: saveTaNotice 
	* @Description: 保存单个通知记录
	* @param notice
	* @return boolean    保存成功与否
	*/
	public boolean saveTaNotice(TaNotice notice) {
		try {
			dao.create(notice);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}catch(NullPointerException e){
			e.printStackTrace();
			return false;
		}
		
		EventBus.getDefault().post(new TaNoticeRefreshEvent());
		
		return true;
	}
	
	
	/** 
	* @Title: deleteTaNotice 
	* @Description: 按id删除单个通知记录
	* @param id
	*/
	public void deleteTaNotice(int id){
		try {
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* @Title: getTaNotices 
	* @Description: 获取通知记录，按id逆序
	* @param ownerId
	* @return List<TaNotice>
	*/
	public List<TaNotice> getTaNotices(String ownerId){
		List<TaNotice> resultList = null;
		
		PreparedQuery<TaNotice> preparedQuery;
		try {
			preparedQuery = dao.queryBuilder()
					.orderBy("id", false)
					.where().eq("ownerId", ownerId)
					.prepare();
			
			resultList = dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, when the query fails; rows come newest id first.
		return resultList;
	}

	public int getUnReadNum(String ownerId){
		List<TaNotice> taNotices = null;
		
		PreparedQuery<TaNotice> preparedQuery;
		try {
			preparedQuery = dao.queryBuilder()
					.orderBy("id", false)
					.where().eq("ownerId", ownerId)
					.and().eq("readStatus", false)
					.prepare();
			
			taNotices = dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		// Counts by loading every unread row for the owner and taking the list size; for example,
		// three unread rows give 3, and a failed query gives 0.
		return taNotices != null ? taNotices.size() : 0;
	}
	
	public void updateReadStatus(String ownerId){
		UpdateBuilder<TaNotice, Integer> updateBuilder = dao.updateBuilder();
		try {
			// Marks all of the owner's notices read in one UPDATE; the event below is posted even
			// if this fails.
			updateBuilder.updateColumnValue("readStatus", true);
			updateBuilder.where().eq("ownerId", ownerId);
			
			dao.update(updateBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		EventBus.getDefault().post(new TaNoticeRefreshEvent());
	}
}
