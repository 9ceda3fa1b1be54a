/*
 * Handles the edit action of a tax autosuggest field. It rebuilds the Tax from the chosen item's
 * id and opens JDialogEditTax when its type is "normal", or JDialogCombinedTax for any other type.
 * The edited tax is read back after setVisible returns. A non-null result becomes a new
 * AutosuggesterItem that is selected in the panel, and the field text is highlighted.
 */
package brivomex.frames.autosuggesterdata.actionlisteners;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import brivomex.beans.Tax;
import brivomex.frames.JDialogCombinedTax;
import brivomex.frames.JDialogEditTax;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.EditActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class EditTaxActionListener implements EditActionListener {

    private SBACPanelTextField panel;
    private JDialog parentDialog;

    public EditTaxActionListener(SBACPanelTextField sbacPanel, JDialog main) {
        this.panel = sbacPanel;
        this.parentDialog = main;
    }

    @Override
    public void onEditItem(ActionEvent evt, AutosuggesterItem chosenValue) {
        Tax newValue = new Tax(Integer.valueOf(chosenValue.getId()));
        // Any type other than "normal" goes to the combined-tax dialog; a null type throws
        // NullPointerException here.
        if (newValue.getType().equals("normal")) {
            JDialogEditTax tax = new JDialogEditTax(this.parentDialog, true, newValue);
            tax.setVisible(true);
            newValue = tax.getTax();
        } else {
            JDialogCombinedTax tax = new JDialogCombinedTax(this.parentDialog, true, newValue);
            tax.setVisible(true);
            newValue = tax.result;
        }

        // A null result means the dialog produced no tax, and the panel is left unchanged.
        if (newValue != null) {
            AutosuggesterItem newSbacItem = new AutosuggesterItem(
                    newValue.getId(),
                    newValue.getTaxName() + " %",
                    newValue.getTaxPercentage() + "",
                    newValue);
            // The field text becomes the percentage, and selectAll lets the next keystroke replace
            // it.
            this.panel.selectItem(newSbacItem, newValue.getTaxPercentage() + "");
            this.panel.getSbTextField().selectAll();
        }
    }
}
