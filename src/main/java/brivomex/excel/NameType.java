/*
 * Holds fixed column-header catalogues for tables: each public static list is an ordered run of
 * NameType entries pairing a header string with a Types tag, and the plain String constants hold
 * section titles and row labels. The class does no work itself, since apart from two constructors
 * it has no code, so whatever reads these lists decides how each name and tag is used. All lists
 * are built once, when the class is first initialised, and every caller shares the same instances.
 * Position in a list is its only ordering information, and entries with an empty name keep a
 * column slot open without any header text.
 */
package brivomex.excel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A plain mutable holder of one header string and one tag. It has no equals or hashCode override,
 * so two entries built with the same name and type are still separate objects and compare unequal
 * with equals; any code that looks up an entry must compare the name and type fields itself.
 */
public class NameType {

    /**
     * Four tags for the kind of value a column holds. The lists in this class use only STRING,
     * DATE and DECIMAL; no entry here is tagged NUMBER, so a tag check that handles NUMBER is
     * never reached through these catalogues.
     */
    public enum Types{
        /**
         * Ordinals follow declaration order: STRING is 0, NUMBER is 1, DATE is 2 and DECIMAL is 3.
         * Inserting a constant in the middle shifts every later ordinal, which matters to any code
         * that stores or compares ordinal() values rather than the constants themselves.
         */
        STRING,NUMBER,DATE,DECIMAL;
    }

    /**
     * Value kind for the column. The field is public and not final, so any code holding an entry,
     * including one taken from the shared static lists, can reassign it, and the change is seen by
     * every other user of that list.
     */
    public Types type;

    /**
     * Header text exactly as given, padding included: for example "  GSTIN  " is nine characters,
     * not five. It may also be the empty string, which several summary lists use for slots with no
     * label. Like type, it is public and can be reassigned in place.
     */
    public String name ;

    /**
     * Stores both arguments unchanged. The name is not trimmed and neither argument is checked for
     * null, so a null name or type goes straight into the fields.
     */
    public NameType(String name, Types type) {
        this.name = name;
        this.type = type;
    }
    /**
     * Leaves both name and type null until something assigns them. None of the lists in this class
     * use it; every entry below comes from the two-argument constructor.
     */
    public NameType() {
    }

