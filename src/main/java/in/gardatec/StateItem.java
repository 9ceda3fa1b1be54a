/*
 * Plain holder for one client address entry, filled through setters and read through getters with
 * no checks or derived values. Every field starts null until it is set.
 */
package in.gardatec;

import brivomex.entities.StateEntity;

/**
 * One of a client's addresses (billing or shipping) offered in the address combo box.
 */
public class StateItem {

    private String clientName;
    private String address;
    private String city;
    private String zip;
    /**
     * The state is kept both as an entity and as a separate name; the setters do not keep them in
     * step, so a caller that changes one must also set the other.
     */
    private StateEntity state;
    private String stateName;
    /**
     * The address as shown in the dialog (html).
     */
    private String shipping;

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }
}
