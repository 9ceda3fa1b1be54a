package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import brivomex.entities.StateEntity;

public class Updates {
    public static final String TEMP_MARKER = "_TEMP_";
    // Fills in state code and TIN for each state; several spellings of the same state name are covered
    private static void updateStateCodes(JdbcConnectionSource connectionSource){
        try {
            // The DAO is used only to run raw SQL, so the table and column names in the statements
            // below are written out by hand and must match the schema themselves.
            Dao<StateEntity,Integer> stateDao = DaoManager.createDao(connectionSource,StateEntity.class);
            // Each statement matches the state name by exact equality, so every stored spelling
            // needs its own line. Rows whose name matches none of them keep their current code and
            // TIN.
            stateDao.executeRaw("UPDATE states SET state_code='AN',tin='35' WHERE state='Andaman and Nicobar Islands'");
            stateDao.executeRaw("UPDATE states SET state_code='AP',tin='28' WHERE state='Andhra Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='AD',tin='37' WHERE state='Andhra pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='AR',tin='12' WHERE state='Arunachal Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='AS',tin='18' WHERE state='Assam'");
            stateDao.executeRaw("UPDATE states SET state_code='BH',tin='10' WHERE state='Bihar'");
            // TINs are quoted strings so the leading zero survives, as in '04'. Written as
            // numbers, they could lose it.
            stateDao.executeRaw("UPDATE states SET state_code='CH',tin='04' WHERE state='Chandigarh'");
            stateDao.executeRaw("UPDATE states SET state_code='CT',tin='22' WHERE state='Chhattisgarh'");
            stateDao.executeRaw("UPDATE states SET state_code='DN',tin='26' WHERE state='Dadra and Nagar Haveli'");
            stateDao.executeRaw("UPDATE states SET state_code='DD',tin='25' WHERE state='Daman and Diu'");
            stateDao.executeRaw("UPDATE states SET state_code='DL',tin='07' WHERE state='Delhi'");
            stateDao.executeRaw("UPDATE states SET state_code='GA',tin='30' WHERE state='Goa'");
            stateDao.executeRaw("UPDATE states SET state_code='GJ',tin='24' WHERE state='Gujarat'");
            stateDao.executeRaw("UPDATE states SET state_code='HR',tin='06' WHERE state='Haryana'");
            stateDao.executeRaw("UPDATE states SET state_code='HP',tin='02' WHERE state='Himachal Pradesh'");
            // The statements do not depend on each other, and each writes constant values, so
            // running the whole method again leaves the same result.
            stateDao.executeRaw("UPDATE states SET state_code='JK', tin='01' WHERE state='Jammu & Kashmir'");
            stateDao.executeRaw("UPDATE states SET state_code='JK', tin='01' WHERE state='Jammu and Kashmir'");
            stateDao.executeRaw("UPDATE states SET state_code='JH', tin='20' WHERE state='Jharkhand'");
            stateDao.executeRaw("UPDATE states SET state_code='KA', tin='29' WHERE state='Karnataka'");
            stateDao.executeRaw("UPDATE states SET state_code='KL', tin='32' WHERE state='Kerala'");
            stateDao.executeRaw("UPDATE states SET state_code='LD', tin='31' WHERE state='Lakshadweep'");
            stateDao.executeRaw("UPDATE states SET state_code='MP', tin='23' WHERE state='Madhya Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='MP', tin='23' WHERE state='Madhya pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='MH', tin='27' WHERE state='Maharashtra'");
            stateDao.executeRaw("UPDATE states SET state_code='MN', tin='14' WHERE state='Manipur'");
            stateDao.executeRaw("UPDATE states SET state_code='ME', tin='17' WHERE state='Meghalaya'");
            stateDao.executeRaw("UPDATE states SET state_code='MI', tin='15' WHERE state='Mizoram'");
            stateDao.executeRaw("UPDATE states SET state_code='NL', tin='13' WHERE state='Nagaland'");
            stateDao.executeRaw("UPDATE states SET state_code='OR', tin='21' WHERE state='Odisha'");
            stateDao.executeRaw("UPDATE states SET state_code='PY', tin='34' WHERE state='Puducherry'");
            stateDao.executeRaw("UPDATE states SET state_code='PB', tin='03' WHERE state='Punjab'");
            stateDao.executeRaw("UPDATE states SET state_code='RJ', tin='08' WHERE state='Rajasthan'");
            stateDao.executeRaw("UPDATE states SET state_code='SK', tin='11' WHERE state='Sikkim'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='Tamil Nadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='Tamil nadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='TamilNadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TS', tin='36' WHERE state='Telangana'");
            stateDao.executeRaw("UPDATE states SET state_code='TR', tin='16' WHERE state='Tripura'");
            stateDao.executeRaw("UPDATE states SET state_code='UP', tin='09' WHERE state='Uttar Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='UT', tin='05' WHERE state='Uttarakhand'");
            stateDao.executeRaw("UPDATE states SET state_code='WB', tin='19' WHERE state='West Bengal'");
            stateDao.executeRaw("UPDATE states SET state_code='WB', tin='19' WHERE state='West bengal'");
            // A lowercase spelling needs its own statement, just like the ones above, because
            // matching is exact.
            stateDao.executeRaw("UPDATE states SET state_code='MH', tin='27' WHERE state='maharashtra'");
        }catch (Exception e){
            // The error is only printed and not rethrown, so the caller carries on whether or not
            // the update finished.
            e.printStackTrace();
        }
    }

}