    /**
     * Nineteen client columns in list order. The outer new ArrayList copies the fixed-size
     * Arrays.asList view into a resizable list, and final fixes only the reference, so add, remove
     * or set on this list changes it for every caller. Balance, the last entry at index 18, is the
     * only DECIMAL. GSTIN and PAN keep two spaces on each side, so an exact name match has to
     * include them.
     */
    public static final ArrayList<NameType> clientFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Contact Name",Types.STRING),
            new NameType("Client TIN",Types.STRING),
            new NameType("Email",Types.STRING),
            new NameType("Phone",Types.STRING),
            new NameType("Billing Address", Types.STRING),
            new NameType("Billing Zip", Types.STRING),
            new NameType("Billing City", Types.STRING),
            new NameType("Billing State", Types.STRING),
            new NameType("Billing Country", Types.STRING),
            new NameType("Shipping Address", Types.STRING),
            new NameType("Shipping Zip", Types.STRING),
            new NameType("Shipping City", Types.STRING),
            new NameType("Shipping State", Types.STRING),
            new NameType("Shipping Country", Types.STRING),
            new NameType("Private Details",Types.STRING),
            new NameType("  GSTIN  ",Types.STRING),
            new NameType("  PAN  ",Types.STRING),
            new NameType("Balance",Types.DECIMAL),
    }));

    /**
     * Seventeen vendor columns. Contact Name at index 1 and the run from Email to Private Details
     * at indexes 3 to 15 have the same text and positions as in clientFields. This list has no PAN
     * or Balance, and its GSTIN has no padding, so it is a different string from the "  GSTIN  "
     * in clientFields and an exact comparison would not pair the two.
     */
    public static final ArrayList<NameType> vendorFields = new ArrayList<>(Arrays.asList(new NameType[]{
            new NameType("Vendor Name", Types.STRING),
            new NameType("Contact Name", Types.STRING),
            new NameType("Vendor TIN", Types.STRING),
            new NameType("Email", Types.STRING),
            new NameType("Phone", Types.STRING),
            new NameType("Billing Address", Types.STRING),
            new NameType("Billing Zip", Types.STRING),
            new NameType("Billing City", Types.STRING),
            new NameType("Billing State", Types.STRING),
            new NameType("Billing Country", Types.STRING),
            new NameType("Shipping Address", Types.STRING),
            new NameType("Shipping Zip", Types.STRING),
            new NameType("Shipping City", Types.STRING),
            new NameType("Shipping State", Types.STRING),
            new NameType("Shipping Country", Types.STRING),
            new NameType("Private Details",Types.STRING),
            new NameType("GSTIN", Types.STRING),
    }));

    /**
     * Sixteen product columns. Only Purchase Rate, Unit Price and COG are tagged DECIMAL;
     * Quantity, Quantity Sold, Amount, COGS and both Gross Margin columns are tagged STRING, so
     * code that chooses a cell kind by tag treats them as text. "   UoM   " has three spaces on
     * each side (nine characters). "  COG  " has two spaces per side and " COGS " has one, so the
     * two names never collide.
     */
    public static final ArrayList<NameType> productFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Product Name", Types.STRING),
            new NameType("Purchase Rate", Types.DECIMAL),
            new NameType("Purchase Rate Currency", Types.STRING),
            new NameType("Unit Price", Types.DECIMAL),
            new NameType("   UoM   ", Types.STRING),
            new NameType("Quantity", Types.STRING),
            new NameType("  COG  ", Types.DECIMAL),
            new NameType("Quantity Sold",Types.STRING),
            new NameType("Amount",Types.STRING),
            new NameType(" COGS ", Types.STRING),
            new NameType("Gross Margin", Types.STRING),
            new NameType("Gross Margin (%)", Types.STRING),
            new NameType("Description", Types.STRING),
            new NameType("Type", Types.STRING),
            new NameType("  HSN/SAC  ",Types.STRING),
            new NameType("  SKU  ",Types.STRING),
    }));


    /**
     * Thirteen columns in a different order from productFields. Unit Price is at index 1 here but
     * at index 3 there, and UoM has no padding here. Code that maps values between the two lists
     * therefore has to match by name or by an explicit table, not by index. The tax percentage is
     * tagged STRING, while both CESS columns are DECIMAL.
     */
    public static final ArrayList<NameType> productExportFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Product Name", Types.STRING),
            new NameType("Unit Price", Types.DECIMAL),
            new NameType("UoM", Types.STRING),
            new NameType("Quantity", Types.STRING),
            new NameType("Description", Types.STRING),
            new NameType("Type", Types.STRING),
            new NameType("Purchase Rate", Types.DECIMAL),
            new NameType("Purchase Rate Currency", Types.STRING),
            new NameType("  HSN/SAC  ",Types.STRING),
            new NameType("  SKU  ",Types.STRING),
            new NameType("  Tax (%)  ",Types.STRING),
            new NameType("CESS (%)", Types.DECIMAL),
            new NameType("  CESS  ",Types.DECIMAL),
    }));

    /**
     * Nineteen columns. DATE tags sit at indexes 4, 5, 6 and 15, and DECIMAL at 7 to 10 and at 12
     * and 13. The tax header here is padded ("  Tax  "), unlike the plain "Tax" in
     * taxInvoiceFields, so the two lists' tax headers are distinct strings. The trailing comma and
     * the blank line before the closing brace are legal in a Java array initializer and add no
     * entry.
     */
    public static final ArrayList<NameType> salesInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Client VAT no",Types.STRING),
            new NameType("Invoice Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("P.O. Date", Types.DATE),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("  Tax  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Type", Types.STRING),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),

    }));
    /**
     * Thirty-three columns. A combined "Tax" at index 13 is followed by its split parts CGST,
     * SGST, IGST and CESS at 14 to 17. Each percentage column sits directly before its amount
     * column: "  TDS%  " at 19 before "  TDS  " at 20, and "  TCS%  " at 21 before "  TCS  " at
     * 22. Fiscal Year at index 30 is tagged STRING.
     */
    public static final ArrayList<NameType> taxInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Place of Supply", Types.STRING),
            new NameType("Client GSTIN",Types.STRING),
            new NameType("Client PAN",Types.STRING),
            new NameType("Invoice Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("P.O. Date", Types.DATE),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Shipping charges", Types.DECIMAL),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Amount before Tax (after Discount)", Types.DECIMAL),
            new NameType("Tax", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("Kerala Cess (1%)", Types.DECIMAL),
            new NameType("  TDS%  ", Types.DECIMAL),
            new NameType("  TDS  ", Types.DECIMAL),
            new NameType("  TCS%  ", Types.DECIMAL),
            new NameType("  TCS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Type", Types.STRING),
            new NameType("Fiscal Year", Types.STRING),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),

    }));

    /**
     * Sixteen columns with a single Amount and a single unpadded "Tax", with no split tax columns.
     * Both Issue Date and Date Of Payment are tagged DATE, and Dr. / Cr. is STRING.
     */
    public static final ArrayList<NameType> vendorBillFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor VAT no",Types.STRING),
            new NameType("Bill Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Amount", Types.DECIMAL),
            new NameType("Tax", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),
    }));

    /**
     * Twenty-six columns holding both Bill Number and Invoice Number as separate STRING columns.
     * The tax is given as a padded combined column followed by CGST, SGST, IGST and CESS. TDS and
     * TCS appear only as amounts; unlike taxInvoiceFields there are no percentage columns before
     * them.
     */
    public static final ArrayList<NameType> vendorGstBillFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor GSTIN",Types.STRING),
            new NameType("Bill Number",Types.STRING),
            new NameType("Invoice Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Shipping charges", Types.DECIMAL),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Amount before Tax (after Discount)", Types.DECIMAL),
            new NameType("  Tax  ", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("  TDS  ", Types.DECIMAL),
            new NameType("  TCS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),

    }));
    /**
     * Eight columns with one combined "  Tax  " column between the pre-tax amount and Total.
     */
    public static final ArrayList<NameType> vendorExpenseFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor VAT no",Types.STRING),
            new NameType("Expense Number",Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("  Tax  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Private notes", Types.STRING),
    }));
    /**
     * Ten columns: the single tax column of vendorExpenseFields is replaced by CGST, SGST and
     * IGST, so 8 − 1 + 3 = 10. There is no CESS column here.
     */
    public static final ArrayList<NameType> vendorExpenseGstFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor GSTIN",Types.STRING),
            new NameType("Expense Number",Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Private notes", Types.STRING),
    }));

    /**
     * Eleven columns with Valid Until as the second DATE in place of a due date. Discount comes
     * after Tax here (indexes 7 and 6), whereas estimateTaxFields puts Discount before any tax
     * column. Invoiced is tagged STRING.
     */
    public static final ArrayList<NameType> estimateFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Estimate Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Valid Until", Types.DATE),
            new NameType("Amount", Types.DECIMAL),
            new NameType("Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Invoiced", Types.STRING),
            new NameType("Type", Types.STRING),
    }));

    /**
     * Sixteen columns. The pre-tax amount, Discount and the after-discount amount come first
     * (indexes 5 to 7), then an unpadded "Tax" with its four padded split columns (8 to 12), then
     * Total.
     */
    public static final ArrayList<NameType> estimateTaxFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Estimate Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Valid Until", Types.DATE),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Amount before Tax (after Discount)", Types.DECIMAL),
            new NameType("Tax", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Invoiced", Types.STRING),
            new NameType("Type", Types.STRING),
    }));

    /**
     * Twelve columns with two separate identifiers, "Document No." and "Invoice No.", both STRING.
     * Like the GST bill lists, it carries both the combined "  Tax  " and the four split tax
     * columns.
     */
    public static final ArrayList<NameType> documentFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Document No.",Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Invoice No.", Types.STRING),
            new NameType("Amount", Types.DECIMAL),
            new NameType("  Tax  ", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("Total",Types.DECIMAL),
            new NameType("Status", Types.STRING),

    }));
    /**
     * Ten columns that keep "Purchase Order Number" and "P.O. Number" as two separate STRING
     * columns. The tax is a single unpadded "Tax".
     */
    public static final ArrayList<NameType> purchaseOrderFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor GSTIN",Types.STRING),
            new NameType("Purchase Order Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Valid Until", Types.DATE),
            new NameType("Amount", Types.DECIMAL),
            new NameType("Tax", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Billed", Types.STRING),
    }));

    /**
     * Fifteen columns that extend purchaseOrderFields with four split tax columns and a final
     * DECIMAL "Advanced Payments". The combined tax header is padded here but not in
     * purchaseOrderFields, so the two are different strings.
     */
    public static final ArrayList<NameType> purchaseOrderTaxFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Vendor GSTIN",Types.STRING),
            new NameType("Purchase Order Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("Issue Date", Types.DATE),
            new NameType("Valid Until", Types.DATE),
            new NameType("Amount", Types.DECIMAL),
            new NameType("  Tax  ", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Billed", Types.STRING),
            new NameType("Advanced Payments", Types.DECIMAL),
    }));

    /**
     * Thirteen entries, the same count as b2bInvoiceFields. Each named total sits at the same
     * index as its detail column there: recipients at 0, invoice count at 2, invoice value at 4,
     * taxable value at 11 and cess at 12. Empty names fill the other slots and still carry a tag.
     */
    public static final ArrayList<NameType> b2bSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("No. of Recipients", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("No. of Invoices", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("Total Invoice Value", Types.DECIMAL),
            new NameType("", Types.STRING),
            new NameType("", Types.DECIMAL),
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
    }));

    /**
     * Thirteen detail columns. "Invoice date" has a lowercase d, so it differs from "Invoice Date"
     * in invoiceRegisterFields. Applicable % of Tax Rate and Rate are both DECIMAL, while Reverse
     * Charge and Invoice Type are STRING.
     */
    public static final ArrayList<NameType> b2bInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("GSTIN/UIN of Recipient", Types.STRING),
            new NameType("Receiver Name", Types.STRING),
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Reverse Charge", Types.STRING),
            new NameType("Applicable % of Tax Rate", Types.DECIMAL),
            new NameType("Invoice Type", Types.STRING),
            new NameType("E-Commerce GSTIN", Types.STRING),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
    }));

    /**
     * Nine entries laid against the first nine indexes of b2bInvoiceTaxFields: invoice count at 0
     * (an empty DATE slot at 1 lines up with Invoice date), value at 2, and taxable value and cess
     * at 6 and 7. b2bInvoiceTaxFields has ten columns, so its index 9 has no counterpart here.
     */
    public static final ArrayList<NameType> b2bSummaryTotalFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("No. of Invoices", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("Total Inv Value", Types.DECIMAL),
            new NameType("", Types.STRING),
            new NameType("", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
            new NameType("", Types.STRING),
    }));

    /**
     * Ten columns. Unlike b2bInvoiceFields there is no recipient GSTIN, name, reverse charge or
     * invoice type, and it adds "Sale from Bonded WH" as the last STRING column.
     */
    public static final ArrayList<NameType> b2bInvoiceTaxFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Applicable % of Tax Rate", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
            new NameType("E-Commerce GSTIN", Types.STRING),
            new NameType("Sale from Bonded WH", Types.STRING),
    }));

    /**
     * Seven entries, the same count as b2cFields. The only named slots are Total Taxable Value at
     * index 4 and Total Cess at 5, which line up with Taxable Value and Cess Amount there, and the
     * tags match index by index.
     */
    public static final ArrayList<NameType> b2bTotalFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
            new NameType("", Types.STRING),
    }));

    /**
     * Seven columns that start with a STRING Type and Place Of Supply, followed by four DECIMAL
     * columns and a STRING e-commerce GSTIN.
     */
    public static final ArrayList<NameType> b2cFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Type", Types.STRING),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Applicable % of Tax Rate", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
            new NameType("E-Commerce GSTIN", Types.STRING),
    }));

    /**
     * Eleven entries, the same count as hsnFields, with every tag equal at each index. The named
     * slots are No. of HSN at 0, Total Value at 4 and the five totals at 6 to 10, each at the
     * index of the detail column it totals.
     */
    public static final ArrayList<NameType> hsnSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("No. of HSN", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.DECIMAL),
            new NameType("Total Value", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Integrated Tax", Types.DECIMAL),
            new NameType("Total Central Tax", Types.DECIMAL),
            new NameType("Total State/UT Tax", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
    }));

    /**
     * Eleven columns. Total Quantity is DECIMAL, while UQC and Description are STRING. The three
     * tax amounts are listed as integrated, central, then state/UT.
     */
    public static final ArrayList<NameType> hsnFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("HSN", Types.STRING),
            new NameType("Description", Types.STRING),
            new NameType("UQC", Types.STRING),
            new NameType("Total Quantity", Types.DECIMAL),
            new NameType("Total Value", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax Amount", Types.DECIMAL),
            new NameType("Central Tax Amount", Types.DECIMAL),
            new NameType("State/UT Tax Amount", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
    }));

    /**
     * Five entries laid against documentSeriesFields: the first three are empty STRING slots, and
     * the two DECIMAL totals at 3 and 4 line up with Total Number and Cancelled.
     */
    public static final ArrayList<NameType> cancelledDocsSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("Total Number", Types.DECIMAL),
            new NameType("Total Cancelled", Types.DECIMAL),
    }));

    /**
     * Five columns. The series start and end are tagged STRING, so they are kept as text rather
     * than numbers, and only the two counts are DECIMAL.
     */
    public static final ArrayList<NameType> documentSeriesFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Nature of Document", Types.STRING),
            new NameType("Sr. No. From", Types.STRING),
            new NameType("Sr. No. To", Types.STRING),
            new NameType("Total Number", Types.DECIMAL),
            new NameType("Cancelled", Types.DECIMAL),
    }));

    /**
     * Nine entries, the same count as exportFields, with matching tags at each index. The invoice
     * count sits at 1 against Invoice Number, the value at 3, the shipping bill count at 5 against
     * Shipping Bill Number, and taxable value at 8.
     */
    public static final ArrayList<NameType> shippingBillSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("", Types.STRING),
            new NameType("No. of Invoices", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("Total Invoice Value", Types.DECIMAL),
            new NameType("", Types.STRING),
            new NameType("No. of Shipping Bill", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
    }));

    /**
     * Nine columns with two DATE columns, the invoice date at index 2 and the shipping bill date
     * at index 6. Port Code and Shipping Bill Number are STRING.
     */
    public static final ArrayList<NameType> exportFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Export Type", Types.STRING),
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Port Code", Types.STRING),
            new NameType("Shipping Bill Number", Types.STRING),
            new NameType("Shipping Bill Date", Types.DATE),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
    }));

    /**
     * Fourteen entries, the same count as creditNoteFields, with equal tags at every index.
     * Receiver Name at index 1 is the same text in both lists. The counts sit at 0, 2 and 4, and
     * the value, taxable and cess totals sit at 8, 11 and 12.
     */
    public static final ArrayList<NameType> creditNoteSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("No. of Recipients", Types.STRING),
            new NameType("Receiver Name", Types.STRING),
            new NameType("No. of Invoices", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("No. of Notes/Vouchers", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("", Types.STRING),
            new NameType("", Types.STRING),
            new NameType("Total Note/Refund Voucher Value", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
            new NameType("", Types.STRING),
    }));

    /**
     * Fourteen columns in which the invoice or receipt number and date (indexes 2 and 3) come
     * before the note number and date (4 and 5). Pre GST is the final STRING column.
     */
    public static final ArrayList<NameType> creditNoteFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("GSTIN/UIN of Recipient", Types.STRING),
            new NameType("Receiver Name", Types.STRING),
            new NameType("Invoice/Advance Receipt Number", Types.STRING),
            new NameType("Invoice/Advance Receipt date", Types.DATE),
            new NameType("Note/Refund Voucher Number", Types.STRING),
            new NameType("Note/Refund Voucher date", Types.DATE),
            new NameType("Document Type", Types.STRING),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Note/Refund Voucher Value", Types.DECIMAL),
            new NameType("Applicable % of Tax Rate", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
            new NameType("Pre GST", Types.STRING),
    }));

    /**
     * Thirteen entries that line up with urCreditNoteFields, which also has thirteen, rather than
     * with the fourteen-column creditNoteFields. The note count at 1, the invoice count at 4, the
     * note value at 7, and the taxable and cess totals at 10 and 11 match the detail columns
     * there, and every tag agrees index by index.
     */
    public static final ArrayList<NameType> debitNoteSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("", Types.STRING),
            new NameType("No. of Notes/Vouchers", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("", Types.STRING),
            new NameType("No. of Invoices", Types.STRING),
            new NameType("", Types.DATE),
            new NameType("", Types.STRING),
            new NameType("Total Note Value", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("Total Cess", Types.DECIMAL),
            new NameType("", Types.STRING),
    }));

    /**
     * Thirteen columns starting with a STRING UR Type. The note number and date (indexes 1 and 2)
     * come before the invoice number and date (4 and 5), which is the reverse of creditNoteFields.
     */
    public static final ArrayList<NameType> urCreditNoteFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("UR Type", Types.STRING),
            new NameType("Note/Refund Voucher Number", Types.STRING),
            new NameType("Note/Refund Voucher date", Types.DATE),
            new NameType("Document Type", Types.STRING),
            new NameType("Invoice/Advance Receipt Number", Types.STRING),
            new NameType("Invoice/Advance Receipt date", Types.DATE),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Note/Refund Voucher Value", Types.DECIMAL),
            new NameType("Applicable % of Tax Rate", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Cess Amount", Types.DECIMAL),
            new NameType("Pre GST", Types.STRING),
    }));

    /**
     * Fifteen columns. IGST, CGST, SGST and Cess are unpadded here and ordered IGST first, whereas
     * taxInvoiceFields pads them and puts CGST first. "Invoice Date" has a capital D here.
     */
    public static final ArrayList<NameType> invoiceRegisterFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("GSTIN", Types.STRING),
            new NameType("Buyer's Name", Types.STRING),
            new NameType("Invoice No.", Types.STRING),
            new NameType("Invoice Date", Types.DATE),
            new NameType("POS (State)", Types.STRING),
            new NameType("Total Invoice Value", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("IGST", Types.DECIMAL),
            new NameType("CGST", Types.DECIMAL),
            new NameType("SGST", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
            new NameType("Reverse Charge", Types.STRING),
            new NameType("Sale Type", Types.STRING),
            new NameType("GSTIN of E-Com Portal", Types.STRING),
    }));

    /**
     * Ten columns. "HSN/SAC  " has two trailing spaces and no leading ones, so it differs both
     * from "  HSN/SAC  " in productFields and from "HSN/SAC" in itemListFields: three distinct
     * strings for similar headers.
     */
    public static final ArrayList<NameType> hsnDetailFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("HSN/SAC  ", Types.STRING),
            new NameType("Description", Types.STRING),
            new NameType("Unit Code", Types.STRING),
            new NameType("Total Quantity", Types.DECIMAL),
            new NameType("Total Invoice Value", Types.DECIMAL),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("IGST", Types.DECIMAL),
            new NameType("CGST", Types.DECIMAL),
            new NameType("SGST", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Six columns: the five columns of the document series lists with wording of its own, plus "
     * Net Issued " with one space on each side. This class computes nothing, so no value here is
     * derived from Total Number and Number of Cancelled.
     */
    public static final ArrayList<NameType> documentSeriesSummaryFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Nature of Document", Types.STRING),
            new NameType("Series Starting From", Types.STRING),
            new NameType("Series Ending Till", Types.STRING),
            new NameType("Total Number", Types.DECIMAL),
            new NameType("Number of Cancelled", Types.DECIMAL),
            new NameType(" Net Issued ", Types.DECIMAL),
    }));

    /**
     * Plain section caption with no type tag, kept apart from the NameType lists.
     */
    public static final String salesPurchaseSection = "Sales Purchase";
    /**
     * A second plain caption. Like the one above, it is only text and has no link to any list in
     * this class.
     */
    public static final String statewiseOutwardSection = "Statewise Outward Supply";

    /**
     * Eight columns. Head is the only STRING. The five middle headers have three spaces on each
     * side, and "  Total Value  " has two, so exact lookups must keep that padding.
     */
    public static final ArrayList<NameType> summaryHeadFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Head", Types.STRING),
            new NameType("Value without Tax", Types.DECIMAL),
            new NameType("   Taxable   ", Types.DECIMAL),
            new NameType("   IGST   ", Types.DECIMAL),
            new NameType("   CGST   ", Types.DECIMAL),
            new NameType("   SGST   ", Types.DECIMAL),
            new NameType("   CESS   ", Types.DECIMAL),
            new NameType("  Total Value  ", Types.DECIMAL),
    }));

    /**
     * Four columns: State and Supplier Type as STRING, then two DECIMAL amounts.
     */
    public static final ArrayList<NameType> stateSupplierFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("State", Types.STRING),
            new NameType("Supplier Type", Types.STRING),
            new NameType("Total Taxable Value", Types.DECIMAL),
            new NameType("IGST", Types.DECIMAL),
    }));
    /**
     * Title text only. Nothing in this class ties it to the section strings and lists declared
     * after it.
     */
    public static final String gstr3bTitle = "GSTR-3B";
    /**
     * Section heading held as one string. The numbering "3.1" is part of the text and is not
     * parsed anywhere in this class.
     */
    public static final String section31Title = "3.1 Details of Outward Supplies and inward supplies liable to reverse charge";

    /**
     * Six columns: a STRING "Nature of Supplies" column followed by five DECIMAL amounts. "Total
     * Taxable value" at index 1 has a lowercase v and is equal in text to totalTaxableLabel.
     */
    public static final ArrayList<NameType> gstr3bOutwardFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Nature of Supplies", Types.STRING),
            new NameType("Total Taxable value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * The labels (a) to (e) are plain strings, not NameType entries, so they carry no tag. The
     * runs of spaces before the = signs are source layout only, but the doubled spaces inside the
     * quotes, such as "Taxable  supplies  (", are part of each value.
     */
    public static final String outwardTaxableLabel =          "(a) Outward Taxable  supplies  (other than zero rated, nil rated and exempted)";
    /**
     * Also contains a space before its closing parenthesis, which is kept in the value.
     */
    public static final String outwardZeroRatedLabel =        "(b) Outward Taxable  supplies  (zero rated )";
    public static final String outwardNilRatedLabel =         "(c) Other Outward Taxable  supplies (Nil rated, exempted)";
    /**
     * Starts with "Inward", unlike the four outward labels around it. It is a different string
     * from inwardReverseChargeItcLabel, despite the similar name.
     */
    public static final String inwardReverseChargeLabel =     "(d) Inward supplies (liable to reverse charge)";
    /**
     * Last of the five lettered labels; no list in this class refers to it.
     */
    public static final String nonGstOutwardLabel =           "(e) Non-GST Outward supplies";

    /**
     * Heading text only; the "4." is part of the string.
     */
    public static final String eligibleItcTitle = "4. Eligible ITC";


    /**
     * Five columns, one STRING Details column and four DECIMAL taxes. Unlike gstr3bOutwardFields,
     * it has no taxable-value column.
     */
    public static final ArrayList<NameType> itcFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Details", Types.STRING),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * The lettered labels (A) to (D) and the numbered labels declared after each one give the text
     * of a two-level outline. That nesting exists only in the strings and their declaration order;
     * nothing here links a numbered label to its lettered heading.
     */
    public static final String itcAvailableLabel =          "(A) ITC Available (Whether in full or part)";
    public static final String importGoodsLabel =           "(1) Import of goods";
    public static final String importServicesLabel =        "(2) Import of services";
    /**
     * Its text refers to items (1) and (2) only through wording, with no reference to the other
     * constants.
     */
    public static final String inwardReverseChargeItcLabel =    "(3) Inward supplies liable to reverse charge (other than 1 &2 above)";
    public static final String isdLabel =                   "(4) Inward supplies from ISD";
    public static final String otherItcLabel =              "(5) All other ITC";
    /**
     * Begins the second lettered group, whose two numbered labels restart at (1).
     */
    public static final String itcReversedLabel =           "(B) ITC Reversed";
    public static final String rule42Label =                "(1) As per Rule 42 & 43 of SGST/CGST rules";
    /**
     * Equal in text to ineligibleOthersLabel, so equals on the strings cannot tell the two rows
     * apart; only the constant used, or the position, can.
     */
    public static final String othersItcLabel =             "(2) Others";
    /**
     * The text names a difference of groups A and B, but the class holds no arithmetic; the label
     * carries text only.
     */
    public static final String netItcLabel =                "(C) Net ITC Available (A)-(B)";
    /**
     * Begins the last lettered group, again with sub-labels restarting at (1).
     */
    public static final String ineligibleItcLabel =         "(D) Ineligible ITC";
    public static final String section17Label =             "(1) As per section 17(5) of CGST//SGST Act";
    /**
     * Same text as othersItcLabel, kept as a separate constant.
     */
    public static final String ineligibleOthersLabel =      "(2) Others";

    /**
     * Heading text; the "5." prefix is part of the value.
     */
    public static final String exemptSectionTitle = "5. Values of exempt, Nil-rated and non-GST inward supplies";

    /**
     * Three columns: a STRING label column and two DECIMAL amounts, inter-state first and then
     * intra-state.
     */
    public static final ArrayList<NameType> exemptSuppliesFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Nature of supplies", Types.STRING),
            new NameType("Inter-State supplies", Types.DECIMAL),
            new NameType("Intra-state supplies", Types.DECIMAL),
    }));

    /**
     * Row caption with no tag, paired in declaration order only with nonGstSupplyLabel.
     */
    public static final String compositionExemptLabel =     "From a supplier under composition scheme, Exempt and Nil rated supply";
    public static final String nonGstSupplyLabel =          "Non GST supply";
    /**
     * Heading that shares the "5." prefix with exemptSectionTitle, distinguished only by the ".1"
     * in the text.
     */
    public static final String interestSectionTitle =       "5.1 Interest & late fee payable";

    /**
     * Five columns, the same as itcFields except the first header ("Description" here, "Details"
     * there), so a lookup by the first name tells the two lists apart.
     */
    public static final ArrayList<NameType> interestFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Description", Types.STRING),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Single row caption with no type tag.
     */
    public static final String interestLabel =              "Interest";

    /**
     * One long heading string. The two spaces after "3.2" are part of the value.
     */
    public static final String section32Title =             "3.2  Of the supplies shown in 3.1 (a), details of inter-state supplies made to unregistered persons, composition taxable person and UIN holders";

    /**
     * These six labels are strings rather than NameType entries, so they carry no tag, and any
     * reading code decides whether each becomes a header or a row caption.
     */
    public static final String placeOfSupplyLabel =     "Place of Supply(State/UT)";
    public static final String unregisteredSupplyLabel =     "Supplies made to Unregistered Persons";
    public static final String compositionSupplyLabel =     "Supplies made to Composition Taxable Persons";
    public static final String uinSupplyLabel =        "Supplies made to UIN holders";
    /**
     * Equal in text to the header at index 1 of gstr3bOutwardFields, lowercase "value" included.
     */
    public static final String totalTaxableLabel =     "Total Taxable value";
    public static final String integratedTaxAmountLabel =       "Amount of Integrated Tax";

    /**
     * Thirteen columns. The date header contains a newline, so the name is two lines of text. The
     * "(dd-mm-yyyy)" part is only label text; NameType has no format field, so it sets no format
     * for the DATE value.
     */
    public static final ArrayList<NameType> purchaseInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("GSTIN of Supplier", Types.STRING),
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Reverse Charge", Types.STRING),
            new NameType("Invoice Type", Types.STRING),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Eleven columns with no supplier GSTIN, Reverse Charge or Invoice Type. Supply Type is the
     * only STRING added after Place Of Supply.
     */
    public static final ArrayList<NameType> unregisteredInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Supply Type", Types.STRING),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Eight columns. The only tax amounts are Integrated Tax and Cess, with no Central or State/UT
     * columns.
     */
    public static final ArrayList<NameType> smallInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Invoice Number", Types.STRING),
            new NameType("Invoice date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Invoice Value", Types.DECIMAL),
            new NameType("Place Of Supply", Types.STRING),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Sixteen columns with two DATE headers that contain newlines. Its "Note / Refund Voucher"
     * wording has spaces around the slash, unlike "Note/Refund Voucher" in creditNoteFields, so
     * the two sets of names do not match exactly.
     */
    public static final ArrayList<NameType> purchaseCreditNoteFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("GSTIN of Supplier", Types.STRING),
            new NameType("Note / Refund Voucher Number", Types.STRING),
            new NameType("Note / Refund Voucher date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Invoice / Payment Voucher Number", Types.STRING),
            new NameType("Invoice / Payment Voucher date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Pre GST", Types.STRING),
            new NameType("Document Type", Types.STRING),
            new NameType("Supply Type", Types.STRING),
            new NameType("Reverse Charge", Types.STRING),
            new NameType("Note / Refund Voucher Value", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Fifteen columns with no supplier GSTIN and an added "Inward Supply Type" at index 7. Its
     * "Invoice / Advance Payment Voucher" wording differs from purchaseCreditNoteFields' "Invoice
     * / Payment Voucher".
     */
    public static final ArrayList<NameType> creditNoteRegisterFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Note / Refund Voucher Number", Types.STRING),
            new NameType("Note / Refund Voucher date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Invoice / Advance Payment Voucher Number", Types.STRING),
            new NameType("Invoice / Advance Payment Voucher date \n(dd-mm-yyyy)", Types.DATE),
            new NameType("Pre GST", Types.STRING),
            new NameType("Document Type", Types.STRING),
            new NameType("Supply Type", Types.STRING),
            new NameType("Inward Supply Type", Types.STRING),
            new NameType("Note / Refund Voucher Value", Types.DECIMAL),
            new NameType("Rate", Types.DECIMAL),
            new NameType("Taxable Value", Types.DECIMAL),
            new NameType("Integrated Tax", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
            new NameType("Cess", Types.DECIMAL),
    }));

    /**
     * Four columns, all DECIMAL, the rate included, so no label column is declared here.
     */
    public static final ArrayList<NameType> taxRateTurnoverFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Rate of Tax", Types.DECIMAL),
            new NameType("Turnover", Types.DECIMAL),
            new NameType("Central Tax", Types.DECIMAL),
            new NameType("State/UT Tax", Types.DECIMAL),
    }));

    /**
     * Seven columns. Date, Doc No. and Item Details are unpadded, and the four later headers have
     * two spaces on each side.
     */
    public static final ArrayList<NameType> itemLedgerFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Date", Types.DATE),
            new NameType("Doc No.", Types.STRING),
            new NameType("Item Details", Types.STRING),
            new NameType("  Qty.  ", Types.DECIMAL),
            new NameType("  Unit  ", Types.STRING),
            new NameType("  Price  ", Types.DECIMAL),
            new NameType("  Amount  ", Types.DECIMAL),
    }));

    /**
     * Eleven columns. Every entry from the IGST column onward is padded, and "  Status  " is the
     * only padded STRING.
     */
    public static final ArrayList<NameType> transactionFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Date", Types.DATE),
            new NameType("Doc No.", Types.STRING),
            new NameType("Type", Types.STRING),
            new NameType("Total Amt.", Types.DECIMAL),
            new NameType("Taxable Amt.", Types.DECIMAL),
            new NameType("Discount", Types.DECIMAL),
            new NameType("  IGST  ", Types.DECIMAL),
            new NameType("  CGST  ", Types.DECIMAL),
            new NameType("  SGST  ", Types.DECIMAL),
            new NameType("  Other Amt.  ", Types.DECIMAL),
            new NameType("  Status  ", Types.STRING),
    }));

    /**
     * Eleven columns in which "  Unit  " and "  Amount  " each appear twice, once after "  Qty. In
     * " and once after "  Qty. Out  ". Only the position tells each pair apart, so any code that
     * keys columns by name would keep just one of each.
     */
    public static final ArrayList<NameType> stockMovementFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Date", Types.DATE),
            new NameType("Type", Types.STRING),
            new NameType("Doc No.", Types.STRING),
            new NameType("Particulars", Types.STRING),
            new NameType("Item Details", Types.STRING),
            new NameType("  Qty. In  ", Types.DECIMAL),
            new NameType("  Unit  ", Types.STRING),
            new NameType("  Amount  ", Types.DECIMAL),
            new NameType("  Qty. Out  ", Types.DECIMAL),
            new NameType("  Unit  ", Types.STRING),
            new NameType("  Amount  ", Types.DECIMAL),
    }));

    /**
     * Eight columns. "TYPE" is upper case here while other lists use "Type", so the two don't
     * match in a case-sensitive comparison. Debit, Credit and Balance are DECIMAL.
     */
    public static final ArrayList<NameType> ledgerFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Date", Types.DATE),
            new NameType("TYPE", Types.STRING),
            new NameType("Doc No.", Types.STRING),
            new NameType("Account", Types.STRING),
            new NameType("Debit", Types.DECIMAL),
            new NameType("Credit", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("  Notes  ", Types.STRING),
    }));
    /**
     * Forty-five columns. After the twelve leading fields come seven CGST/SGST pairs and seven
     * IGST rates. Each IGST rate is the sum of one pair's two rates: 0.5 + 0.5 = 1, 1.5 + 1.5 = 3,
     * 2.5 + 2.5 = 5, 3 + 3 = 6, 6 + 6 = 12, 9 + 9 = 18, 14 + 14 = 28. Every rate header has two
     * spaces on each side.
     */
    public static final ArrayList<NameType> clientInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client Name",Types.STRING),
            new NameType("Place of Supply", Types.STRING),
            new NameType("Client GSTIN",Types.STRING),
            new NameType("Invoice Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("P.O. Date", Types.DATE),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Shipping charges", Types.DECIMAL),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Amount before Tax (after Discount)", Types.DECIMAL),
            new NameType("  CGST @0.5%  ", Types.DECIMAL),
            new NameType("  SGST @0.5%  ", Types.DECIMAL),
            new NameType("  CGST @1.5%  ", Types.DECIMAL),
            new NameType("  SGST @1.5%  ", Types.DECIMAL),
            new NameType("  CGST @2.5%  ", Types.DECIMAL),
            new NameType("  SGST @2.5%  ", Types.DECIMAL),
            new NameType("  CGST @3%  ", Types.DECIMAL),
            new NameType("  SGST @3%  ", Types.DECIMAL),
            new NameType("  CGST @6%  ", Types.DECIMAL),
            new NameType("  SGST @6%  ", Types.DECIMAL),
            new NameType("  CGST @9%  ", Types.DECIMAL),
            new NameType("  SGST @9%  ", Types.DECIMAL),
            new NameType("  CGST @14%  ", Types.DECIMAL),
            new NameType("  SGST @14%  ", Types.DECIMAL),
            new NameType("  IGST @1%  ", Types.DECIMAL),
            new NameType("  IGST @3%  ", Types.DECIMAL),
            new NameType("  IGST @5%  ", Types.DECIMAL),
            new NameType("  IGST @6%  ", Types.DECIMAL),
            new NameType("  IGST @12%  ", Types.DECIMAL),
            new NameType("  IGST @18%  ", Types.DECIMAL),
            new NameType("  IGST @28%  ", Types.DECIMAL),
            new NameType("ZERO Rated Supply", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("  TDS  ", Types.DECIMAL),
            new NameType("  TCS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),

    }));

    /**
     * Forty-three columns. It matches clientInvoiceFields apart from the vendor names, Bill Number
     * in place of Invoice Number, and no TDS or TCS columns (45 − 2 = 43).
     */
    public static final ArrayList<NameType> vendorInvoiceFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Vendor Name",Types.STRING),
            new NameType("Place of Supply", Types.STRING),
            new NameType("Vendor GSTIN",Types.STRING),
            new NameType("Bill Number",Types.STRING),
            new NameType("P.O. Number", Types.STRING),
            new NameType("P.O. Date", Types.DATE),
            new NameType("Issue Date", Types.DATE),
            new NameType("Due Date", Types.DATE),
            new NameType("Shipping charges", Types.DECIMAL),
            new NameType("Amount before Tax", Types.DECIMAL),
            new NameType("Discount",Types.DECIMAL),
            new NameType("Amount before Tax (after Discount)", Types.DECIMAL),
            new NameType("  CGST @0.5%  ", Types.DECIMAL),
            new NameType("  SGST @0.5%  ", Types.DECIMAL),
            new NameType("  CGST @1.5%  ", Types.DECIMAL),
            new NameType("  SGST @1.5%  ", Types.DECIMAL),
            new NameType("  CGST @2.5%  ", Types.DECIMAL),
            new NameType("  SGST @2.5%  ", Types.DECIMAL),
            new NameType("  CGST @3%  ", Types.DECIMAL),
            new NameType("  SGST @3%  ", Types.DECIMAL),
            new NameType("  CGST @6%  ", Types.DECIMAL),
            new NameType("  SGST @6%  ", Types.DECIMAL),
            new NameType("  CGST @9%  ", Types.DECIMAL),
            new NameType("  SGST @9%  ", Types.DECIMAL),
            new NameType("  CGST @14%  ", Types.DECIMAL),
            new NameType("  SGST @14%  ", Types.DECIMAL),
            new NameType("  IGST @1%  ", Types.DECIMAL),
            new NameType("  IGST @3%  ", Types.DECIMAL),
            new NameType("  IGST @5%  ", Types.DECIMAL),
            new NameType("  IGST @6%  ", Types.DECIMAL),
            new NameType("  IGST @12%  ", Types.DECIMAL),
            new NameType("  IGST @18%  ", Types.DECIMAL),
            new NameType("  IGST @28%  ", Types.DECIMAL),
            new NameType("ZERO Rated Supply", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
            new NameType("Total", Types.DECIMAL),
            new NameType("Status", Types.STRING),
            new NameType("Amount Paid", Types.DECIMAL),
            new NameType("Balance", Types.DECIMAL),
            new NameType("Dr. / Cr.", Types.STRING),
            new NameType("Date Of Payment", Types.DATE),
            new NameType("Private notes", Types.STRING),
            new NameType("Payments", Types.STRING),

    }));
    public static final ArrayList<NameType> itemListFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Sr. No.",Types.STRING),
            new NameType("Item name",Types.STRING),
            new NameType("HSN/SAC", Types.STRING),
            new NameType("Quantity", Types.DECIMAL),
            new NameType("CGST @0.5%", Types.DECIMAL),
            new NameType("SGST @0.5%", Types.DECIMAL),
            new NameType("CGST @1.5%", Types.DECIMAL),
            new NameType("SGST @1.5%", Types.DECIMAL),
            new NameType("CGST @2.5%", Types.DECIMAL),
            new NameType("SGST @2.5%", Types.DECIMAL),
            new NameType("CGST @3%", Types.DECIMAL),
            new NameType("SGST @3%", Types.DECIMAL),
            new NameType("CGST @6%", Types.DECIMAL),
            new NameType("SGST @6%", Types.DECIMAL),
            new NameType("CGST @9%", Types.DECIMAL),
            new NameType("SGST @9%", Types.DECIMAL),
            new NameType("CGST @14%", Types.DECIMAL),
            new NameType("SGST @14%", Types.DECIMAL),
            new NameType("IGST @1%", Types.DECIMAL),
            new NameType("IGST @3%", Types.DECIMAL),
            new NameType("IGST @5%", Types.DECIMAL),
            new NameType("IGST @6%", Types.DECIMAL),
            new NameType("IGST @12%", Types.DECIMAL),
            new NameType("IGST @18%", Types.DECIMAL),
            new NameType("IGST @28%", Types.DECIMAL),
            new NameType("ZERO Rated Supply", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
    }));
    /**
     * The same twenty-seven names and tags in the same order as itemListFields, but built as
     * separate NameType objects in a separate list. Changing an entry in one list leaves the other
     * unchanged.
     */
    public static final ArrayList<NameType> itemListGstFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Sr. No.",Types.STRING),
            new NameType("Item name",Types.STRING),
            new NameType("HSN/SAC", Types.STRING),
            new NameType("Quantity", Types.DECIMAL),
            new NameType("CGST @0.5%", Types.DECIMAL),
            new NameType("SGST @0.5%", Types.DECIMAL),
            new NameType("CGST @1.5%", Types.DECIMAL),
            new NameType("SGST @1.5%", Types.DECIMAL),
            new NameType("CGST @2.5%", Types.DECIMAL),
            new NameType("SGST @2.5%", Types.DECIMAL),
            new NameType("CGST @3%", Types.DECIMAL),
            new NameType("SGST @3%", Types.DECIMAL),
            new NameType("CGST @6%", Types.DECIMAL),
            new NameType("SGST @6%", Types.DECIMAL),
            new NameType("CGST @9%", Types.DECIMAL),
            new NameType("SGST @9%", Types.DECIMAL),
            new NameType("CGST @14%", Types.DECIMAL),
            new NameType("SGST @14%", Types.DECIMAL),
            new NameType("IGST @1%", Types.DECIMAL),
            new NameType("IGST @3%", Types.DECIMAL),
            new NameType("IGST @5%", Types.DECIMAL),
            new NameType("IGST @6%", Types.DECIMAL),
            new NameType("IGST @12%", Types.DECIMAL),
            new NameType("IGST @18%", Types.DECIMAL),
            new NameType("IGST @28%", Types.DECIMAL),
            new NameType("ZERO Rated Supply", Types.DECIMAL),
            new NameType("  CESS  ", Types.DECIMAL),
    }));

    /**
     * Forty-four columns whose names use underscores, as in "From_GSTIN", so they don't match the
     * spaced names in other lists. Both pin codes are tagged STRING. The DATE tags sit at Doc Date
     * (index 4) and Trans Date (index 41).
     */
    public static final ArrayList<NameType> ewayBillFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Supply Type",Types.STRING),
            new NameType("Sub Type",Types.STRING),
            new NameType("Doc Type", Types.STRING),
            new NameType("Doc No", Types.STRING),
            new NameType("Doc Date", Types.DATE),
            new NameType("Transaction Type", Types.STRING),
            new NameType("From_OtherPartyName", Types.STRING),
            new NameType("From_GSTIN", Types.STRING),
            new NameType("From_Address1", Types.STRING),
            new NameType("From_Address2", Types.STRING),
            new NameType("From_Place", Types.STRING),
            new NameType("Dispatch_Pin Code", Types.STRING),
            new NameType("Bill From_State", Types.STRING),
            new NameType("Dispatch From_State", Types.STRING),
            new NameType("To_OtherPartyName", Types.STRING),
            new NameType("To_GSTIN", Types.STRING),
            new NameType("To_Address1", Types.STRING),
            new NameType("To_Address2", Types.STRING),
            new NameType("To_Place", Types.STRING),
            new NameType("Ship To_Pin Code", Types.STRING),
            new NameType("Bill To_State", Types.STRING),
            new NameType("Ship To_State", Types.STRING),
            new NameType("Product", Types.STRING),
            new NameType("Description", Types.STRING),
            new NameType("HSN", Types.STRING),
            new NameType("Unit", Types.STRING),
            new NameType("Qty", Types.DECIMAL),
            new NameType("Assessable Value",Types.DECIMAL),
            new NameType("Tax Rate",Types.DECIMAL),
            new NameType("CGST Amount",Types.DECIMAL),
            new NameType("SGST Amount",Types.DECIMAL),
            new NameType("IGST Amount",Types.DECIMAL),
            new NameType("CESS Amount",Types.DECIMAL),
            new NameType("CESS Non Advol Amount",Types.DECIMAL),
            new NameType("Others",Types.DECIMAL),
            new NameType("Total Invoice Value", Types.DECIMAL),
            new NameType("Trans Mode", Types.STRING),
            new NameType("PIN to PIN Distance (KM)", Types.DECIMAL),
            new NameType("Trans Name", Types.STRING),
            new NameType("Trans ID", Types.STRING),
            new NameType("Trans DocNo", Types.STRING),
            new NameType("Trans Date", Types.DATE),
            new NameType("Vehicle No", Types.STRING),
            new NameType("Vehicle Type", Types.STRING),
    }));
    /**
     * Nine columns. Type at index 3 and Payment Type at index 7 are separate STRING columns. The
     * three amounts at 4 to 6 are DECIMAL, and the class does no arithmetic between them.
     */
    public static final ArrayList<NameType> advancePaymentFields = new ArrayList<>(Arrays.asList(new NameType[] {
            new NameType("Client/Vendor Name", Types.STRING),
            new NameType("Number", Types.STRING),
            new NameType("Pay Date", Types.DATE),
            new NameType("Type",Types.STRING),
            new NameType("Amount Payment", Types.DECIMAL),
            new NameType("Amount Used", Types.DECIMAL),
            new NameType("Available Credit", Types.DECIMAL),
            new NameType("Payment Type", Types.STRING),
            new NameType("Note", Types.STRING),
    }));
}
