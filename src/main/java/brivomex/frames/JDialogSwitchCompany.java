/*
 * Shows a modal list of the companies in the shared Common.companies vector so the user can pick
 * the active one. The constructor calls initLayout, which builds the empty panels, then
 * layoutCompanies, which adds one JPanelFirma row per company and wraps the content pane in a
 * scroller. The company already marked active is preselected, and a click on any row's select
 * button replaces that choice and disposes the dialog. Because the dialog is modal, the caller
 * reads getSelectedCompany once setVisible returns.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Company;
import brivomex.swingutils.JPanelFirma;
import brivomex.util.SBSwingUtils;

/**
 * This class facilitates selection of an active company from the existing registered companies.
 */
@SuppressWarnings("serial")
public class JDialogSwitchCompany extends JDialog {
    /**
     * Holds the same vector object as Common.companies, not a copy, so getCompanies hands out the
     * shared list.
     */
    private Vector<Company> companies = Common.companies;
    /**
     * The panel of the active company, found in layoutCompanies; the deferred task in the
     * constructor scrolls to it and focuses its button.
     */
    private JPanelFirma selectedPanel = null;
    private Company selectedCompany = null;
    /**
     * Kept only so handleClose can give JDialogInitial the same parent frame.
     */
    private Frame owner;

    /** Creates new form JDialogSwitchCompany.
     * @param parent
     * @param forceSelect
     */
    public JDialogSwitchCompany(Frame parent, boolean forceSelect) {
        // Modal, so setVisible blocks the caller until one of the dispose calls ends the dialog.
        super(parent, true);
        initLayout(); // init everything

        // Must follow initLayout, which creates companiesPanel and sets up the content pane that
        // this method wraps.
        layoutCompanies(); // layout up the panels for companies

        setTitle("Switch Current Company");
        setLocationRelativeTo(parent);
        owner = parent;
        pack();

        // When selection is not forced, closing the window runs handleClose; when it is forced,
        // the close button does nothing and only a select button can end the dialog.
        if (forceSelect == false) {
            addWindowListener(new WindowAdapter() {
                @Override
				public void windowClosing(WindowEvent evt) {
                    handleClose(evt);
                }
            });
        } else {
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        }

        // Scroll to selected
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                if (selectedPanel != null) {
                    // The rectangle is in the panel's own coordinates; y = -20 with height 150
                    // also brings 20 pixels above the panel into view.
                    selectedPanel.scrollRectToVisible(new Rectangle(0, -20, 1, 150));
                    selectedPanel.getButton().requestFocus();
                } else {
                    outerPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                }
            }
        });
        SBSwingUtils.setupTextComponents((Container) this);
    }

    /**
     * Adds one panel per company and wraps the content pane in a scroller.
     */
    public void layoutCompanies() {
        int row = 0;
        // Cleared so that with no active company it stays null and the deferred task scrolls to
        // the top instead.
        selectedPanel = null;

        for (Company company : companies) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(10, 10, 10, 10);
            gbc.weightx = 0.01;
            // Incremented before the name is set, so the first company's button is "bSelect1", the
            // second "bSelect2", and so on.
            ++row;

            JPanelFirma jpf = new JPanelFirma(company, selectListener);

            // name the select button by its row
            jpf.selectButton.setName("bSelect" + row);

            jpf.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
            companiesPanel.add(jpf, gbc);

            // If several companies are active, the last one in the vector wins.
            if (company.isActive()) {
                selectedPanel = jpf;
                selectedCompany = company;
            }
        }

        // Wrap it in a scroller
        JPanel main = (JPanel) getContentPane();
        // The content pane, which already holds outerPanel, becomes the view of the scroll pane
        // that then replaces it.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setContentPane(mainJsp);

        setMinimumSize(new Dimension(500, 400));

        // For example, 3 companies give a 500x500 window, and 4 or more give 500x700.
        if (companies.size() < 4) {
            setPreferredSize(new Dimension(500, 500));
        } else {
            setPreferredSize(new Dimension(500, 700));
        }

        pack();
    }

    //=======================================================================//
    // Action Listeners                                                      //
    //=======================================================================//

    ActionListener selectListener = new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent e) {
            JButton jbsrc = ((JButton) e.getSource());
            // The button's direct parent must be a JPanelFirma, otherwise the cast throws.
            JPanelFirma jpf = (JPanelFirma) (jbsrc.getParent());
            selectedCompany = jpf.getFirma();
            // Disposing ends the modal wait, so the caller then reads this company.
            dispose();
        }
    };

    /**
     * @return the company vector
     */
    public Vector<Company> getCompanies() {
        return companies;
    }

    /** This method returns selected company.
     * @return selected company
     */
    public Company getSelectedCompany() {
        return selectedCompany;
    }

    /**
     * Nests companiesPanel inside outerPanel, which fills the content pane; layoutCompanies later
     * adds the company rows to companiesPanel.
     */
    private void initLayout() {
        outerPanel = new JPanel();
        companiesPanel = new JPanel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        companiesPanel.setBackground(new Color(229, 235, 242));
        companiesPanel.setMaximumSize(new Dimension(800, 600));
        companiesPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        outerPanel.add(companiesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    private void handleClose(WindowEvent evt) {
        // No open company, or one with an empty name, means no usable company exists yet, so the
        // dialog returns nothing and the initial dialog is opened instead.
        if (Common.currentCompany == null || "".equals(Common.currentCompany.getName())) {
            selectedCompany = null;
            this.dispose();

            JDialogInitial jdi = new JDialogInitial(owner, true);
            jdi.setVisible(true);
        } else {
            // selectedCompany is kept here, so closing still returns the preselected active
            // company.
            this.dispose();
        }
    }
    /**
     * Receives one row per company in layoutCompanies.
     */
    private JPanel companiesPanel;
    private JPanel outerPanel;

}
