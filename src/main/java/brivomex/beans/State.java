/*
 * Wraps a StateEntity row with ORMLite persistence and adds static helpers that map Indian state
 * and territory names to codes and back. Each instance gets a DAO from the shared
 * Common.connection source when it is built. The instance methods insert, update, delete and
 * loadById all go through that DAO, so they need it to be non-null. The static finders instead
 * build a DAO from the connection source passed in, run a LIKE query on two to four location
 * columns, and wrap the first row in a new State. The name helpers trim and lowercase input before
 * comparing; unknown input gives null or the input back, depending on the helper.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.StateEntity;

/**
 * Extends StateEntity so a State can be passed straight to the StateEntity DAO. The copy
 * constructor assigns the inherited fields one by one, so any column added to StateEntity must
 * also be copied there or it is dropped when a query result is wrapped.
 */
public class State extends StateEntity {
	/**
	 * Used by isKerala, which compares against this value ignoring case.
	 */
	public static final String KERALA_NAME = "Kerala";	
	
	/**
	 * Null when the shared connection was null at construction or DAO creation failed. In that
	 * case initDao or setMainDao must supply it before insert, update, delete or loadById, which
	 * would otherwise throw NullPointerException.
	 */
	private Dao<StateEntity, Integer> mainDao;
	/**
	 * Field initialisers run before any constructor body, so this is read from Common.connection
	 * before the State(Integer) constructor checks it. initDao reads the shared connection again
	 * rather than using this field.
	 */
	private JdbcConnectionSource connectionSource = Common.connection.getConnection();

	/**
	 * this(0) builds the DAO but skips the refresh because the id is 0, so no database read
	 * happens here. The entity's values then overwrite the fields. A null entity throws
	 * NullPointerException on the first getter.
	 */
	public State(StateEntity entity) {
		this(0);
		id = entity.getId();
		state = entity.getState();
		county = entity.getCounty();
		city = entity.getCity();
		country = entity.getCountry();
		stateCode = entity.getStateCode();
		companyDetails = entity.getCompanyDetails();

		clientsBillingState = entity.getClientsBillingState();
		clientsShippingState = entity.getClientsShippingState();
		invoicesBillingState = entity.getInvoicesBillingState();
		invoicesShippingState = entity.getInvoicesShippingState();
		tin = entity.getTin();
	}
	
	/**
	 * Same as State(0): a DAO is created if a connection exists, but nothing is loaded.
	 */
	public State() {
		this(0);
	}

