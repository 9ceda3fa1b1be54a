package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.Updates;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACStates;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * JDialogCityData cannot be built headless (JDialog), so this runs what its state field and Save
 * button do, on the connection the company dialog hands it, at first run.
 */
public class JDialogCityDataTest {

    @Test
    public void firstRunCityIsSavedInTheCompanyDialogsDatabase() throws Exception {
        // First run: no company is open, Common.connection holds no database.
        Common.currentCompany = null;
        // No company database is open, so every lookup below must use the dialog's own connection.
        Common.connection = new SBConnection(null);
        // The company dialog's connection, as Main upgrades and MainFrame opens it.
        SBConnection userDataConn = new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
        // Upgrading brings the default database's tables up to date, so state lookups find rows.
        Updates.upgrade(userDataConn, new Company("__default__", "", "", false, 0, null, 0, ""));

        SBACStates states = new SBACStates(userDataConn);
        states.setCountry("India");
        // The first suggestion for the prefix is expected to be Maharashtra, checked next.
        AutosuggesterItem picked = states.getSuggestions("Maharash", 2000).get(0);
        StateEntity pickedState = (StateEntity) picked.getObj();
        assertEquals("Maharashtra", pickedState.getState());

        // The default database persists between runs, so the nanoTime suffix keeps the city new.
        String city = "Igatpuri " + System.nanoTime();
        // Confirms the city is absent before inserting.
        assertNull(State.findEntity(userDataConn.getConnection(), pickedState.getState(), "", city));
        State newState = new State();
        newState.setCity(city);
        newState.setCounty("");
        newState.setState(pickedState.getState());
        newState.setCountry("India");
        newState.setStateCode(pickedState.getStateCode());
        // State code and tin are copied from the picked state, which the tin check below relies
        // on.
        newState.setTin(pickedState.getTin());
        State.insertState(userDataConn.getConnection(), newState);

        // The company dialog's Save looks the city up on the same connection.
        State saved = State.findByStateCityCountry(userDataConn.getConnection(), "Maharashtra", city, "India");
        // Closed before the assertions; the saved row is already read into memory.
        userDataConn.getConnection().close();
        assertNotNull(saved);
        assertEquals("27", saved.getTin());
    }
}
