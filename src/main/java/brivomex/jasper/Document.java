package brivomex.jasper;

import java.util.Map;

import brivomex.entities.FlagEntity;
import brivomex.entities.PageSizeEntity;

/**
 * document interface to define document
 */
public interface Document {

    /**
     * Layout codes used by getLayout and setLayout.
     */
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_COMPACT = 2;
    //
    // Types
    //
    public static final int TYPE_INVOICE = 1;
    public static final int TYPE_QUOTE = 2;
    public static final int TYPE_ORDER = 3;
    public static final int TYPE_RECEIPT = 4;
    //
    // States
    public static final int STATE_PENDING = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_PAID = 5;
    public static final int STATE_CANCELLED = 6;
    /**
     * DEFAULT_COPIES equals MAX_COPIES, so the default is already the upper limit.
     */
    public static final int DEFAULT_COPIES = 2;
    public static final int MAX_COPIES = 2;
    public static final String TEXT_TAG_G = "g";
    public static final String TEXT_TAG_S = "s";

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType();

    /**
     * Gets the number.
     *
     * @return the number
     */
    public String getNumber();

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId();

    /**
     * Gets the client id.
     *
     * @return the client id
     */
    public int getClientId();

    /**
     * Boxed so it can be null, while the setter takes a primitive int, so once set it cannot be
     * cleared through this interface.
     */
    public Integer getDocumentPrintId();

    public void setDocumentPrintId(int documentPrintId);

    /**
     * Gets the columns names.
     *
     * @return the columns names
     */
    public String[] getColumnsNames();

    /**
     * Gets the data for print.
     *
     * @return the data for print
     */
    public Object[][] getDataForPrint();

    /**
     * Get document type name
     *
     * @return document type
     */
    public String getDocumentTypeName();

    //
    // PROPERTIES
    //
    /**
     * Get document layout
     *
     * @return document layout
     */
    public Integer getLayout();

    /**
     * Set document layout
     *
     * @param layout document layout
     */
    public void setLayout(Integer layout);

    //
    // JASPER
    //
    /**
     * Get jasper parameters
     *
     * @return jasper parameters
     */
    public Map<String, Object> getJasperParams();

    /**
     * Generate document
     *
     * @throws Exception Exception
     */
    public void generate() throws Exception;

    /**
     * Get show Resend button
     *
     * @return show Resend button
     */
    public boolean isShowResend();

    public String getSaveFilePath();

    public void setSaveFilePath(String saveFilePath);

    public String getColorText();

    public void setColorText(String colorText);

    public String getPageSizeText();

    public void setPageSize(PageSizeEntity pageSize);

    //
    // DOCUMENT LOGO
    //
    public String getDocumentLogo();

    public void setDocumentLogo(String path);

    public void setFlag(FlagEntity info);

    public FlagEntity getFlag();

    /**
     * Chooses the GST variant of the document. isSameState is only meaningful when this is true.
     */
    boolean isGstModel();

    //
    // GST
    //
    public boolean isSameState();
}
