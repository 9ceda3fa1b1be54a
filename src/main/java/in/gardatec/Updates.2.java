package in.gardatec;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import java.util.List;
import brivomex.entities.StateEntity;

public class Updates {

    public static final String TEMP_MARKER = "_TEMP_";

    /**
     * Returns the first row whose state equals stateName and country is "India", or null. Null
     * also comes back when the query throws, since the exception is only printed.
     */
    private static StateEntity findStateByName(Dao<StateEntity, Integer> stateDao, String stateName) {
        try {
            PreparedQuery<StateEntity> preparedQuery = stateDao.queryBuilder().where()
                    .eq("state", stateName)
                    .and()
                    .eq("country", "India")
                    .prepare();

            List<StateEntity> state = stateDao.query(preparedQuery);

            if (state.size() > 0) {
                return state.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Like findStateByName, but also requires an exact city match, so one state can map to several
     * rows.
     */
    private static StateEntity findStateByNameAndCity(Dao<StateEntity, Integer> stateDao, String stateName, String city) {
        try {
            PreparedQuery<StateEntity> preparedQuery = stateDao.queryBuilder().where()
                    .eq("state", stateName)
                    .and()
                    .eq("city", city)
                    .and()
                    .eq("country", "India")
                    .prepare();

            List<StateEntity> state = stateDao.query(preparedQuery);

            if (state.size() > 0) {
                return state.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Keyed on state name alone, so rerunning adds nothing for states already present. An existing
     * row keeps its own city, code and tin; these arguments are used only when inserting.
     */
    private static void createStateIfAbsent(Dao<StateEntity, Integer> stateDao, String stateName, String shortcode, String tin, String city) {
        try {
            StateEntity state = findStateByName(stateDao, stateName);

            // A failed lookup also yields null, so the insert is still attempted.
            if (state == null) {
                state = new StateEntity();

                state.setCity(city);
                // Must match the country the lookups filter on, or later runs would not find this
                // row and would insert it again.
                state.setCountry("India");
                state.setCounty("");
                state.setState(stateName);
                state.setStateCode(shortcode);
                state.setTin(tin);

                stateDao.create(state);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts one row per (state, city) pair, unlike createStateIfAbsent, which allows one row per
     * state.
     */
    private static void createStateIfAbsentForCity(Dao<StateEntity, Integer> stateDao, String stateName, String shortcode, String tin, String city) {
        try {
            StateEntity state = findStateByNameAndCity(stateDao, stateName, city);

            if (state == null) {
                state = new StateEntity();

                state.setCity(city);
                state.setCountry("India");
                state.setCounty("");
                state.setState(stateName);
                state.setStateCode(shortcode);
                state.setTin(tin);

                stateDao.create(state);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each insert is independent. A failure inside one helper is printed and the rest still run.
     * Only a failure creating the DAO skips them all.
     */
    private static void seedStates(JdbcConnectionSource connectionSource) {
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);

            // Codes are passed as strings, so values like "04" keep their leading zero.
            createStateIfAbsent(stateDao, "Andaman and Nicobar Islands", "AN", "35", "Port Blair*");
            createStateIfAbsent(stateDao, "Andhra Pradesh", "AP", "28", "Adilabad");
            // Name matching is exact, so "Andhra Pradesh (New)" is a separate row from "Andhra
            // Pradesh".
            createStateIfAbsent(stateDao, "Andhra Pradesh (New)", "AD", "37", "Amadalavalasa");
            createStateIfAbsent(stateDao, "Arunachal Pradesh", "AR", "12", "Along");
            createStateIfAbsent(stateDao, "Assam", "AS", "18", "Abhayapuri");
            createStateIfAbsent(stateDao, "Bihar", "BH", "10", "Amarpur");
            createStateIfAbsent(stateDao, "Chandigarh", "CH", "04", "Chandigarh*");
            createStateIfAbsent(stateDao, "Chhattisgarh", "CT", "22", "Ahiwara");
            createStateIfAbsent(stateDao, "Dadra and Nagar Haveli", "DN", "26", "Amli");
            createStateIfAbsent(stateDao, "Daman and Diu", "DD", "25", "Daman and Diu");
            createStateIfAbsent(stateDao, "Delhi", "DL", "07", "Delhi");
            createStateIfAbsent(stateDao, "Goa", "GA", "30", "Aldona");
            createStateIfAbsent(stateDao, "Gujarat", "GJ", "24", "Adalaj");
            createStateIfAbsent(stateDao, "Haryana", "HR", "06", "Asankhurd");
            createStateIfAbsent(stateDao, "Himachal Pradesh", "HP", "02", "Arki");
            createStateIfAbsent(stateDao, "Jammu and Kashmir", "JK", "01", "Achabbal");
            createStateIfAbsent(stateDao, "Jharkhand", "JH", "20", "Amlabad");
            createStateIfAbsent(stateDao, "Karnataka", "KA", "29", "Adiyara");
            createStateIfAbsent(stateDao, "Kerala", "KL", "32", "Adoor");
            createStateIfAbsent(stateDao, "Lakshadweep", "LD", "31", "Amini");
            createStateIfAbsent(stateDao, "Madhya Pradesh", "MP", "23", "Ashok Nagar");
            createStateIfAbsent(stateDao, "Maharashtra", "MH", "27", "Achalpur");
            createStateIfAbsent(stateDao, "Manipur", "MN", "14", "Thoubal");
            createStateIfAbsent(stateDao, "Meghalaya", "ME", "17", "Jowai");
            createStateIfAbsent(stateDao, "Mizoram", "MI", "15", "Aizawl");
            createStateIfAbsent(stateDao, "Nagaland", "NL", "13", "Dimapur");
            createStateIfAbsent(stateDao, "Odisha", "OR", "21", "Anandapur");
            createStateIfAbsent(stateDao, "Puducherry", "PY", "34", "Karaikal");
            createStateIfAbsent(stateDao, "Punjab", "PB", "03", "Ahmedgarh");
            createStateIfAbsent(stateDao, "Rajasthan", "RJ", "08", "Ajmer");
            createStateIfAbsent(stateDao, "Sikkim", "SK", "11", "Gangtok*");
            createStateIfAbsent(stateDao, "Tamil Nadu", "TN", "33", "Arakkonam");
            createStateIfAbsent(stateDao, "Telangana", "TS", "36", "Hyderabad");
            createStateIfAbsent(stateDao, "Tripura", "TR", "16", "Agartala");
            createStateIfAbsent(stateDao, "Uttar Pradesh", "UP", "09", "Achhnera");
            createStateIfAbsent(stateDao, "Uttarakhand", "UT", "05", "Almora");
            createStateIfAbsent(stateDao, "West Bengal", "WB", "19", "Adra");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
