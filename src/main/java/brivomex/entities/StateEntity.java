package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="states")
public class StateEntity
{
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Column names for the fields below; the annotations use these constants, so changing a value
     * renames the column.
     */
    public static final String CITY = "city";
    public static final String COUNTY = "county";
    public static final String STATE = "state";
    public static final String COUNTRY = "country";
    public static final String STATE_CODE = "state_code";
    public static final String TIN = "tin";

    @DatabaseField(columnName = STATE, canBeNull = false)
    protected String state;

    @DatabaseField(columnName = COUNTY, canBeNull = true, defaultValue = "")
    protected String county;

    @DatabaseField(columnName = CITY, canBeNull = true, defaultValue = "")
    protected String city;

    @DatabaseField(columnName = COUNTRY, canBeNull = true, defaultValue = "")
    protected String country;

    @DatabaseField(columnName = STATE_CODE, canBeNull = true, defaultValue = "")
    protected String stateCode;

    @DatabaseField(columnName = TIN, canBeNull = true, defaultValue = "")
    protected String tin;

    /**
     * Rows of CompanyDetailsEntity whose field named state refers to this row; each
     * foreignFieldName string must match a field name in the target entity class, or ORMLite
     * cannot build the collection.
     */
    @ForeignCollectionField(foreignFieldName = "state")
    protected ForeignCollection<CompanyDetailsEntity> companyDetails;

    /**
     * ClientEntity links to a state twice, once for billing and once for shipping, so two
     * collections are needed, each tied to one field name; the invoice collections below follow
     * the same split.
     */
    @ForeignCollectionField(foreignFieldName = "billingState")
    protected ForeignCollection<ClientEntity> clientsBillingState;

    @ForeignCollectionField(foreignFieldName = "shippingState")
    protected ForeignCollection<ClientEntity> clientsShippingState;

    /**
     * None of these collections sets eager, so by ORMLite's default they are lazy and run a query
     * when iterated, which needs the database connection to be open at that point.
     */
    @ForeignCollectionField(foreignFieldName = "clientBillingState")
    protected ForeignCollection<InvoiceEntity> invoicesBillingState;

    @ForeignCollectionField(foreignFieldName = "clientShippingState")
    protected ForeignCollection<InvoiceEntity> invoicesShippingState;

    /**
     * Copies every field by reference, including the five foreign collections, so both objects
     * iterate over the same collection objects.
     */
    public StateEntity(StateEntity object)
    {
        this.id = object.id;
        this.state = object.state;
        this.county = object.county;
        this.city = object.city;
        this.country = object.country;
        this.companyDetails = object.companyDetails;
        this.clientsBillingState = object.clientsBillingState;
        this.clientsShippingState = object.clientsShippingState;
        this.invoicesBillingState = object.invoicesBillingState;
        this.invoicesShippingState = object.invoicesShippingState;
        this.stateCode = object.stateCode;
        this.tin = object.tin;
    }

    /**
     * Needed by ORMLite, which builds the object empty and then fills fields and collections from
     * a row.
     */
    public StateEntity()
    {
    }

    /**
     * Leaves stateCode, tin and the foreign collections null until they are set through the
     * setters or a row is loaded.
     */
    public StateEntity(int id, String state, String county, String city, String country)
    {
        this.id = id;
        this.state = state;
        this.county = county;
        this.city = city;
        this.country = country;
    }

    /**
     * Returns the database id of this entity
     * @return the entity id
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the database id of the entity
     * @param id the id in the database table
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return the state
     */
    public String getState()
    {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * @return the county
     */
    public String getCounty()
    {
        return county;
    }

    /**
     * @param county the county to set
     */
    public void setCounty(String county)
    {
        this.county = county;
    }

    /**
     * @return the city
     */
    public String getCity()
    {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city)
    {
        this.city = city;
    }

    /**
     * @return the country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country)
    {
        this.country = country;
    }

    /**
     * @return the stateCode
     */
    public String getStateCode()
    {
        return stateCode;
    }

    /**
     * @param stateCode the stateCode to set
     */
    public void setStateCode(String stateCode)
    {
        this.stateCode = stateCode;
    }

    /**
     * @return the companyDetails
     */
    public ForeignCollection<CompanyDetailsEntity> getCompanyDetails()
    {
        return companyDetails;
    }

    /**
     * @param companyDetails the companyDetails to set
     */
    public void setCompanyDetails(ForeignCollection<CompanyDetailsEntity> companyDetails)
    {
        this.companyDetails = companyDetails;
    }

    /**
     * @return the clientsBillingState
     */
    public ForeignCollection<ClientEntity> getClientsBillingState()
    {
        return clientsBillingState;
    }

    /**
     * @param clientsBillingState the clientsBillingState to set
     */
    public void setClientsBillingState(ForeignCollection<ClientEntity> clientsBillingState)
    {
        this.clientsBillingState = clientsBillingState;
    }

    /**
     * @return the clientsShippingState
     */
    public ForeignCollection<ClientEntity> getClientsShippingState()
    {
        return clientsShippingState;
    }

    /**
     * @param clientsShippingState the clientsShippingState to set
     */
    public void setClientsShippingState(ForeignCollection<ClientEntity> clientsShippingState)
    {
        this.clientsShippingState = clientsShippingState;
    }

    /**
     * @return the invoicesBillingState
     */
    public ForeignCollection<InvoiceEntity> getInvoicesBillingState()
    {
        return invoicesBillingState;
    }

    /**
     * @param invoicesBillingState the invoicesBillingState to set
     */
    public void setInvoicesBillingState(ForeignCollection<InvoiceEntity> invoicesBillingState)
    {
        this.invoicesBillingState = invoicesBillingState;
    }

    /**
     * @return the invoicesShippingState
     */
    public ForeignCollection<InvoiceEntity> getInvoicesShippingState()
    {
        return invoicesShippingState;
    }

    /**
     * @param invoicesShippingState the invoicesShippingState to set
     */
    public void setInvoicesShippingState(ForeignCollection<InvoiceEntity> invoicesShippingState)
    {
        this.invoicesShippingState = invoicesShippingState;
    }

    /**
     * @return the tin
     */
    public String getTin()
    {
        return tin;
    }

    /**
     * @param tin the tin to set
     */
    public void setTin(String tin)
    {
        this.tin = tin;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Example: id 2 with all names null goes 7, 555, 43845, 3463755, 273636645, and the last
        // multiplication by 79 overflows and wraps. stateCode, tin and the collections take no
        // part, which matches equals.
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.state != null ? this.state.hashCode() : 0);
        hash = 79 * hash + (this.county != null ? this.county.hashCode() : 0);
        hash = 79 * hash + (this.city != null ? this.city.hashCode() : 0);
        hash = 79 * hash + (this.country != null ? this.country.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain StateEntity,
        // even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StateEntity other = (StateEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // Each name is compared with a null-aware test, so an empty string and null count as
        // different values; two states that differ only in stateCode or tin still compare equal.
        if ((this.state == null) ? (other.state != null) : !this.state.equals(other.state)) {
            return false;
        }
        if ((this.county == null) ? (other.county != null) : !this.county.equals(other.county)) {
            return false;
        }
        if ((this.city == null) ? (other.city != null) : !this.city.equals(other.city)) {
            return false;
        }
        if ((this.country == null) ? (other.country != null) : !this.country.equals(other.country)) {
            return false;
        }
        return true;
    }
}