	/**
	 * A non-null, non-zero id sets the key, and refresh fills the remaining fields from the
	 * matching row. A null or 0 id leaves a blank object. Database errors are printed and
	 * swallowed, so a caller cannot tell a failed load from a successful one by the constructor
	 * alone.
	 */
	public State(Integer id) {
		if (connectionSource != null) {
			try {
				mainDao = DaoManager.createDao(connectionSource, StateEntity.class);
				// Both checks are needed: id is a boxed Integer, and 0 is the value the other
				// constructors pass to mean no load.
				if ((id != null) && (id != 0)) {
					this.setId(id);
					mainDao.refresh(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the DAO from the current shared connection, for objects constructed while it was
	 * null. On error the exception is printed and mainDao keeps its previous value.
	 */
	public void initDao() {
		try {
			mainDao = DaoManager.createDao(Common.connection.getConnection(), StateEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes this object as a new row through mainDao.
	 */
	public void insert() throws Exception {
		mainDao.create(this);
	}

	/**
	 * Looks up a row by key and returns it as a plain StateEntity; this object's own fields are
	 * not changed.
	 */
	public StateEntity loadById(Integer id) throws Exception {
		return mainDao.queryForId(id);
	}

	/**
	 * update and delete find the row by this object's id, so the id must already be set, for
	 * example by the State(Integer) constructor or a finder.
	 */
	public void update() throws Exception {
		mainDao.update(this);
	}

	public void delete() throws Exception {
		mainDao.delete(this);
	}
	
	
	/**
	 * Matches on the given entity's state, county and city via findEntity and wraps the first hit
	 * in a new State; country is not part of the match. Returns null when nothing matches, and a
	 * null entity throws NullPointerException.
	 */
	public static State findByEntity(JdbcConnectionSource connectionSource, StateEntity state)
			throws SQLException {
		StateEntity found = findEntity(connectionSource, state.getState(), state.getCounty(),
				state.getCity());
		if (found == null) {
			return null;
		}
		return new State(found);
	}
	
	
	/**
	 * Static form of insert that uses the passed connection source instead of the shared one, so
	 * it works even when the State's own mainDao is null.
	 */
	public static void insertState(JdbcConnectionSource connectionSource, State state)
			throws SQLException {
		Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		stateDao.create(state);
	}

	/**
	 * Static form of update on the passed connection source; the row is matched by the state's id.
	 */
	public static void updateState(JdbcConnectionSource connectionSource, State state)
			throws SQLException {
		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		dao.update(state);
	}

	/**
	 * queryForId returns null when no row has that id, and that null is passed through rather than
	 * an empty State.
	 */
	public static State findById(JdbcConnectionSource connectionSource, int id) throws SQLException {
		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		StateEntity found = dao.queryForId(id);
		return (found == null) ? null : new State(found);
	}


	/**
	 * Returns the raw first matching entity rather than a State, so no extra DAO is created for
	 * the result.
	 */
	public static StateEntity findEntity(JdbcConnectionSource connectionSource, String state,
			String county, String city) throws SQLException {
		SelectArg selectState = new SelectArg();
		SelectArg selectCounty = new SelectArg();
		SelectArg selectCity = new SelectArg();

		Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		// The SelectArg placeholders are bound after prepare; ORMLite reads their values when the
		// query runs, so the setValue calls below only need to come before query. Because LIKE is
		// used, % and _ in the inputs act as wildcards: state "K%" matches both Kerala and
		// Karnataka.
		PreparedQuery<StateEntity> pq = stateDao.queryBuilder().where().like("state", selectState)
				.and().like("county", selectCounty).and().like("city", selectCity).prepare();
		selectState.setValue(state);
		selectCity.setValue(city);
		selectCounty.setValue(county);

		// When several rows match, the first one the database returns is used; the query sets no
		// ordering.
		List<StateEntity> list = stateDao.query(pq);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}


	/**
	 * Matches state and country only, ignoring county and city. Rows for different cities in the
	 * same state can all match, and the first one wins.
	 */
	public static State findByStateCountry(JdbcConnectionSource connectionSource, String state,
			String country) throws SQLException {
		SelectArg selectState = new SelectArg();
		SelectArg selectCountry = new SelectArg();

		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		PreparedQuery<StateEntity> pq = dao.queryBuilder().where().like("state", selectState).and()
				.like("country", selectCountry).prepare();
		selectState.setValue(state);
		selectCountry.setValue(country);

		List<StateEntity> list = dao.query(pq);
		if (list.size() > 0) {
			return new State(list.get(0));
		}
		return null;
	}


	/**
	 * Parameters are city, state, country. findByStateCityCountry applies the same three filters
	 * but takes state first, so arguments must be ordered to suit the method called.
	 */
	public static State findByCityStateCountry(JdbcConnectionSource connectionSource, String city,
			String state, String country) throws SQLException {
		SelectArg selectCity = new SelectArg();
		SelectArg selectState = new SelectArg();
		SelectArg selectCountry = new SelectArg();

		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		PreparedQuery<StateEntity> pq = dao.queryBuilder().where().like("city", selectCity).and()
				.like("state", selectState).and().like("country", selectCountry).prepare();
		selectCity.setValue(city);
		selectState.setValue(state);
		selectCountry.setValue(country);

		List<StateEntity> list = dao.query(pq);
		if (list.size() > 0) {
			return new State(list.get(0));
		}
		return null;
	}


	/**
	 * The narrowest finder: all four location columns must match.
	 */
	public static State findByFullLocation(JdbcConnectionSource connectionSource, String state,
			String county, String city, String country) throws SQLException {
		SelectArg selectState = new SelectArg();
		SelectArg selectCounty = new SelectArg();
		SelectArg selectCity = new SelectArg();
		SelectArg selectCountry = new SelectArg();

		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		PreparedQuery<StateEntity> pq = dao.queryBuilder().where().like("state", selectState).and()
				.like("county", selectCounty).and().like("city", selectCity).and()
				.like("country", selectCountry).prepare();
		selectState.setValue(state);
		selectCity.setValue(city);
		selectCounty.setValue(county);
		selectCountry.setValue(country);

		List<StateEntity> list = dao.query(pq);
		if (list.size() > 0) {
			return new State(list.get(0));
		}
		return null;
	}


	/**
	 * Same filters as findByCityStateCountry, with the state argument first.
	 */
	public static State findByStateCityCountry(JdbcConnectionSource connectionSource, String state,
			String city, String country) throws SQLException {
		SelectArg selectState = new SelectArg();
		SelectArg selectCity = new SelectArg();
		SelectArg selectCountry = new SelectArg();

		Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource,
				StateEntity.class);
		PreparedQuery<StateEntity> pq = dao.queryBuilder().where().like("state", selectState)
				.and().like("city", selectCity).and().like("country", selectCountry).prepare();
		selectState.setValue(state);
		selectCity.setValue(city);
		selectCountry.setValue(country);

		List<StateEntity> list = dao.query(pq);
		if (list.size() > 0) {
			return new State(list.get(0));
		}
		return null;
	}


	/**
	 * Maps a state name to a two-digit string, kept as text so leading zeros survive: Delhi gives
	 * "07". Input is trimmed and lowercased, and each literal is lowercased before the compare, so
	 * "  KERALA " gives "32". Names not in the chain give null, including the "(UT)" forms
	 * returned by canonicalStateName; null input also gives null.
	 */
	public static String tinForState(String state) {
		if (state == null) {
			return null;
		}
		state = state.trim().toLowerCase();
		String stateTin = null;
		if ("Andaman and Nicobar Islands".toLowerCase().equals(state)) {
			stateTin = "35"; 
		} else if ("Andhra Pradesh".toLowerCase().equals(state)) {
			stateTin = "28";
		} else if ("Andhra Pradesh (New)".toLowerCase().equals(state)) {
			stateTin = "37";
		} else if ("Arunachal Pradesh".toLowerCase().equals(state)) {
			stateTin = "12";
		} else if ("Assam".toLowerCase().equals(state)) {
			stateTin = "18";
		} else if ("Bihar".toLowerCase().equals(state)) {
			stateTin = "10";
		} else if ("Chandigarh".toLowerCase().equals(state)) {
			stateTin = "04";
		} else if ("Chhattisgarh".toLowerCase().equals(state)) {
			stateTin = "22";
		} else if ("Dadra and Nagar Haveli".toLowerCase().equals(state) ) {
			stateTin = "26";
		} else if ("Daman and Diu".toLowerCase().equals(state) ) {
			stateTin = "25";
		}  else if ("Delhi".toLowerCase().equals(state)) {
			stateTin = "07";
		} else if ("Goa".toLowerCase().equals(state)) {
			stateTin = "30";
		} else if ("Gujarat".toLowerCase().equals(state)) {
			stateTin = "24";
		} else if ("Haryana".toLowerCase().equals(state)) {
			stateTin = "06";
		} else if ("Himachal Pradesh".toLowerCase().equals(state)) {
			stateTin = "02";
		} else if ("Jammu and Kashmir".toLowerCase().equals(state) ) {
			stateTin = "01";
		} else if ("Jharkhand".toLowerCase().equals(state)) {
			stateTin = "20";
		} else if ("Karnataka".toLowerCase().equals(state)) {
			stateTin = "29";
		} else if ("Kerala".toLowerCase().equals(state)) {
			stateTin = "32";
		} else if ("Lakshadweep".toLowerCase().equals(state) ) {
			stateTin = "31";
		} else if ("Madhya Pradesh".toLowerCase().equals(state)) {
			stateTin = "23";
		} else if ("Maharashtra".toLowerCase().equals(state)) {
			stateTin = "27";
		} else if ("Manipur".toLowerCase().equals(state)) {
			stateTin = "14";
		} else if ("Meghalaya".toLowerCase().equals(state)) {
			stateTin = "17";
		} else if ("Mizoram".toLowerCase().equals(state)) {
			stateTin = "15";
		} else if ("Nagaland".toLowerCase().equals(state)) {
			stateTin = "13";
		} else if ("Odisha".toLowerCase().equals(state)) {
			stateTin = "21";
		} else if ("Puducherry".toLowerCase().equals(state)) {
			stateTin = "34";
		} else if ("Punjab".toLowerCase().equals(state)) {
			stateTin = "03";
		} else if ("Rajasthan".toLowerCase().equals(state)) {
			stateTin = "08";
		} else if ("Sikkim".toLowerCase().equals(state)) {
			stateTin = "11";
		} else if ("Tamil Nadu".toLowerCase().equals(state)) {
			stateTin = "33";
		} else if ("Telangana".toLowerCase().equals(state)) {
			stateTin = "36";
		} else if ("Tripura".toLowerCase().equals(state)) {
			stateTin = "16";
		} else if ("Uttar Pradesh".toLowerCase().equals(state)) {
			stateTin = "09";
		} else if ("Uttarakhand".toLowerCase().equals(state)) {
			stateTin = "05";
		} else if ("West Bengal".toLowerCase().equals(state)) {
			stateTin = "19";
		} 
		return stateTin;
	}

	/**
	 * Same lookup as tinForState but yields a two-letter code: " tamil nadu" gives "TN".
	 * stateNameForCode reverses these codes, turning "KL" back into "Kerala". Unknown names and
	 * null give null.
	 */
	public static String codeForState(String state) {
		if (state == null) {
			return null;
		}
		state = state.trim().toLowerCase();
		String stateCode = null;
		if ("Andaman and Nicobar Islands".toLowerCase().equals(state)) {
			stateCode = "AN";
		} else if ("Andhra Pradesh".toLowerCase().equals(state)) {
			stateCode = "AP";
		} else if ("Andhra Pradesh (New)".toLowerCase().equals(state)) {
			stateCode = "AD";
		} else if ("Arunachal Pradesh".toLowerCase().equals(state)) {
			stateCode = "AR";
		} else if ("Assam".toLowerCase().equals(state)) {
			stateCode = "AS";
		} else if ("Bihar".toLowerCase().equals(state)) {
			stateCode = "BH";
		} else if ("Chandigarh".toLowerCase().equals(state)) {
			stateCode = "CH";
		} else if ("Chhattisgarh".toLowerCase().equals(state)) {
			stateCode = "CT";
		} else if ("Dadra and Nagar Haveli".toLowerCase().equals(state) ) {
			stateCode = "DN";
		} else if ("Daman and Diu".toLowerCase().equals(state) ) {
			stateCode = "DD";
		}  else if ("Delhi".toLowerCase().equals(state)) {
			stateCode = "DL";
		} else if ("Goa".toLowerCase().equals(state)) {
			stateCode = "GA";
		} else if ("Gujarat".toLowerCase().equals(state)) {
			stateCode = "GJ";
		} else if ("Haryana".toLowerCase().equals(state)) {
			stateCode = "HR";
		} else if ("Himachal Pradesh".toLowerCase().equals(state)) {
			stateCode = "HP";
		} else if ("Jammu and Kashmir".toLowerCase().equals(state) ) {
			stateCode = "JK";
		} else if ("Jharkhand".toLowerCase().equals(state)) {
			stateCode = "JH";
		} else if ("Karnataka".toLowerCase().equals(state)) {
			stateCode = "KA";
		} else if ("Kerala".toLowerCase().equals(state)) {
			stateCode = "KL";
		} else if ("Lakshadweep".toLowerCase().equals(state) ) {
			stateCode = "LD";
		} else if ("Madhya Pradesh".toLowerCase().equals(state)) {
			stateCode = "MP";
		} else if ("Maharashtra".toLowerCase().equals(state)) {
			stateCode = "MH";
		} else if ("Manipur".toLowerCase().equals(state)) {
			stateCode = "MN";
		} else if ("Meghalaya".toLowerCase().equals(state)) {
			stateCode = "ME";
		} else if ("Mizoram".toLowerCase().equals(state)) {
			stateCode = "MI";
		} else if ("Nagaland".toLowerCase().equals(state)) {
			stateCode = "NL";
		} else if ("Odisha".toLowerCase().equals(state)) {
			stateCode = "OR";
		} else if ("Puducherry".toLowerCase().equals(state)) {
			stateCode = "PY";
		} else if ("Punjab".toLowerCase().equals(state)) {
			stateCode = "PB";
		} else if ("Rajasthan".toLowerCase().equals(state)) {
			stateCode = "RJ";
		} else if ("Sikkim".toLowerCase().equals(state)) {
			stateCode = "SK";
		} else if ("Tamil Nadu".toLowerCase().equals(state)) {
			stateCode = "TN";
		} else if ("Telangana".toLowerCase().equals(state)) {
			stateCode = "TS";
		} else if ("Tripura".toLowerCase().equals(state)) {
			stateCode = "TR";
		} else if ("Uttar Pradesh".toLowerCase().equals(state)) {
			stateCode = "UP";
		} else if ("Uttarakhand".toLowerCase().equals(state)) {
			stateCode = "UT";
		} else if ("West Bengal".toLowerCase().equals(state)) {
			stateCode = "WB";
		} 
		return stateCode;
	}


	/**
	 * The untrimmed input is kept in code for the fallback, while the comparisons use a trimmed
	 * lowercase copy, so "Kl " matches "kl". The codes la and dnhdd appear only here. jk returns
	 * "Jammu and Kashmir (UT)", so "Jammu and Kashmir" goes to "JK" in codeForState and comes back
	 * here with the suffix.
	 */
	public static String stateNameForCode(String tempStateCode) {
		String code = tempStateCode;
		if (tempStateCode == null) {
			return null;
		}
		tempStateCode = tempStateCode.trim().toLowerCase();
		String stateName = null;
		if ("an".equals(tempStateCode)) {
			stateName = "Andaman and Nicobar Islands";
		} else if ("ap".equals(tempStateCode)) {
			stateName = "Andhra Pradesh";
		} else if ("ad".equals(tempStateCode)) {
			stateName = "Andhra Pradesh (New)";
		} else if ("ar".equals(tempStateCode)) {
			stateName = "Arunachal Pradesh";
		} else if ("as".equals(tempStateCode)) {
			stateName = "Assam";
		} else if ("bh".equals(tempStateCode)) {
			stateName = "Bihar";
		} else if ("ch".equals(tempStateCode)) {
			stateName = "Chandigarh";
		} else if ("ct".equals(tempStateCode)) {
			stateName = "Chhattisgarh";
		} else if ("dn".equals(tempStateCode) ) {
			stateName = "Dadra and Nagar Haveli";
		} else if ("dd".equals(tempStateCode) ) {
			stateName = "Daman and Diu";
		} else if ("dl".equals(tempStateCode)) {
			stateName = "Delhi";
		} else if ("ga".equals(tempStateCode)) {
			stateName = "Goa";
		} else if ("gj".equals(tempStateCode)) {
			stateName = "Gujarat";
		} else if ("hr".equals(tempStateCode)) {
			stateName = "Haryana";
		} else if ("hp".equals(tempStateCode)) {
			stateName = "Himachal Pradesh";
		} else if ("jk".equals(tempStateCode) ) {
			stateName = "Jammu and Kashmir (UT)";
		} else if ("jh".equals(tempStateCode)) {
			stateName = "Jharkhand";
		} else if ("ka".equals(tempStateCode)) {
			stateName = "Karnataka";
		} else if ("kl".equals(tempStateCode)) {
			stateName = "Kerala";
		} else if ("ld".equals(tempStateCode) ) {
			stateName = "Lakshadweep";
		} else if ("mp".equals(tempStateCode)) {
			stateName = "Madhya Pradesh";
		} else if ("mh".equals(tempStateCode)) {
			stateName = "Maharashtra";
		} else if ("mn".equals(tempStateCode)) {
			stateName = "Manipur";
		} else if ("me".equals(tempStateCode)) {
			stateName = "Meghalaya";
		} else if ("mi".equals(tempStateCode)) {
			stateName = "Mizoram";
		} else if ("nl".equals(tempStateCode)) {
			stateName = "Nagaland";
		} else if ("or".equals(tempStateCode)) {
			stateName = "Odisha";
		} else if ("py".equals(tempStateCode)) {
			stateName = "Puducherry";
		} else if ("pb".equals(tempStateCode)) {
			stateName = "Punjab";
		} else if ("rj".equals(tempStateCode)) {
			stateName = "Rajasthan";
		} else if ("sk".equals(tempStateCode)) {
			stateName = "Sikkim";
		} else if ("tn".equals(tempStateCode)) {
			stateName = "Tamil Nadu";
		} else if ("ts".equals(tempStateCode)) {
			stateName = "Telangana";
		} else if ("tr".equals(tempStateCode)) {
			stateName = "Tripura";
		} else if ("up".equals(tempStateCode)) {
			stateName = "Uttar Pradesh";
		} else if ("ut".equals(tempStateCode)) {
			stateName = "Uttarakhand";
		} else if ("wb".equals(tempStateCode)) {
			stateName = "West Bengal";
		} else if ("la".equals(tempStateCode)) {
			stateName = "Ladhakh (UT)";
		} else if ("dnhdd".equals(tempStateCode) ) {
			stateName = "Dadra and Nagar Haveli and Daman and Diu (UT)";
		} else {
			// not a known code: treat the input as a state name
			stateName = canonicalStateName(code);
		}
		// Because of the fallback, this accepts either a code or a full name. "west bengal" is not
		// a code, so canonicalStateName returns "West Bengal"; an unknown value like "xyz " comes
		// back trimmed as "xyz".
		return stateName;
	}


	/**
	 * Returns the stored spelling of a name regardless of case or surrounding spaces: " GOA" gives
	 * "Goa". Jammu and Kashmir, Ladhakh and the merged Dadra and Daman territory are accepted with
	 * or without the "(UT)" suffix and always come back with it. Unrecognised input is returned
	 * trimmed in its original case; the result is null only for null input.
	 */
	public static String canonicalStateName(String tempStateName) {
		if (tempStateName == null) {
			return null;
		}
		// code keeps the original case for the fallback at the end; tempStateName is the lowercase
		// copy used only for matching.
		String code = tempStateName.trim();
		tempStateName = tempStateName.trim().toLowerCase();
		String stateName;
		if ("andaman and nicobar islands".equals(tempStateName)) {
			stateName = "Andaman and Nicobar Islands";
		} else if ("andhra pradesh".equals(tempStateName)) {
			stateName = "Andhra Pradesh";
		} else if ("andhra pradesh (new)".equals(tempStateName)) {
			stateName = "Andhra Pradesh (New)";
		} else if ("arunachal pradesh".equals(tempStateName)) {
			stateName = "Arunachal Pradesh";
		} else if ("assam".equals(tempStateName)) {
			stateName = "Assam";
		} else if ("bihar".equals(tempStateName)) {
			stateName = "Bihar";
		} else if ("chandigarh".equals(tempStateName)) {
			stateName = "Chandigarh";
		} else if ("chhattisgarh".equals(tempStateName)) {
			stateName = "Chhattisgarh";
		} else if ("dadra and nagar haveli".equals(tempStateName) ) {
			stateName = "Dadra and Nagar Haveli";
		} else if ("daman and diu".equals(tempStateName) ) {
			stateName = "Daman and Diu";
		} else if ("delhi".equals(tempStateName)) {
			stateName = "Delhi";
		} else if ("goa".equals(tempStateName)) {
			stateName = "Goa";
		} else if ("gujarat".equals(tempStateName)) {
			stateName = "Gujarat";
		} else if ("haryana".equals(tempStateName)) {
			stateName = "Haryana";
		} else if ("himachal pradesh".equals(tempStateName)) {
			stateName = "Himachal Pradesh";
		} else if ("jammu and kashmir".equals(tempStateName) || "jammu and kashmir (ut)".equals(tempStateName) ) {
			stateName = "Jammu and Kashmir (UT)";
		} else if ("jharkhand".equals(tempStateName)) {
			stateName = "Jharkhand";
		} else if ("karnataka".equals(tempStateName)) {
			stateName = "Karnataka";
		} else if ("kerala".equals(tempStateName)) {
			stateName = "Kerala";
		} else if ("lakshadweep".equals(tempStateName) ) {
			stateName = "Lakshadweep";
		} else if ("madhya pradesh".equals(tempStateName)) {
			stateName = "Madhya Pradesh";
		} else if ("maharashtra".equals(tempStateName)) {
			stateName = "Maharashtra";
		} else if ("manipur".equals(tempStateName)) {
			stateName = "Manipur";
		} else if ("meghalaya".equals(tempStateName)) {
			stateName = "Meghalaya";
		} else if ("mizoram".equals(tempStateName)) {
			stateName = "Mizoram";
		} else if ("nagaland".equals(tempStateName)) {
			stateName = "Nagaland";
		} else if ("odisha".equals(tempStateName)) {
			stateName = "Odisha";
		} else if ("puducherry".equals(tempStateName)) {
			stateName = "Puducherry";
		} else if ("punjab".equals(tempStateName)) {
			stateName = "Punjab";
		} else if ("rajasthan".equals(tempStateName)) {
			stateName = "Rajasthan";
		} else if ("sikkim".equals(tempStateName)) {
			stateName = "Sikkim";
		} else if ("tamil nadu".equals(tempStateName)) {
			stateName = "Tamil Nadu";
		} else if ("telangana".equals(tempStateName)) {
			stateName = "Telangana";
		} else if ("tripura".equals(tempStateName)) {
			stateName = "Tripura";
		} else if ("uttar pradesh".equals(tempStateName)) {
			stateName = "Uttar Pradesh";
		} else if ("uttarakhand".equals(tempStateName)) {
			stateName = "Uttarakhand";
		} else if ("west bengal".equals(tempStateName)) {
			stateName = "West Bengal";
		} else if ("ladhakh".equals(tempStateName) || "ladhakh (ut)".equals(tempStateName)) {
			stateName = "Ladhakh (UT)";
		} else if ("dadra and nagar haveli and daman and diu".equals(tempStateName) || "dadra and nagar haveli and daman and diu (ut)".equals(tempStateName) ) {
			stateName = "Dadra and Nagar Haveli and Daman and Diu (UT)";
		} else {
			stateName = code;
		}
		return stateName;
	}


	/**
	 * "in" or "india", in any case and with any surrounding spaces, gives "India". Anything else
	 * comes back trimmed and lowercased: "Nepal " gives "nepal", not the original spelling.
	 */
	public static String countryName(String code) {
		if (code == null) {
			return null;
		}
		code = code.trim().toLowerCase();
		String countryLong;
		if ("in".equals(code) || "india".equals(code)) {
			countryLong = "India";
		} else {
			countryLong = code;
		}
		return countryLong;
	}


	/**
	 * Equal means the same country and the same state, ignoring case; county and city are not
	 * compared. Two null countries count as a match. Two null states, one null entity or two null
	 * entities give false, so an entity with no state never equals any entity, including itself.
	 */
	public static boolean sameState(StateEntity s1, StateEntity s2) {
		if (s1 == null && s2 == null) {
			return false;
		}

		if (s1 == null && s2 != null) {
			return false;
		}
		if (s1 != null && s2 == null) {
			return false;
		}

		// These checks ensure both countries are non-null before the lowercase compare below,
		// which would otherwise throw. "India" against "INDIA" passes; "India" against null fails.
		if (s1.getCountry() == null && s2.getCountry() != null) {
			return false;
		} else if (s1.getCountry() != null && s2.getCountry() == null) {
			return false;
		}
		if (s1.getCountry() != null && !s1.getCountry().toLowerCase().equals(s2.getCountry().toLowerCase())) {
			return false;
		}

		if (s1.getState() == null && s2.getState() == null) {
			return false;
		}

		if (s1.getState() == null && s2.getState() != null) {
			return false;
		}
		if (s1.getState() != null && s2.getState() == null) {
			return false;
		}

		// By this point both states are non-null or the method has already returned, so this
		// compare cannot throw.
		if (s1.getState().toLowerCase().equals(s2.getState().toLowerCase())) {
			return true;
		} else {
			return false;
		}

	}


	/**
	 * Same rules as sameState, applied to plain strings. Countries must both be null or equal
	 * ignoring case, and states must both be non-null and equal ignoring case. ("IN", "kerala",
	 * "in", "Kerala") is true, while ("IN", null, "IN", null) is false.
	 */
	public static boolean sameLocation(String country1, String state1, String country2,
			String state2) {
		if (country1 == null && country2 != null) {
			return false;
		} else if (country1 != null && country2 == null) {
			return false;
		}

		if (country1 != null && !country1.toLowerCase().equals(country2.toLowerCase())) {
			return false;
		}

		if (state1 == null && state2 == null) {
			return false;
		}

		if (state1 == null && state2 != null) {
			return false;
		}
		if (state1 != null && state2 == null) {
			return false;
		}

		if (state1.toLowerCase().equals(state2.toLowerCase())) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Exact, case-sensitive match with no trimming, so it expects canonical names such as those
	 * from canonicalStateName; "chandigarh" and " Chandigarh" give false. Only the eight listed
	 * names return true, and null gives false.
	 */
	public static boolean isUnionTerritory(String state) {
		boolean result = false;
		if ("Andaman and Nicobar Islands".equals(state)) {
			result = true;
		} else if ("Chandigarh".equals(state)) {
			result = true;
		} else if ("Dadra and Nagar Haveli".equals(state)) {
			result = true;
		} else if ("Daman and Diu".equals(state)) {
			result = true;
		} else if ("Lakshadweep".equals(state)) {
			result = true;
		} else if ( "Jammu and Kashmir (UT)".equals(state)) {
			result = true;
		} else if ( "Ladhakh (UT)".equals(state)) {
			result = true;
		} else if ("Dadra and Nagar Haveli and Daman and Diu (UT)".equals(state) ) {
			result = true;
		}
		return result;
	}

	/**
	 * Exposes the instance DAO, which is null if construction could not build one.
	 */
	public Dao<StateEntity, Integer> getMainDao() {
		return mainDao;
	}

	/**
	 * Lets a caller supply a DAO when the constructor could not build one; insert, update, delete
	 * and loadById use whatever is set here.
	 */
	public void setMainDao(Dao<StateEntity, Integer> mainDao) {
		this.mainDao = mainDao;
	}


	/**
	 * Ignores case but does not trim, so "KERALA" is true while " Kerala" is false; null is false.
	 */
	public static boolean isKerala(String state) {
		return (state != null) && (KERALA_NAME.toLowerCase().equals(state.toLowerCase()));
	}
}
