package brivomex.frames;

import java.awt.Dialog;
import java.math.BigDecimal;

import brivomex.beans.Tax;

/**
 * The line editor of purchase orders: the same form as JDialogEditInvoiceProduct, opened with the
 * product's purchase rate, which is the rate edited on a purchase order.
 */
public class JDialogEditProductData extends JDialogEditInvoiceProduct {

    /**
     * Every argument is handed to JDialogEditInvoiceProduct in the same order. The purchase rate
     * goes into the rate slot, and the final argument is always null for this editor.
     */
    public JDialogEditProductData(Dialog parent, boolean modal, String productName, String description, BigDecimal quantity, int quantityPrecision,
            BigDecimal price, Tax tax, BigDecimal discount, String measuringUnit, int decimals, String documentType, BigDecimal purchaseRate) {
        super(parent, modal, productName, description, quantity, quantityPrecision, price, tax, discount, measuringUnit, decimals, documentType, purchaseRate, null);
    }

    /**
     * True once the user saved the line.
     */
    public boolean isModified() {
        // Gives the purchase-order screens the isModified name for the superclass's isModifyed
        // state.
        return isModifyed();
    }
}
