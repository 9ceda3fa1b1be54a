/*
 * Wraps the GstPortCodeEntity table with per-object DAO create, read, update and delete. Every
 * constructor goes through GstPortCode(Integer), which builds mainDao from the shared connection
 * and loads the row only for a non-zero id. equals and hashCode treat two objects as the same when
 * they have the same class and the same id.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.GstPortCodeEntity;

public class GstPortCode extends GstPortCodeEntity {

	private Dao<GstPortCodeEntity, Integer> mainDao;
	private JdbcConnectionSource connectionSource;

	{
		connectionSource = Common.connection.getConnection();
	}

	/**
	 * this(0) creates the DAO without loading a row; the copied fields then identify and describe
	 * the entity.
	 */
	public GstPortCode(GstPortCodeEntity gstPortCodeEntity) {
		this(0);
		this.id = gstPortCodeEntity.getId();
		this.portCode = gstPortCodeEntity.getPortCode();
		this.port = gstPortCodeEntity.getPort();
		this.state = gstPortCodeEntity.getState();
		this.portCodeDetails = gstPortCodeEntity.getPortCodeDetails();
		this.deleted = gstPortCodeEntity.getDeleted();
	}

	public GstPortCode() {
		this(0);
	}

	public GstPortCode(Integer id) {
		if (connectionSource != null) {
			try {
				mainDao = DaoManager.createDao(connectionSource, GstPortCodeEntity.class);
				if (id != null && id != 0) {
					setId(id);
					mainDao.refresh(this);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void initMainDao() {
		try {
			mainDao = DaoManager.createDao(Common.connection.getConnection(), GstPortCodeEntity.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void insertRecord() throws Exception{
		mainDao.create(this);
	}

	public GstPortCodeEntity findById(Integer id) throws Exception{
		return mainDao.queryForId(id);
	}

	public void updateRecord() throws Exception{
		mainDao.update(this);
	}

	public void deleteRecord() throws Exception{
		mainDao.delete(this);
	}

	public static void saveGstPortCode(JdbcConnectionSource connectionSource, GstPortCode portCode) throws SQLException{
		Dao<GstPortCodeEntity, Integer> gstPortCodeDao = DaoManager.createDao(connectionSource, GstPortCodeEntity.class);
		gstPortCodeDao.create(portCode);
	}

	/**
	 * The hash is 13 * 5 + id, i.e. 65 + id, so id 7 hashes to 72. Like equals, it depends on id
	 * alone.
	 */
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 13 * hash + this.id;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means a GstPortCode never equals a plain GstPortCodeEntity or a
		// subclass instance, even with the same id.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final GstPortCode other = (GstPortCode) obj;
		if (this.id != other.id) {
			return false;
		}
		return true;
	}

	public Dao<GstPortCodeEntity, Integer> getMainDao() {
		return mainDao;
	}

	public void setMainDao(Dao<GstPortCodeEntity, Integer> mainDao) {
		this.mainDao = mainDao;
	}

}
