/*
 * Holds one client row as an ORMLite-backed object. The instance constructors build a DAO from the
 * shared connection in Common and, given a nonzero id, load that row into this object; insert,
 * update, remove and findById then act through that DAO. Static methods take an explicit
 * connection source for lookups by name, hard deletes and soft-delete flag updates. computeBalance
 * and getLedgerReport submit work to the shared thread pool, query payments on the calling thread
 * in parallel, then combine the results. computeOutstandingTotal sums the unpaid invoice amounts
 * of the last twelve months with a raw SQL query.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import in.gardatec.multithread.ClientCreditNotesTask;
import in.gardatec.multithread.ClientInvoicesTask;
import in.gardatec.multithread.ClientVendorDebitNotesTask;
import in.gardatec.multithread.LedgerReportCreditNotesTask;
import in.gardatec.multithread.LedgerReportDebitNotePaymentsTask;
import in.gardatec.multithread.LedgerReportDebitNotesTask;
import in.gardatec.multithread.LedgerReportInvoicesTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.LedgerReportRow;

public class Client extends ClientEntity
{
	/**
	 * DAO used by the instance CRUD methods. It stays null when the shared connection was null or
	 * DAO creation failed, so insert, update, remove and findById need initMainDao or setMainDao
	 * first in that case.
	 */
	private Dao<ClientEntity, Integer> mainDao;
	
	/**
	 * Field initializers run before the constructor body, so Client(Integer) already sees this
	 * connection when it builds the DAO.
	 */
	private JdbcConnectionSource connection = Common.connection.getConnection();
	
	/**
	 * this(0) only creates the DAO without loading a row; the fields are then copied from the
	 * entity. Object fields such as the two states are assigned by reference, so both objects
	 * point at the same instances.
	 */
	public Client(ClientEntity entity)
	{
		this(0);
		id = entity.getId();
		name = entity.getName();
		code = entity.getCode();
		email = entity.getEmail();
		telephone = entity.getTelephone();
		contact = entity.getContact();
		billingAddress = entity.getBillingAddress();
		billingZip = entity.getBillingZip();
		billingCity = entity.getBillingCity();
		shippingAddress = entity.getShippingAddress();
		shippingZip = entity.getShippingZip();
		shippingCity = entity.getShippingCity();
		billingState = entity.getBillingState();
		shippingState = entity.getShippingState();
		details = entity.getDetails();
		detailsPublic = entity.getDetailsPublic();
		tin = entity.getTin();
		deleted = entity.getDeleted();
		invoices = entity.getInvoices();
		pan = entity.getPan();
		vatNumber = entity.getVatNumber();
		gstin = entity.getGstin();
		sez = entity.isSez();
		shippingName = entity.getShippingName();
		shipAddress2 = entity.isShipAddress2();
		shippingAddress2 = entity.getShippingAddress2();
		shippingCity2 = entity.getShippingCity2();
		shippingState2 = entity.getShippingState2();
		shippingZip2 = entity.getShippingZip2();
		shippingName2 = entity.getShippingName2();
		shipAddress3 = entity.isShipAddress3();
		shippingAddress3 = entity.getShippingAddress3();
		shippingCity3 = entity.getShippingCity3();
		shippingState3 = entity.getShippingState3();
		shippingZip3 = entity.getShippingZip3();
		shippingName3 = entity.getShippingName3();
		currency = entity.getCurrency();
	}
	
	public Client()
	{
		this(0);
	}
	
	/**
	 * A null or zero id only creates the DAO; any other id is set and refresh loads that row's
	 * columns into this object. Exceptions are printed and swallowed, so a failure yields an
	 * unloaded object instead of an error.
	 */
	public Client(Integer id)
	{
		if (connection!=null)
		{
			try
			{
				mainDao = DaoManager.createDao(connection, ClientEntity.class);
				if (id!=null && id!=0)
				{
					setId(id);
					mainDao.refresh(Client.this);
				}				
			}
			catch(Exception e){e.printStackTrace();}
		}		
	}
	
	/**
	 * Rebuilds the DAO from whatever connection Common holds now, for objects whose construction
	 * left mainDao unset.
	 */
	public void initMainDao()
	{
		try
		{
			mainDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void insert()
	throws Exception
	{
		mainDao.create(Client.this);
	}
	
	public ClientEntity findById(Integer id)
	throws Exception
	{
		return mainDao.queryForId(id);
	}
	
	public void update()
	throws Exception
	{
		mainDao.update(Client.this);
	}
	
	public void remove()
	throws Exception
	{
		mainDao.delete(Client.this);
	}
	
	/**
	 * Writes "y" or "n" to the deleted column of this client's row only, through a fresh DAO; the
	 * in-memory deleted field is not changed.
	 */
	public void updateDeletedFlag(boolean deleted)
	throws SQLException
	{
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connection, ClientEntity.class);
		UpdateBuilder<ClientEntity, Integer> updateBuilder = dao.updateBuilder();
		updateBuilder.updateColumnValue("deleted", deleted?"y":"n");
		updateBuilder.where().eq("id", Client.this.id);
		updateBuilder.update();
	}
	
	// Static methods
	
	public static Client createClient(JdbcConnectionSource connectionSource, Client client)
	throws SQLException
	{
		// Expects both states to be set. A state whose id is zero or negative is treated as not
		// yet stored and is replaced by State.findByEntity before the insert, so the new row
		// references stored state rows.
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
		StateEntity bState = client.getBillingState();
		StateEntity sState = client.getShippingState();
		if (bState.getId()<=0)
		{
			client.setBillingState(State.findByEntity(connectionSource, bState));
		}
		if (sState.getId()<=0)
		{
			client.setShippingState(State.findByEntity(connectionSource, sState));
		}
		dao.create(client);
		return client;
	}
	
	public static Client findByName(JdbcConnectionSource connectionSource, String name)
	throws SQLException
	{
		// The SelectArg binds the name as a query parameter; its value is set after prepare and
		// read when the query runs. The first row in database order is returned, or null when none
		// match.
		SelectArg selectArg = new SelectArg();
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);		
		PreparedQuery<ClientEntity> pq = 
			dao.queryBuilder().where().eq("name",  selectArg).prepare();
		selectArg.setValue(name);
		List<ClientEntity> list = dao.query(pq);
		if (list.size()>0)
		{
			return new Client(list.get(0));
		}
		return null;
	}
	
	/**
	 * Loads every row with this exact name just to count them, so the result can exceed one when
	 * names repeat.
	 */
	public static int countByName(JdbcConnectionSource connectionSource, String name)
	throws SQLException
	{
		SelectArg selectArg = new SelectArg();
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);		
		PreparedQuery<ClientEntity> pq = 
			dao.queryBuilder().where().eq("name",  selectArg).prepare();
		selectArg.setValue(name);
		List<ClientEntity> list = dao.query(pq);		
		return list.size();
	}
	
	/**
	 * Only the name goes into SQL; the location is matched in Java against the billing state's
	 * country, state and city, and the first match wins. Rows without a billing state are skipped.
	 * country, state and city must be non-null, since equals is called on them.
	 */
	public static Client findByNameAndLocation(
		JdbcConnectionSource connectionSource, String name, String country, String state, String city
	)
	throws SQLException
	{
		SelectArg selectName = new SelectArg();
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);		
		Where<ClientEntity, Integer> where = dao.queryBuilder().where().eq("name",  selectName);
		
		PreparedQuery<ClientEntity> pq = where.prepare();
		
		selectName.setValue(name);
		
		List<ClientEntity> list = dao.query(pq);
		Client client = null;
		ClientEntity entity;
		for (Iterator<ClientEntity> i=list.iterator(); i.hasNext()==true;)
		{
			entity = i.next();
			if (entity.getBillingState()!=null 
				&& country.equals(entity.getBillingState().getCountry())==true 
				&& state.equals(entity.getBillingState().getState())==true
				&& city.equals(entity.getBillingState().getCity())==true
			)
			{
				client = new Client(entity);
				break;
			}
		}		
		
		return client;
	}
	
	/**
	 * Same lookup as findByName, restricted to rows whose deleted column is "n".
	 */
	public static Client findActiveByName(JdbcConnectionSource connectionSource, String name)
	throws SQLException
	{
		SelectArg selectArg = new SelectArg();
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);		
		PreparedQuery<ClientEntity> pq = 
			dao
			.queryBuilder()
			.where()
			.eq("name",  selectArg)
			.and()
			.eq("deleted", "n")
			.prepare();
		selectArg.setValue(name);
		List<ClientEntity> list = dao.query(pq);
		if (list.size()>0)
		{
			return new Client(list.get(0));
		}
		return null;
	}
	
	/**
	 * Hard delete by id; an id with no row deletes nothing and raises no error.
	 */
	public static void deleteById(JdbcConnectionSource connectionSource, int id)
	throws SQLException
	{
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
		DeleteBuilder<ClientEntity, Integer> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq("id", id);
		dao.delete(deleteBuilder.prepare());
	}
	
	/**
	 * Static form of updateDeletedFlag for callers that have only an id and a connection source.
	 */
	public static void updateDeletedFlagById(JdbcConnectionSource connectionSource, int id, boolean deleted)
	throws SQLException
	{
		Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
		UpdateBuilder<ClientEntity, Integer> updateBuilder = dao.updateBuilder();
		updateBuilder.updateColumnValue("deleted", deleted?"y":"n");
		updateBuilder.where().eq("id", id);
		updateBuilder.update();
	}
	
	/**
	 * balance = debit notes + credit notes − debit note payments + invoices, rounded to 2 places
	 * HALF_UP. Example: 10 + 5 − 3 + 200.125 = 212.125 → 212.13. The payment sum runs on the
	 * calling thread while the three tasks run in the pool. The waits happen one after another, so
	 * the worst case is about 40 seconds; a TimeoutException from get propagates to the caller.
	 */
	public static BigDecimal computeBalance(int clientId, Date endDate)
	throws Exception
	{
		Callable<BigDecimal> 
			invoicesTask = new  ClientInvoicesTask(clientId, endDate),
			creditNotesTask = new ClientCreditNotesTask(clientId, endDate),
			debitNotesTask = new ClientVendorDebitNotesTask(clientId, "Client", endDate);
		// Index 0 holds credit notes, 1 debit notes and 2 invoices; the balance is built starting
		// from index 1.
		Future<BigDecimal> futureList[] = new Future[3];
		BigDecimal debitNotePaidBalance;
		
		futureList[0] = SBConstants.threadPool.submit(creditNotesTask);
		futureList[1] = SBConstants.threadPool.submit(debitNotesTask);
		futureList[2] = SBConstants.threadPool.submit(invoicesTask);
		
		debitNotePaidBalance = DebitNotePayment.sumPaidForClient(clientId, endDate);
		
		BigDecimal balance = futureList[1].get(10, TimeUnit.SECONDS);
		// Adding credit notes
		balance = balance.add(futureList[0].get(10, TimeUnit.SECONDS));
		// Subtracting debit notes paid
		balance = balance.subtract(debitNotePaidBalance);
		// Adding invoices
		balance = balance.add(futureList[2].get(20, TimeUnit.SECONDS)).setScale(2, RoundingMode.HALF_UP);
		
		return balance;
	}
	
	/**
	 * Payment rows of type "r" are read on the calling thread, and the four task lists are
	 * appended to them. That list must therefore be modifiable. Rows are sorted by date, then
	 * precedence.
	 */
	public static List<LedgerReportRow> getLedgerReport(Date startDate, Date endDate, String clientName)
	throws Exception
	{
		Callable<List<LedgerReportRow>>
			invoicesTask = new LedgerReportInvoicesTask(startDate, endDate, clientName),
			creditNotesTask = new LedgerReportCreditNotesTask(startDate, endDate, clientName),
			debitNotesTask = new  LedgerReportDebitNotesTask(startDate, endDate, clientName, "Client"),
			debitNotePaymentsTask = new LedgerReportDebitNotePaymentsTask(startDate, endDate, clientName);
		Future<List<LedgerReportRow>> 
			futureList[] = new Future[4];
		List<LedgerReportRow> rows;
		
		futureList[0] = SBConstants.threadPool.submit(debitNotePaymentsTask);
		futureList[1] = SBConstants.threadPool.submit(debitNotesTask);
		futureList[2] = SBConstants.threadPool.submit(creditNotesTask);
		futureList[3] = SBConstants.threadPool.submit(invoicesTask);
		
		rows = PaymentDocument.queryLedgerRows(startDate, endDate, clientName, "r");
		rows.addAll(futureList[0].get(10, TimeUnit.SECONDS));
		rows.addAll(futureList[1].get(10, TimeUnit.SECONDS));
		rows.addAll(futureList[2].get(10, TimeUnit.SECONDS));
		rows.addAll(futureList[3].get(20, TimeUnit.SECONDS));		
		
		// Collections.sort is stable, so rows with the same date and precedence keep the order in
		// which they were appended: payments, debit note payments, debit notes, credit notes,
		// invoices. The raw Comparator's compare(Object, Object) casts its arguments and delegates
		// to the typed overload.
		Collections.sort(		
			rows,
			new Comparator(){				
				public int compare(LedgerReportRow obj1, LedgerReportRow obj2)
				{					
					int result = obj1.getDate().compareTo(obj2.getDate());										
					if (result==0) result = obj1.getPrecedence().compareTo(obj2.getPrecedence());					
					return result;
				}				
				public int compare(Object obj1, Object obj2){ return compare((LedgerReportRow)obj1, (LedgerReportRow)obj2); }
			}
		);
		
		return rows;
	}
	
	/**
	 * Covers non-deleted, non-cancelled invoices of one client issued from twelve months ago
	 * through today. invoiceId and formerInvoiceId exclude up to two invoices; 0 means no
	 * exclusion. Only positive amounts due are added, so an overpaid invoice adds nothing rather
	 * than a negative amount. A SQL error is printed and the total so far is returned.
	 */
	public static BigDecimal computeOutstandingTotal(Dao mainDao, int clientId, int invoiceId, int formerInvoiceId)
	{
		BigDecimal grandTotal = BigDecimal.ZERO;
		try
		{
			Calendar calendar = Calendar.getInstance();
			Date today = calendar.getTime();
			// Moves the calendar back twelve months from the moment captured in today, which gives
			// the start of the window.
			calendar.add(Calendar.MONTH, -12);
			Date startDate = calendar.getTime();
			StringBuilder query = new StringBuilder();
			query.append(
				"SELECT i.id, i.total_all, " 
				+ "(SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, " 
				+ "f.total_without_decimals, "
				+ "i.number, i.issue_date FROM invoices i " 
				+ "INNER JOIN flags f ON f.id=i.flag_id " 
				+ "INNER JOIN clients c ON c.id=i.client_id " 
				+ "WHERE i.deleted='n' AND i.cancelled=0 AND "
			);
			query.append(
				"i.issue_date BETWEEN '").append(SBConstants.shortDateFormat.format(startDate))
				.append("' AND '").append(SBConstants.shortDateFormat.format(today))
				.append("' "
			);
			query.append("AND c.id=").append(clientId);
			if (invoiceId!=0) query.append(" AND i.id!=").append(invoiceId);
			if (formerInvoiceId!=0) query.append(" AND i.id!=").append(formerInvoiceId);
			GenericRawResults<String[]> queryRaw = 
				mainDao.queryRaw(query.toString(), new String[]{});
			List<String[]> results = queryRaw.getResults();
			BigDecimal 
				totalAllLocal, paid, generalTotalAll, amountDue;
			boolean roundedOff;
			for (String[] row : results)
			{
				try
				{
					// A null total or a null paid sum (no live payments) counts as 0. A row that
					// fails to parse is printed and skipped; the other rows are still summed.
					totalAllLocal = new BigDecimal(row[1]!=null?row[1]:"0");
					paid = new BigDecimal(row[2]!=null?row[2]:"0");
					// Column 3 is the flag's total_without_decimals; "1" rounds the total to whole
					// units. Example: 1049.60 → 1050; with 1000 paid, 50 is added.
					roundedOff = "1".equals(row[3]);
					generalTotalAll = totalAllLocal.setScale(roundedOff?0:2, RoundingMode.HALF_UP);

					if (generalTotalAll.compareTo(paid)>0)
					{
						amountDue = generalTotalAll.subtract(paid);
						grandTotal = grandTotal.add(amountDue);
					}						
				}
				catch(Exception ex){ex.printStackTrace();}
			}
		}
		catch(SQLException ex){ex.printStackTrace();}
		return grandTotal;
	}
	
	// Misc
	
	public int hashCode()
	{
		// Hashes the same fields that equals compares, so equal objects get equal hashes; fields
		// outside that set do not affect either method.
		int hash = 7;
    hash = 79 * hash + (this.id);
    hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
    hash = 79 * hash + (this.code != null ? this.code.hashCode() : 0);
    hash = 79 * hash + (this.email != null ? this.email.hashCode() : 0);
    hash = 79 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
    hash = 79 * hash + (this.contact != null ? this.contact.hashCode() : 0);
    hash = 79 * hash + (this.billingAddress != null ? this.billingAddress.hashCode() : 0);
    hash = 79 * hash + (this.billingZip != null ? this.billingZip.hashCode() : 0);
    hash = 79 * hash + (this.billingCity != null ? this.billingCity.hashCode() : 0);
    hash = 79 * hash + (this.shippingAddress != null ? this.shippingAddress.hashCode() : 0);
    hash = 79 * hash + (this.shippingZip != null ? this.shippingZip.hashCode() : 0);
    hash = 79 * hash + (this.shippingCity != null ? this.shippingCity.hashCode() : 0);
    hash = 79 * hash + (this.billingState != null ? this.billingState.hashCode() : 0);
    hash = 79 * hash + (this.shippingState != null ? this.shippingState.hashCode() : 0);
    hash = 79 * hash + (this.details != null ? this.details.hashCode() : 0);
    hash = 79 * hash + (this.detailsPublic != null ? this.detailsPublic.hashCode() : 0);
    hash = 79 * hash + (this.tin != null ? this.tin.hashCode() : 0);
    hash = 79 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
    hash = 79 * hash + (this.pan != null ? this.pan.hashCode() : 0);
    hash = 79 * hash + (this.vatNumber != null ? this.vatNumber.hashCode() : 0);
    return hash;
	}
	
	/**
	 * The getClass check means a plain ClientEntity, or any subclass instance, is never equal to a
	 * Client. States are first compared by reference, then with equals.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final Client other = (Client) obj;
		if (this.id != other.id)
		{
			return false;
		}
		if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) { return false; }
		if ((this.code == null) ? (other.code != null) : !this.code.equals(other.code)) { return false; }
		if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) { return false; }
		if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone)) { return false; }
		if ((this.contact == null) ? (other.contact != null) : !this.contact.equals(other.contact)) { return false; }
		if ((this.billingAddress == null) ? (other.billingAddress != null) : !this.billingAddress.equals(other.billingAddress)) { return false; }
		if ((this.billingZip == null) ? (other.billingZip != null) : !this.billingZip.equals(other.billingZip)) { return false; }
		if ((this.billingCity == null) ? (other.billingCity != null) : !this.billingCity.equals(other.billingCity)) { return false; }
		if ((this.shippingAddress == null) ? (other.shippingAddress != null) : !this.shippingAddress.equals(other.shippingAddress)) { return false; }
		if ((this.shippingZip == null) ? (other.shippingZip != null) : !this.shippingZip.equals(other.shippingZip)) { return false; }
		if ((this.shippingCity == null) ? (other.shippingCity != null) : !this.shippingCity.equals(other.shippingCity)) { return false; }
		if (this.billingState != other.billingState && (this.billingState == null || !this.billingState.equals(other.billingState))) { return false; }
		if (this.shippingState != other.shippingState && (this.shippingState == null || !this.shippingState.equals(other.shippingState))) { return false; }
		if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details)) { return false; }
		if ((this.detailsPublic == null) ? (other.detailsPublic != null) : !this.detailsPublic.equals(other.detailsPublic)) { return false; }
		if ((this.tin == null) ? (other.tin != null) : !this.tin.equals(other.tin)) { return false; }
		if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) { return false; }
		if ((this.pan == null) ? (other.pan != null) : !this.pan.equals(other.pan)) { return false; }
		if ((this.vatNumber == null) ? (other.vatNumber != null) : !this.vatNumber.equals(other.vatNumber)) { return false; }
		return true;
	}

	public Dao<ClientEntity, Integer> getMainDao() 
	{ return mainDao; }
	
	/**
	 * Lets callers supply a DAO, for example one bound to another connection source, to be used by
	 * the instance CRUD methods.
	 */
	public void setMainDao(Dao<ClientEntity, Integer> mainDao) 
	{ this.mainDao = mainDao; }
	
}
