package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "service_tax_services")
public class ServiceTaxServiceEntity
{

    public static final String SERVICE_CATEGORY    = "service_category";
    public static final String INTRODUCTION_DATE   = "introduction_date";
    public static final String DELETED             = "deleted";
    /**
     * It holds only column-name constants, which the annotations below reference; nothing in this
     * file creates an instance of it.
     */
    public class AccountingCode
    {

        public static final String TAX_COLLECTION      = "ac_tax_collection";
        public static final String OTHER_RECEIPTS      = "ac_other_receipts";
        public static final String DEDUCT_REFUNDS      = "ac_deduct_refunds";
        public static final String EDUCATION_CESS      = "ac_education_cess";
    }
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = SERVICE_CATEGORY, canBeNull = false)
    protected String serviceCategory;
    /**
     * DATE_STRING makes ORMLite write the date as text in the given pattern, so any time of day is
     * dropped on save and a read-back Date holds midnight of that day.
     */
    @DatabaseField(columnName = INTRODUCTION_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date introductionDate;
    @DatabaseField(columnName = AccountingCode.TAX_COLLECTION, canBeNull = true)
    protected String taxCollection;
    @DatabaseField(columnName = AccountingCode.OTHER_RECEIPTS, canBeNull = true)
    protected String otherReceipts;
    @DatabaseField(columnName = AccountingCode.DEDUCT_REFUNDS, canBeNull = true)
    protected String deductRefunds;
    @DatabaseField(columnName = AccountingCode.EDUCATION_CESS, canBeNull = true)
    protected String educationCess;
    /**
     * A text flag rather than a boolean, with column default "n"; a freshly constructed object
     * holds null until it is set or loaded.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    /**
     * Needed by ORMLite, which creates the object empty and then fills the mapped fields from a
     * row.
     */
    public ServiceTaxServiceEntity()
    {
    }

    /**
     * Copies references, so the new object shares the same Date instance as the source; changing
     * that Date through either object changes both.
     */
    public ServiceTaxServiceEntity(ServiceTaxServiceEntity object)
    {
        this.id = object.id;
        this.serviceCategory = object.serviceCategory;
        this.introductionDate = object.introductionDate;
        this.taxCollection = object.taxCollection;
        this.otherReceipts = object.otherReceipts;
        this.deductRefunds = object.deductRefunds;
        this.educationCess = object.educationCess;
        this.deleted = object.deleted;
    }

    /**
     * Returns the database id of this entity
     *
     * @return the entity id
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the database id of the entity
     *
     * @param id the id in the database table
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return the serviceCategory
     */
    public String getServiceCategory()
    {
        return serviceCategory;
    }

    /**
     * @param serviceCategory the serviceCategory to set
     */
    public void setServiceCategory(String serviceCategory)
    {
        this.serviceCategory = serviceCategory;
    }

    /**
     * @return the introductionDate
     */
    public Date getIntroductionDate()
    {
        return introductionDate;
    }

    /**
     * @param introductionDate the introductionDate to set
     */
    public void setIntroductionDate(Date introductionDate)
    {
        this.introductionDate = introductionDate;
    }

    /**
     * @return the taxCollection
     */
    public String getTaxCollection()
    {
        return taxCollection;
    }

    /**
     * @param taxCollection the taxCollection to set
     */
    public void setTaxCollection(String taxCollection)
    {
        this.taxCollection = taxCollection;
    }

    /**
     * @return the otherReceipts
     */
    public String getOtherReceipts()
    {
        return otherReceipts;
    }

    /**
     * @param otherReceipts the otherReceipts to set
     */
    public void setOtherReceipts(String otherReceipts)
    {
        this.otherReceipts = otherReceipts;
    }

    /**
     * @return the deductRefunds
     */
    public String getDeductRefunds()
    {
        return deductRefunds;
    }

    /**
     * @param deductRefunds the deductRefunds to set
     */
    public void setDeductRefunds(String deductRefunds)
    {
        this.deductRefunds = deductRefunds;
    }

    /**
     * @return the educationCess
     */
    public String getEducationCess()
    {
        return educationCess;
    }

    /**
     * @param educationCess the educationCess to set
     */
    public void setEducationCess(String educationCess)
    {
        this.educationCess = educationCess;
    }

    /**
     * @return the deleted
     */
    public String getDeleted()
    {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Example: id 1 with every other field null goes 7, 379, 20466, 1105164, 59678856, and the
        // next multiplication by 54 passes the int range and wraps, as int arithmetic does.
        hash = 54 * hash + this.id;
        hash = 54 * hash + (this.serviceCategory != null ? this.serviceCategory.hashCode() : 0);
        hash = 54 * hash + (this.introductionDate != null ? this.introductionDate.hashCode() : 0);
        hash = 54 * hash + (this.taxCollection != null ? this.taxCollection.hashCode() : 0);
        hash = 54 * hash + (this.otherReceipts != null ? this.otherReceipts.hashCode() : 0);
        hash = 54 * hash + (this.deductRefunds != null ? this.deductRefunds.hashCode() : 0);
        hash = 54 * hash + (this.educationCess != null ? this.educationCess.hashCode() : 0);
        hash = 54 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        // Exact class match through Class.equals, so an instance of a subclass is never equal to a
        // plain ServiceTaxServiceEntity.
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }
        final ServiceTaxServiceEntity other = (ServiceTaxServiceEntity) obj;
        // The id is compared first; two unsaved objects both hold 0 and fall through to the field
        // comparisons.
        if (this.id != other.id) {
            return false;
        }
        if ((this.serviceCategory == null) ? (other.serviceCategory != null) : !this.serviceCategory.equals(other.serviceCategory)) {
            return false;
        }
        // Compared by reference first and then by Date.equals, which compares millisecond values,
        // so two separately loaded rows with the same stored day match.
        if (this.introductionDate != other.introductionDate && (this.introductionDate == null || !this.introductionDate.equals(other.introductionDate))) {
            return false;
        }
        if ((this.taxCollection == null) ? (other.taxCollection != null) : !this.taxCollection.equals(other.taxCollection)) {
            return false;
        }
        if ((this.otherReceipts == null) ? (other.otherReceipts != null) : !this.otherReceipts.equals(other.otherReceipts)) {
            return false;
        }
        if ((this.deductRefunds == null) ? (other.deductRefunds != null) : !this.deductRefunds.equals(other.deductRefunds)) {
            return false;
        }
        // deleted is compared as text, so "n" and "N" differ.
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.educationCess == null) ? (other.educationCess != null) : !this.educationCess.equals(other.educationCess)) {
            return false;
        }
        return true;
    }
}
