/*
 * Holds one bill's header, party, amount and transport fields, with its goods lines nested from
 * itemList, for Gson to write as a JSON object. The class is write-only: callers fill it through
 * the setters, and Gson reads the private fields by reflection, so each field name, or its
 * @SerializedName value, becomes the JSON key. Every number field is a boxed Integer or a
 * BigDecimal, so any of them can stay null, and with Gson's default settings a null field is left
 * out of the output.
 */
package in.gardatec.gst.excel.json;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;
import java.util.List;

/**
 * One bill of the e-way bill JSON file: document, consignor, consignee, value and transport
 * details, with the goods lines in itemList.
 */
public class InvoiceObj {

    /**
     * Identifiers, type codes and names are kept exactly as the caller sets them; nothing in this
     * class checks, trims or formats them before serialization.
     */
    private String userGstin;
    private String supplyType;
    private Integer subSupplyType;
    private String docType;
    private String docNo;
    /**
     * Both dates are plain strings, so the caller decides the exact date text written to JSON; no
     * Date conversion or parsing happens here.
     */
    private String docDate;
    private Integer transType;
    private String fromGstin;
    private String fromTrdName;
    private String fromAddr1;
    private String fromAddr2;
    private String fromPlace;
    /**
     * Pincodes and state codes are Integer values, so they are written as JSON numbers, and an
     * Integer cannot keep any leading zeros a text code might have had.
     */
    private Integer fromPincode;
    private Integer fromStateCode;
    private Integer actualFromStateCode;
    private String toGstin;
    private String toTrdName;
    private String toAddr1;
    private String toAddr2;
    private String toPlace;
    private Integer toPincode;
    private Integer toStateCode;
    private Integer actualToStateCode;
    /**
     * Amounts are BigDecimal, so Gson writes the values the caller set without the binary rounding
     * a double could add; any scaling to two places has to happen before the setter is called.
     */
    private BigDecimal totalValue;
    private BigDecimal cgstValue;
    private BigDecimal sgstValue;
    private BigDecimal igstValue;
    private BigDecimal cessValue;
    /**
     * The JSON key comes from the annotation, TotNonAdvolVal, and not from the field name;
     * renaming the field leaves the output unchanged, while editing the annotation changes it.
     */
    @SerializedName("TotNonAdvolVal")
    private BigDecimal totalNonAdvolVal;
    /**
     * Written under the key OthValue for the same reason; every field without an annotation uses
     * its own name as the key.
     */
    @SerializedName("OthValue")
    private BigDecimal otherValue;
    private BigDecimal totInvValue;
    private Integer transMode;
    private Integer transDistance;
    private String transporterName;
    private String transporterId;
    private String transDocNo;
    private String transDocDate;
    private String vehicleNo;
    private String vehicleType;
    private Integer mainHsnCode;
    /**
     * Each Item in this list becomes a nested object in a JSON array; a null list is omitted like
     * any other null field, while an empty list is written as an empty array.
     */
    private List<Item> itemList;

    /**
     * Each setter only assigns its field: there is no validation, copying or derived value, so
     * setting a field twice keeps the last value.
     */
    public void setUserGstin(String userGstin) {
        this.userGstin = userGstin;
    }

    public void setSupplyType(String supplyType) {
        this.supplyType = supplyType;
    }

    public void setSubSupplyType(Integer subSupplyType) {
        this.subSupplyType = subSupplyType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public void setFromGstin(String fromGstin) {
        this.fromGstin = fromGstin;
    }

    public void setFromTrdName(String fromTrdName) {
        this.fromTrdName = fromTrdName;
    }

    public void setFromAddr1(String fromAddr1) {
        this.fromAddr1 = fromAddr1;
    }

    public void setFromAddr2(String fromAddr2) {
        this.fromAddr2 = fromAddr2;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public void setFromPincode(Integer fromPincode) {
        this.fromPincode = fromPincode;
    }

    public void setFromStateCode(Integer fromStateCode) {
        this.fromStateCode = fromStateCode;
    }

    public void setActualFromStateCode(Integer actualFromStateCode) {
        this.actualFromStateCode = actualFromStateCode;
    }

    public void setToGstin(String toGstin) {
        this.toGstin = toGstin;
    }

    public void setToTrdName(String toTrdName) {
        this.toTrdName = toTrdName;
    }

    public void setToAddr1(String toAddr1) {
        this.toAddr1 = toAddr1;
    }

    public void setToAddr2(String toAddr2) {
        this.toAddr2 = toAddr2;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public void setToPincode(Integer toPincode) {
        this.toPincode = toPincode;
    }

    public void setToStateCode(Integer toStateCode) {
        this.toStateCode = toStateCode;
    }

    public void setActualToStateCode(Integer actualToStateCode) {
        this.actualToStateCode = actualToStateCode;
    }

    public void setTotalValue(BigDecimal totalValue) {
        this.totalValue = totalValue;
    }

    public void setCgstValue(BigDecimal cgstValue) {
        this.cgstValue = cgstValue;
    }

    public void setSgstValue(BigDecimal sgstValue) {
        this.sgstValue = sgstValue;
    }

    public void setIgstValue(BigDecimal igstValue) {
        this.igstValue = igstValue;
    }

    public void setCessValue(BigDecimal cessValue) {
        this.cessValue = cessValue;
    }

    public void setTotalNonAdvolVal(BigDecimal totalNonAdvolVal) {
        this.totalNonAdvolVal = totalNonAdvolVal;
    }

    public void setOtherValue(BigDecimal otherValue) {
        this.otherValue = otherValue;
    }

    public void setTotInvValue(BigDecimal totInvValue) {
        this.totInvValue = totInvValue;
    }

    public void setTransMode(Integer transMode) {
        this.transMode = transMode;
    }

    public void setTransDistance(Integer transDistance) {
        this.transDistance = transDistance;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    public void setTransporterId(String transporterId) {
        this.transporterId = transporterId;
    }

    public void setTransDocNo(String transDocNo) {
        this.transDocNo = transDocNo;
    }

    public void setTransDocDate(String transDocDate) {
        this.transDocDate = transDocDate;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setMainHsnCode(Integer mainHsnCode) {
        this.mainHsnCode = mainHsnCode;
    }

    /**
     * The list is stored by reference, so items the caller adds to it before serialization still
     * appear in the output.
     */
    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }
}
