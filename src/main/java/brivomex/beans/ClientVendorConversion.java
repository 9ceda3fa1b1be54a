/*
 * Holds one record that links a client to a vendor, using the same DAO pattern as Client: the
 * constructors build a DAO from the shared connection and, given a nonzero id, load that row. The
 * static finders look the link up by client id or by vendor id. Each returns the first link whose
 * other side is not soft-deleted.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ClientVendorConversionEntity;

public class ClientVendorConversion extends ClientVendorConversionEntity
{
	private Dao<ClientVendorConversionEntity, Integer> mainDao;
	
	private JdbcConnectionSource connection = Common.connection.getConnection();
	
	/**
	 * this(0) only creates the DAO; the id and the client and vendor references are then copied
	 * from the entity without loading anything.
	 */
	public ClientVendorConversion(ClientVendorConversionEntity entity)
	{
		this(0);
		id = entity.getId();
		client = entity.getClient();
		vendor = entity.getVendor();
	}
	
	public ClientVendorConversion()
	{
		this(0);
	}
	
	/**
	 * A null or zero id only creates the DAO; otherwise the row is loaded into this object.
	 * Exceptions are printed and swallowed.
	 */
	public ClientVendorConversion(Integer id)
	{
		if (connection!=null)
		{
			try
			{
				mainDao = DaoManager.createDao(connection, ClientVendorConversionEntity.class);
				if (id!=null && id!=0)
				{
					setId(id);
					mainDao.refresh(ClientVendorConversion.this);
				}				
			}
			catch(Exception e){e.printStackTrace();}
		}		
	}
	
	public void initMainDao()
	{
		try
		{
			mainDao = DaoManager.createDao(Common.connection.getConnection(), ClientVendorConversionEntity.class);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void insert()
	throws Exception
	{
		mainDao.create(ClientVendorConversion.this);
	}
	
	public ClientVendorConversionEntity findById(Integer id)
	throws Exception
	{
		return mainDao.queryForId(id);
	}
	
	/**
	 * Returns null if no row has this id.
	 */
	public ClientVendorConversion findWrapperById(Integer id)
	throws Exception
	{
		ClientVendorConversionEntity entity = mainDao.queryForId(id);
		return entity == null ? null : new ClientVendorConversion(entity);
	}
	
	public void update()
	throws Exception
	{
		mainDao.update(ClientVendorConversion.this);
	}
	
	public void remove()
	throws Exception
	{
		mainDao.delete(ClientVendorConversion.this);
	}
	
	public static void createConversion(JdbcConnectionSource connectionSource, ClientVendorConversion conversion)
	throws SQLException
	{
		Dao<ClientVendorConversionEntity, Integer> dao = 
			DaoManager.createDao(connectionSource, ClientVendorConversionEntity.class);
		dao.create(conversion);		
	}
	
	/**
	 * Builds a Vendor for each link, one at a time, and returns the first link whose vendor's
	 * deleted flag is "n". Null is returned when no links exist or when every linked vendor is
	 * deleted.
	 */
	public static ClientVendorConversion findByClientId(JdbcConnectionSource connectionSource, int clientId)
	throws SQLException
	{
		ClientVendorConversion ec = null;
		ClientVendorConversionEntity entity;
		Vendor vendor;
		Dao<ClientVendorConversionEntity, Integer> dao = 
			DaoManager.createDao(connectionSource, ClientVendorConversionEntity.class);		
		PreparedQuery<ClientVendorConversionEntity> pq = dao.queryBuilder().where().eq("client_id", clientId).prepare();
		List<ClientVendorConversionEntity> list = dao.query(pq);
		if (list.size()>0)
		{			
			for (Iterator i = list.iterator(); i.hasNext();)
			{
				entity = (ClientVendorConversionEntity)i.next();
				vendor = new Vendor(entity.getVendor().getId());				
				if ("n".equals(vendor.getDeleted()))
				{
					ec = new ClientVendorConversion(entity);
					break;
				}				
			}
		}
		return ec;	
	}
	
	/**
	 * Mirror of findByClientId. Each Client(Integer) refreshes that client's row through its own
	 * DAO before the deleted flag is checked.
	 */
	public static ClientVendorConversion findByVendorId(JdbcConnectionSource connectionSource, int vendorId)
	throws SQLException
	{
		ClientVendorConversion ec = null;
		ClientVendorConversionEntity entity;
		Client client;
		Dao<ClientVendorConversionEntity, Integer> dao = 
			DaoManager.createDao(connectionSource, ClientVendorConversionEntity.class);		
		PreparedQuery<ClientVendorConversionEntity> pq = dao.queryBuilder().where().eq("vendor_id", vendorId).prepare();
		List<ClientVendorConversionEntity> list = dao.query(pq);
		if (list.size()>0)
		{			
			for (Iterator i = list.iterator(); i.hasNext();)
			{
				entity = (ClientVendorConversionEntity)i.next();
				client = new Client(entity.getClient().getId());				
				if ("n".equals(client.getDeleted()))
				{
					ec = new ClientVendorConversion(entity);
					break;
				}				
			}
		}
		return ec;	
	}

	public Dao<ClientVendorConversionEntity, Integer> getMainDao() 
	{ return mainDao; }
	
	public void setMainDao(Dao<ClientVendorConversionEntity, Integer> mainDao) 
	{ this.mainDao = mainDao; }
	
	/**
	 * Reads the ids of both client and vendor, so both references must be set before this is
	 * called.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ClientVendorConversion: [id=");
		sb.append(id);
		sb.append("; client_id=");
		sb.append(client.getId());
		sb.append("; vendor_id=");
		sb.append(vendor.getId());
		sb.append("]");
		return sb.toString();
	}
	
}
