/*
 * Lets the user either render a company-name text logo from a chosen font, size, colour and
 * vertical offset, or pick an existing image file, and shows the result scaled into a fixed
 * preview box. Generated logos are written to ./images/logo.png with their settings passed to the
 * PNG writer, and loadFromFile reads those settings back from PNG text entries so a saved logo can
 * be edited again; a PNG without them is shown as an uploaded image. Every generator edit goes
 * through generateLogo, which renders, writes and then reloads the file through loadLogoImage, and
 * loadLogoImage is the only place that sets the logo field. saveLogo copies that file under a
 * timestamped name into Common.logosPath, records it on a new CompanyDetails and closes the
 * dialog, after which callers read isSaved and getLogo. The constructors must build the
 * components, attach the listeners and fill the font list before loadFromFile restores state.
 */
package brivomex.frames;

import ar.com.hjg.pngj.PngReader;

import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.zenmeren.imagegenerator.Alignment;
import org.zenmeren.imagegenerator.Margin;
import org.zenmeren.imagegenerator.TextImage;
import org.zenmeren.imagegenerator.imageexporter.ImageType;
import org.zenmeren.imagegenerator.imageexporter.ImageWriter;
import org.zenmeren.imagegenerator.imageexporter.ImageWriterFactory;
import org.zenmeren.imagegenerator.imageexporter.exporters.PngImageWriter;
import org.zenmeren.imagegenerator.impl.TextImageImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.swingutils.ExtensionFileFilter;
import brivomex.xmlrpc.Client;

/**
 * Besides showing the form, the dialog listens to the documents of its own company-name and
 * font-size fields, so typing in either one re-renders the logo.
 */
public class JDialogLogoGenerator extends javax.swing.JDialog implements DocumentListener {
    
    /**
     * Box the logo is rendered into and scaled to fit. The 260x83 default matches the designer
     * sizes, but both constructors replace it with the width and height they are given.
     */
    Dimension logoSize = new Dimension(260, 83);
    /**
     * Colour used to render the text. It stays null until a swatch click, loadDefaults or
     * loadFromFile sets it, and both the render and the hex conversion in generateLogo depend on
     * it.
     */
    Color selectedColor = null;
    /**
     * Set by saveLogo on every Save, even when nothing is copied, so callers can use isSaved to
     * tell Save apart from a plain close.
     */
    boolean saved = false;
    /**
     * Last image that loadLogoImage read successfully, either the generated ./images/logo.png or a
     * chosen file. Every failed load resets it to null, and saveLogo then skips the copy.
     */
    File logo = null;
    /**
     * When false, saveLogo only closes the dialog and leaves the company details and the logos
     * folder untouched. The Dialog-parent constructor never sets it, so it stays true there unless
     * setUpdateCompanyDetails is called.
     */
    boolean updateCompanyDetails = true;

    /** Creates new form JDialogLogoGenerator */
    public JDialogLogoGenerator(java.awt.Frame parent, boolean modal, boolean updateCompanyDetails, String fileName, Integer width, Integer height) {
        super(parent, modal);
        this.updateCompanyDetails = updateCompanyDetails;
        // The components must exist before the size overrides below touch them.
        initComponents();
        setLocationRelativeTo(parent);
        // The label gets 2 more than the logo in each direction and the panel 5 more. For the
        // default 260x83 that is 262x85 for the label and 265x88 for the panel.
        logoSize = new Dimension(width, height);
        logoPreviewLabel.setMaximumSize(new Dimension(width + 2, height + 2));
        logoPreviewLabel.setMinimumSize(new Dimension(width + 2, height + 2));
        logoPreviewLabel.setPreferredSize(new Dimension(width + 2, height + 2));
        previewPanel.setMaximumSize(new Dimension(width + 5, height + 5));
        previewPanel.setMinimumSize(new Dimension(width + 5, height + 5));
        previewPanel.setPreferredSize(new Dimension(width + 5, height + 5));
        // initialize must run first because loadFromFile selects a font by name in the combo,
        // which is only filled there, and its setText calls fire the document listeners attached
        // there.
        initialize();
        loadFromFile(fileName);
        // Packing last lets the dialog take the preview sizes set above and any changes made while
        // loading state.
        pack();
        
    }
    
    /**
     * Same setup as the Frame constructor but without the updateCompanyDetails argument, so saving
     * updates company details unless setUpdateCompanyDetails turns that off.
     */
    public JDialogLogoGenerator(java.awt.Dialog parent, boolean modal, String fileName, Integer width, Integer height) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        logoSize = new Dimension(width, height);
        logoPreviewLabel.setMaximumSize(new Dimension(width + 2, height + 2));
        logoPreviewLabel.setMinimumSize(new Dimension(width + 2, height + 2));
        logoPreviewLabel.setPreferredSize(new Dimension(width + 2, height + 2));
        previewPanel.setMaximumSize(new Dimension(width + 5, height + 5));
        previewPanel.setMinimumSize(new Dimension(width + 5, height + 5));
        previewPanel.setPreferredSize(new Dimension(width + 5, height + 5));
        initialize();
        loadFromFile(fileName);
        pack();
        
    }
    
    private void initialize() {
        
        // The hex strings here must match those the select handlers decode and those loadDefaults
        // and loadFromFile compare against, or a restored colour will not highlight its swatch.
        setColorIcon(orangeColorLabel, "0xE58B00");
        setColorIcon(blackColorLabel, "0x000000");
        setColorIcon(steelBlueColorLabel, "0x3D6B86");
        setColorIcon(greenColorLabel, "0x4B8B4A");
        setColorIcon(purpleColorLabel, "0xA7127B");
        setColorIcon(redColorLabel, "0xB82D2D");
        setColorIcon(limeColorLabel, "0x2CA70F");
        setColorIcon(skyBlueColorLabel, "0x0091E5");
        setColorIcon(grayColorLabel, "0xA3A3A3");
        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Lists every font family the local graphics environment reports, so a font name stored in
        // a PNG can only be reselected if it is installed on this machine.
        for (String fontFamily : ge.getAvailableFontFamilyNames()) {
            fontComboBox.addItem(fontFamily);
        }
        
        // From here on, every keystroke or setText in the company-name or size field re-renders
        // the logo through the DocumentListener methods.
        companyNameField.getDocument().addDocumentListener(this);
        fontSizeField.getDocument().addDocumentListener(this);
        
        // Both checkboxes start unchecked, so all inputs start disabled until a checkbox is ticked
        // or loadFromFile selects one.
        updateGenerateControls();
        updateUploadControls();
        
    }
    
    /**
     * Renders the company name onto a logoSize canvas, writes it as ./images/logo.png with the
     * settings as extra arguments, and reloads that file into the preview. It runs whenever a
     * generator input changes, whether or not Generate is checked. A failure in the outer try,
     * such as a non-numeric size or a colour not yet chosen, ends it silently and leaves the
     * previous preview.
     */
    private void generateLogo() {
        
        try {
            
            // Integer.parseInt throws on an empty or non-numeric size and the outer catch absorbs
            // it, so edits in the size field only show once the field holds a valid integer.
            Font plain = new Font(fontComboBox.getSelectedItem().toString(), Font.PLAIN, Integer.parseInt(fontSizeField.getText()));
            
            // fontPosition is passed as the second Margin argument, and the up and down buttons
            // shift it by 3 per click.
            TextImage testImage = new TextImageImpl((int)logoSize.getWidth(), (int)logoSize.getHeight(), new Margin(0, fontPosition, 0, 0));
            testImage.withAlignment(Alignment.CENTER).withFont(plain).withColor(selectedColor).withAntialiasing(true).write(companyNameField.getText());
            
            // getRGB puts the alpha in the top byte, so an opaque colour gives eight hex digits,
            // and dropping the first two leaves six lowercase digits. For example, black gives
            // ff000000 and then 000000. loadFromFile upper-cases this value before matching
            // swatches.
            String hex = Integer.toHexString(selectedColor.getRGB());
            hex = hex.substring(2, hex.length());
            
            try {
                // The cast is there because only the PNG writer's writeImageToFile takes the extra
                // text arguments. They go in the same order in which loadFromFile reads
                // companyName, fontName, fontSize, fontColor and fontPosition.
                ImageWriter imageWriter = ImageWriterFactory.getImageWriter(ImageType.PNG);
                ((PngImageWriter)imageWriter).writeImageToFile(testImage, new File("./images/logo.png"), companyNameField.getText(), fontComboBox.getSelectedItem().toString(), fontSizeField.getText(), hex, "" + fontPosition);
            } catch (Exception ex) {
                // A failed write is only printed, and the preview then reloads whatever file is
                // already at that path.
                ex.printStackTrace();
            }
            
            // Reloading through loadLogoImage both updates the preview and points the logo field
            // at the generated file, which is the file saveLogo copies.
            loadLogoImage(logoPreviewLabel, new File("./images/logo.png"));
            
        } catch (Exception e) {}
        
    }
    
    /**
     * Fills a 16x16 image with the colour and uses it as both the normal and the disabled icon, so
     * swatches keep their colour while generation is off. The 3-pixel empty border is as wide as
     * the highlight border in setSelectedColor, so selecting a swatch does not shift the row.
     */
    private void setColorIcon(JLabel label, String color) {
        
        BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        Color oldColor = g.getColor();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g.setColor(oldColor);
        ImageIcon ic = new ImageIcon(bi);
        label.setIcon(ic);
        label.setDisabledIcon(ic);
        label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
    }
    
    /**
     * Clears the highlight from all nine swatches, then draws it on the one given. The 2-pixel
     * line plus 1-pixel padding adds up to the same 3 pixels as the plain border.
     */
    private void setSelectedColor(JLabel selected) {
        
        orangeColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        blackColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        steelBlueColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        greenColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        purpleColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        redColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        limeColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        skyBlueColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        grayColorLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        selected.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.decode("0x2382a5"), 2), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        
    }
    
    /**
     * Enables or disables every generator input, including the swatches and the position buttons,
     * from the Generate checkbox alone. The swatch click handlers also check the box themselves
     * before acting.
     */
    private void updateGenerateControls() {
        
        boolean enabled = generateCheckBox.isSelected();
        companyNameField.setEnabled(enabled);
        fontComboBox.setEnabled(enabled);
        fontMinusButton.setEnabled(enabled);
        fontPlusButton.setEnabled(enabled);
        fontSizeField.setEnabled(enabled);
        steelBlueColorLabel.setEnabled(enabled);
        greenColorLabel.setEnabled(enabled);
        purpleColorLabel.setEnabled(enabled);
        redColorLabel.setEnabled(enabled);
        limeColorLabel.setEnabled(enabled);
        skyBlueColorLabel.setEnabled(enabled);
        grayColorLabel.setEnabled(enabled);
        orangeColorLabel.setEnabled(enabled);
        blackColorLabel.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        
    }
    
    /**
     * Only the path field and Browse follow the Upload checkbox, and the path field stays
     * read-only either way.
     */
    private void updateUploadControls() {
        
        boolean enabled = uploadCheckBox.isSelected();
        
        logoPathField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        borderPanel = new javax.swing.JPanel();
        formPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        generateCheckBox = new javax.swing.JCheckBox();
        companyNameLabel = new javax.swing.JLabel();
        fontLabel = new javax.swing.JLabel();
        sizeLabel = new javax.swing.JLabel();
        colorLabel = new javax.swing.JLabel();
        orLabel = new javax.swing.JLabel();
        companyNameField = new javax.swing.JTextField();
        fontComboBox = new javax.swing.JComboBox<String>();
        fontMinusButton = new javax.swing.JButton();
        fontSizeField = new javax.swing.JTextField();
        fontPlusButton = new javax.swing.JButton();
        colorPanel = new javax.swing.JPanel();
        steelBlueColorLabel = new javax.swing.JLabel();
        greenColorLabel = new javax.swing.JLabel();
        purpleColorLabel = new javax.swing.JLabel();
        redColorLabel = new javax.swing.JLabel();
        limeColorLabel = new javax.swing.JLabel();
        skyBlueColorLabel = new javax.swing.JLabel();
        grayColorLabel = new javax.swing.JLabel();
        orangeColorLabel = new javax.swing.JLabel();
        blackColorLabel = new javax.swing.JLabel();
        uploadCheckBox = new javax.swing.JCheckBox();
        logoPathField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        previewPanel = new javax.swing.JPanel();
        logoPreviewLabel = new javax.swing.JLabel();
        positionLabel = new javax.swing.JLabel();
        moveDownButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        footerPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();

        // Closing the window disposes it without setting saved, so isSaved stays false unless Save
        // was pressed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Logo Setup");
        setMinimumSize(new java.awt.Dimension(760, 420));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        formPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        formPanel.setLayout(new java.awt.GridBagLayout());

        optionsPanel.setLayout(new java.awt.GridBagLayout());

        generateCheckBox.setText("Generate My Logo");
        generateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onGenerateSelected(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(generateCheckBox, gridBagConstraints);

        companyNameLabel.setText("Company Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(companyNameLabel, gridBagConstraints);

        fontLabel.setText("Font");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(fontLabel, gridBagConstraints);

        sizeLabel.setText("Size");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(sizeLabel, gridBagConstraints);

        colorLabel.setText("Color");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(colorLabel, gridBagConstraints);

        orLabel.setText("OR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 5);
        optionsPanel.add(orLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(companyNameField, gridBagConstraints);

        // Choosing a font regenerates at once. This also fires when loadFromFile selects a font by
        // name through setSelectedItem.
        fontComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFontChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(fontComboBox, gridBagConstraints);

        fontMinusButton.setForeground(new java.awt.Color(35, 130, 165));
        // Icon paths are relative to the working directory, like the ./images/logo.png output.
        fontMinusButton.setIcon(new javax.swing.ImageIcon("./images/buttons/fontminus.png")); // NOI18N
        fontMinusButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        fontMinusButton.setMaximumSize(new java.awt.Dimension(20, 20));
        fontMinusButton.setMinimumSize(new java.awt.Dimension(20, 20));
        fontMinusButton.setPreferredSize(new java.awt.Dimension(20, 20));
        fontMinusButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                decreaseFontSize(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(fontMinusButton, gridBagConstraints);

        fontSizeField.setMaximumSize(new java.awt.Dimension(30, 20));
        fontSizeField.setMinimumSize(new java.awt.Dimension(30, 20));
        fontSizeField.setPreferredSize(new java.awt.Dimension(30, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(fontSizeField, gridBagConstraints);

        fontPlusButton.setForeground(new java.awt.Color(35, 130, 165));
        fontPlusButton.setIcon(new javax.swing.ImageIcon("./images/buttons/fontplus.png")); // NOI18N
        fontPlusButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        fontPlusButton.setMaximumSize(new java.awt.Dimension(20, 20));
        fontPlusButton.setMinimumSize(new java.awt.Dimension(20, 20));
        fontPlusButton.setPreferredSize(new java.awt.Dimension(20, 20));
        fontPlusButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                increaseFontSize(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(fontPlusButton, gridBagConstraints);

        colorPanel.setLayout(new java.awt.GridBagLayout());

        steelBlueColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        steelBlueColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        steelBlueColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectSteelBlueColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(steelBlueColorLabel, gridBagConstraints);

        greenColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        greenColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        greenColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectGreenColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(greenColorLabel, gridBagConstraints);

        purpleColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        purpleColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        purpleColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectPurpleColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(purpleColorLabel, gridBagConstraints);

        redColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        redColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        redColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectRedColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(redColorLabel, gridBagConstraints);

        limeColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        limeColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        limeColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectLimeColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(limeColorLabel, gridBagConstraints);

        skyBlueColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        skyBlueColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        skyBlueColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectSkyBlueColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        colorPanel.add(skyBlueColorLabel, gridBagConstraints);

        grayColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        grayColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        grayColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectGrayColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 3);
        colorPanel.add(grayColorLabel, gridBagConstraints);

        orangeColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        orangeColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        orangeColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectOrangeColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 5);
        colorPanel.add(orangeColorLabel, gridBagConstraints);

        blackColorLabel.setForeground(new java.awt.Color(255, 255, 255));
        blackColorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        blackColorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                selectBlackColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 5);
        colorPanel.add(blackColorLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        optionsPanel.add(colorPanel, gridBagConstraints);

        uploadCheckBox.setText("Upload My Logo");
        uploadCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onUploadSelected(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(uploadCheckBox, gridBagConstraints);

        // Not editable, so the path only changes through Browse, loadFromFile, or a failed load
        // clearing it.
        logoPathField.setEditable(false);
        logoPathField.setMaximumSize(new java.awt.Dimension(300, 20));
        logoPathField.setMinimumSize(new java.awt.Dimension(300, 20));
        logoPathField.setPreferredSize(new java.awt.Dimension(300, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(logoPathField, gridBagConstraints);

        browseButton.setText("Browse");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseLogoFile(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(browseButton, gridBagConstraints);

        previewPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        // The constructors overwrite these designer sizes with the requested logo size.
        previewPanel.setMaximumSize(new java.awt.Dimension(270, 93));
        previewPanel.setMinimumSize(new java.awt.Dimension(262, 85));
        previewPanel.setPreferredSize(new java.awt.Dimension(262, 85));
        previewPanel.setLayout(new java.awt.GridBagLayout());

        logoPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        logoPreviewLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        logoPreviewLabel.setMaximumSize(new java.awt.Dimension(260, 83));
        logoPreviewLabel.setMinimumSize(new java.awt.Dimension(260, 83));
        logoPreviewLabel.setPreferredSize(new java.awt.Dimension(260, 83));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        previewPanel.add(logoPreviewLabel, gridBagConstraints);

        // The preview spans all nine rows of the options grid at column 6, to the right of both
        // the generate and the upload sections.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 9;
        gridBagConstraints.insets = new java.awt.Insets(5, 25, 5, 5);
        optionsPanel.add(previewPanel, gridBagConstraints);

        positionLabel.setText("Position");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        optionsPanel.add(positionLabel, gridBagConstraints);

        moveDownButton.setIcon(new javax.swing.ImageIcon("./images/buttons/adown.png")); // NOI18N
        moveDownButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        moveDownButton.setMaximumSize(new java.awt.Dimension(20, 20));
        moveDownButton.setMinimumSize(new java.awt.Dimension(20, 20));
        moveDownButton.setPreferredSize(new java.awt.Dimension(20, 20));
        moveDownButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveLogoDown(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(moveDownButton, gridBagConstraints);

        moveUpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/aup.png")); // NOI18N
        moveUpButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        moveUpButton.setMaximumSize(new java.awt.Dimension(20, 20));
        moveUpButton.setMinimumSize(new java.awt.Dimension(20, 20));
        moveUpButton.setPreferredSize(new java.awt.Dimension(20, 20));
        moveUpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveLogoUp(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        optionsPanel.add(moveUpButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(optionsPanel, gridBagConstraints);

        footerPanel.setBackground(new java.awt.Color(246, 246, 246));
        footerPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(203, 209, 213)));
        footerPanel.setLayout(new java.awt.GridBagLayout());

        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveLogo(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        footerPanel.add(saveButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        formPanel.add(footerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        mainPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Every swatch handler follows this pattern: ignore the click unless Generate is checked,
     * highlight the swatch, set selectedColor from the same hex as its icon, and regenerate.
     */
    private void selectOrangeColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectOrangeColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(orangeColorLabel);
        selectedColor = Color.decode("0xE58B00");
        generateLogo();
        
    }//GEN-LAST:event_selectOrangeColor

    private void selectSteelBlueColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectSteelBlueColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(steelBlueColorLabel);
        selectedColor = Color.decode("0x3D6B86");
        generateLogo();
        
    }//GEN-LAST:event_selectSteelBlueColor

    private void selectGreenColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectGreenColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(greenColorLabel);
        selectedColor = Color.decode("0x4B8B4A");
        generateLogo();
        
    }//GEN-LAST:event_selectGreenColor

    private void selectPurpleColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectPurpleColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(purpleColorLabel);
        selectedColor = Color.decode("0xA7127B");
        generateLogo();
        
    }//GEN-LAST:event_selectPurpleColor

    private void selectRedColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectRedColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(redColorLabel);
        selectedColor = Color.decode("0xB82D2D");
        generateLogo();
        
    }//GEN-LAST:event_selectRedColor

    private void selectLimeColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectLimeColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(limeColorLabel);
        selectedColor = Color.decode("0x2CA70F");
        generateLogo();
        
    }//GEN-LAST:event_selectLimeColor

    private void selectSkyBlueColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectSkyBlueColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(skyBlueColorLabel);
        selectedColor = Color.decode("0x0091E5");
        generateLogo();
        
    }//GEN-LAST:event_selectSkyBlueColor

    private void selectGrayColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectGrayColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(grayColorLabel);
        selectedColor = Color.decode("0xA3A3A3");
        generateLogo();
        
    }//GEN-LAST:event_selectGrayColor

    /**
     * The filter only limits the extensions offered. loadLogoImage decides what is accepted, and
     * it rejects anything ImageIO cannot decode.
     */
    private void chooseLogoFile(ActionEvent evt) {//GEN-FIRST:event_chooseLogoFile
        
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExtensionFileFilter("Image Files", new String[]{"jpg", "bmp", "jpeg", "wbmp", "png", "gif"}));
        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            try {
                // The canonical path resolves links and relative parts; if resolving throws, the
                // absolute path is shown instead.
                logoPathField.setText(fc.getSelectedFile().getCanonicalPath());
            } catch (Exception ex) {
                logoPathField.setText(fc.getSelectedFile().getAbsolutePath());
            }
            
            // Loading sets logo to the chosen file only if it decodes and passes the size check;
            // otherwise the path field is cleared again.
            loadLogoImage(logoPreviewLabel, fc.getSelectedFile());
        }
        
    }//GEN-LAST:event_chooseLogoFile

    /**
     * Acts as one half of a pair with Generate, which is cleared whether Upload was just checked
     * or unchecked, so both boxes can end up off. Checking Upload re-previews the previously
     * browsed file if it still exists. An empty path gives a File that does not exist, and then
     * the preview and logo stay as they were, possibly on the generated image.
     */
    private void onUploadSelected(ActionEvent evt) {//GEN-FIRST:event_onUploadSelected
        
        if (uploadCheckBox.isSelected()) {
            
            File file = new File(logoPathField.getText());
            
            if (file.exists()) {
                loadLogoImage(logoPreviewLabel, file);
            }
            
        }
        
        generateCheckBox.setSelected(false);
        
        updateGenerateControls();
        updateUploadControls();
        
    }//GEN-LAST:event_onUploadSelected

    /**
     * Checking Generate re-renders from the current inputs, which points logo back at
     * ./images/logo.png. Upload is cleared in either case.
     */
    private void onGenerateSelected(ActionEvent evt) {//GEN-FIRST:event_onGenerateSelected
        
        if (generateCheckBox.isSelected()) {
            generateLogo();
        }
        
        uploadCheckBox.setSelected(false);
        
        updateGenerateControls();
        updateUploadControls();
        
    }//GEN-LAST:event_onGenerateSelected

    /**
     * Marks the dialog saved. When company details should change and a logo is loaded, it copies
     * the logo into Common.logosPath under a millisecond-prefixed name, for example 12345_logo.png
     * for millis 12345, and records that name. The prefix gives each save its own file name.
     * Errors are printed and the dialog still closes.
     */
    private void saveLogo(ActionEvent evt) {//GEN-FIRST:event_saveLogo
        
        saved = true;
        if (updateCompanyDetails && logo != null) {

            try {
                long currentTimeMillis = System.currentTimeMillis();

                // The name is set on the current details first, so it is in place before the copy
                // constructor below reads them.
                Common.companyDetails.setLogo("" + currentTimeMillis + "_" + logo.getName());
                copyFile(logo, new File(Common.logosPath + "" + currentTimeMillis + "_" + logo.getName()));

                // A copy with id 0 is passed to insert and then becomes Common.companyDetails for
                // the rest of the program.
                CompanyDetails newCD = new CompanyDetails(Common.companyDetails);
                newCD.setId(0);
                newCD.insert();
                Common.companyDetails = newCD;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        }
        
        this.dispose();
        
    }//GEN-LAST:event_saveLogo

    /**
     * Falls back to 25 when the field is not an integer, so the first click on a blank field gives
     * 24; no lower bound is applied. The setText fires the document listener, which regenerates
     * the logo.
     */
    private void decreaseFontSize(ActionEvent evt) {//GEN-FIRST:event_decreaseFontSize
        
        int size = 25;
        
        try {
            size = Integer.parseInt(fontSizeField.getText());
        } catch (Exception e) {}
        
        size--;
        
        fontSizeField.setText("" + size);
        
    }//GEN-LAST:event_decreaseFontSize

    /**
     * Streams the source into the destination in 1024-byte chunks, replacing any existing file. A
     * missing source or an unopenable destination raises FileNotFoundException, which is printed
     * and swallowed. Other read or write errors propagate to the catch in saveLogo.
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException {
        try {
            InputStream in = new FileInputStream(srcFile);

            //For Overwrite the file.
            OutputStream out = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, and a zero count also ends the loop, which
            // read(byte[]) only returns for an empty buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Mirror of decreaseFontSize with the same fallback of 25, so a blank field becomes 26; no
     * upper bound is applied.
     */
    private void increaseFontSize(ActionEvent evt) {//GEN-FIRST:event_increaseFontSize
        
        int size = 25;

        try {
            size = Integer.parseInt(fontSizeField.getText());
        } catch (Exception e) {}
        
        size++;
        
        fontSizeField.setText("" + size);
        
    }//GEN-LAST:event_increaseFontSize

    /**
     * Called by the combo box on every selection change, including programmatic ones.
     */
    private void onFontChanged(ActionEvent evt) {//GEN-FIRST:event_onFontChanged
        
        generateLogo();
        
    }//GEN-LAST:event_onFontChanged

    /**
     * Adds 3 to the offset, so 30 becomes 33, then re-renders. Neither direction is clamped, and
     * the new value is passed to the writer on that render.
     */
    private void moveLogoDown(ActionEvent evt) {//GEN-FIRST:event_moveLogoDown
        
        fontPosition += 3;
        
        generateLogo();
        
    }//GEN-LAST:event_moveLogoDown

    /**
     * Subtracts 3, so 30 becomes 27, then re-renders.
     */
    private void moveLogoUp(ActionEvent evt) {//GEN-FIRST:event_moveLogoUp
        
        fontPosition -= 3;
        
        generateLogo();
        
    }//GEN-LAST:event_moveLogoUp

    private void selectBlackColor(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectBlackColor
        
        if (!generateCheckBox.isSelected()) {
            return;
        }
        
        setSelectedColor(blackColorLabel);
        selectedColor = Color.decode("0x000000");
        generateLogo();
        
    }//GEN-LAST:event_selectBlackColor
    
    /**
     * Offset passed to Margin when rendering. It starts at 30, and loadFromFile replaces it with
     * the saved value.
     */
    private int fontPosition = 30;
    
    /**
     * Reads the file into a BufferedImage, shows it scaled in the preview label and records it as
     * logo. On a read error, an out-of-memory error, an undecodable file or an oversized image, it
     * clears the icon, the path field and logo and returns null. Read errors only pop up a message
     * once the preview is on screen, so failures during construction stay quiet. An existing file
     * that no reader recognises gets a message even then.
     */
    private BufferedImage loadLogoImage(JLabel label, File file) {
        
        BufferedImage bufimg = null;
        try {
            // In client mode, a file missing locally is passed to Client.downloadFile before
            // reading.
            if (Common.isClient()) {
                if (!file.exists()) {
                    Client.downloadFile(file);
                }
            }
            // ImageIO.read throws IOException for an absent or unreadable file and returns null
            // when no reader recognises the format; both cases are handled below.
            bufimg = ImageIO.read(file);
        } catch (IOException ex) {
            if (logoPreviewLabel.isShowing()) {
                Messages.showMessage(this, "The image could not be loaded!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(logoSize);
            logoPathField.setText("");
            logo = null;
            return null;
        } catch (OutOfMemoryError ome) {
            if (logoPreviewLabel.isShowing()) {
                Messages.showMessage(this, "The image resolution is to big!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(logoSize);
            logoPathField.setText("");
            logo = null;
            return null;
        }
        if (bufimg == null) {
            if (file != null) {
                Messages.showCrossMessage(this, ("<b>" + file.getName() + "</b> is not a valid image! Please use a valid image format (JPG, BMP, PNG, GIF).<br>")
                        + "Please contact us at <a href=\"mailto:support@invoice-tool.example\">support@invoice-tool.example</a> if you need any assistance.", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(logoSize);
            logoPathField.setText("");
            logo = null;
            return null;
        }
        
        // Rejects the image only when both sides exceed 3000. For example, 4000x3500 is refused,
        // while 4000x2000 is accepted.
        if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) {
            if (logoPreviewLabel.isShowing()) {
                Messages.showMessage(this, "The image could not be loaded because the resolution is to big!!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(logoSize);
            logoPathField.setText("");
            logo = null;
            return null;
        }
        
        int width = 0;
        int height = 0;
        // Chooses which side to fit: images wider than 10:6 (by integer arithmetic) fill the logo
        // width, others fill its height, keeping the aspect ratio. With 260x83, a 1000x300 image
        // gives 600 > 300, so width 260 and height 300 / (1000 / 260.0) = 78. A 400x400 image
        // gives 240 < 400, so height 83 and width 400 / (400 / 83.0) = 83.
        if (bufimg.getWidth() * 6 / 10 > bufimg.getHeight()) {
            width = (int) logoSize.getWidth();
            height = (int) (bufimg.getHeight() / (bufimg.getWidth() / logoSize.getWidth()));
        } else {
            height = (int) logoSize.getHeight();
            width = (int) (bufimg.getWidth() / (bufimg.getHeight() / logoSize.getHeight()));
        }
        
        // Recorded only after all checks pass, so logo never names a file that failed to load.
        logo = file;
        
        // getScaledInstance returns a lazily scaled Image, which ImageIcon waits to load. The
        // label's preferred size then follows the scaled size.
        ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height, Image.SCALE_SMOOTH));
        
        label.setPreferredSize(new Dimension(width, height));
        label.setIcon(scaledIcon);
        
        // Callers in this class ignore the returned original-size image.
        return bufimg;
        
    }
    
    /**
     * Returns the value of the first text entry in the standard metadata tree whose keyword equals
     * key, or null when none matches. It uses the first registered PNG reader, reads only image 0,
     * and casts the metadata to the JDK's internal PNGMetadata class, so that class must be
     * present at runtime.
     */
    public String getPngTextValue(byte[] imageData, String key) throws IOException {
        ImageReader imageReader = ImageIO.getImageReadersByFormatName("png").next();
        // seekForwardOnly is true, which is enough because only image 0 is read.
        imageReader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(imageData)), true);
        IIOMetadata metadata = imageReader.getImageMetadata(0);
        PNGMetadata pngmeta = (PNGMetadata) metadata;
        NodeList childNodes = pngmeta.getStandardTextNode().getChildNodes();
        
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Entries under the standard Text node carry keyword and value attributes. The loop
            // returns on the first match, so a duplicated keyword yields its earliest value.
            String keyword = node.getAttributes().getNamedItem("keyword").getNodeValue();
            String value = node.getAttributes().getNamedItem("value").getNodeValue();
            if (key.equals(keyword)) {
                return value;
            }
        }
        
        return null;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Nimbus is applied if it is installed; any failure is logged and the default look and
            // feel remains.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogLogoGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogLogoGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogLogoGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogLogoGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A standalone launch passes an empty file name, so loadFromFile falls back to
                // loadDefaults with the default 260x83 size.
                JDialogLogoGenerator dialog = new JDialogLogoGenerator(new javax.swing.JFrame(), true, true, "", 260, 83);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the standalone dialog ends the process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * @return the saved
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * @return the logo
     */
    public File getLogo() {
        // May be the generated ./images/logo.png, an uploaded file, or null after a failed load.
        return logo;
    }

    /**
     * All three document events regenerate, so every insert, delete or attribute change in either
     * field produces a new render. A setText on a non-empty field fires a remove and then an
     * insert, which renders twice.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        this.generateLogo();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.generateLogo();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.generateLogo();
    }
    
    
    /**
     * Seeds the generator from the current company's name, a size of 25 and the colour stored
     * under the last_color config flag, then highlights the swatch whose hex matches. A value
     * matching no swatch still sets the colour but changes no highlight. Unlike loadFromFile, the
     * comparison here is case-sensitive.
     */
    private void loadDefaults() {
        
        companyNameField.setText(Common.currentCompany.getName());
        fontSizeField.setText("25");
        String strColor = Common.config.getFlag("last_color");
        // Color.decode needs the flag to be hex digits, and anything else throws
        // NumberFormatException. A missing flag becomes the string 0xnull, which fails the same
        // way.
        selectedColor = Color.decode("0x" + strColor);
        
        if (strColor.equals("E58B00")) {
            setSelectedColor(orangeColorLabel);
        } else if (strColor.equals("000000")) {
            setSelectedColor(blackColorLabel);
        } else if (strColor.equals("3D6B86")) {
            setSelectedColor(steelBlueColorLabel);
        } else if (strColor.equals("4B8B4A")) {
            setSelectedColor(greenColorLabel);
        } else if (strColor.equals("A7127B")) {
            setSelectedColor(purpleColorLabel);
        } else if (strColor.equals("B82D2D")) {
            setSelectedColor(redColorLabel);
        } else if (strColor.equals("2CA70F")) {
            setSelectedColor(limeColorLabel);
        } else if (strColor.equals("0091E5")) {
            setSelectedColor(skyBlueColorLabel);
        } else if (strColor.equals("A3A3A3")) {
            setSelectedColor(grayColorLabel);
        }
    }
    
    /**
     * Restores the dialog from a previously saved logo in Common.logosPath. With no name or no
     * such file it uses defaults. A PNG carrying all five text entries reopens in Generate mode
     * with those settings. Any other file, or any exception while reading, reopens in Upload mode
     * showing the file.
     */
    private void loadFromFile(String fileName) {
        try {
            
            // An empty name or a file absent from logosPath goes straight to defaults with neither
            // checkbox checked.
            if (fileName == null || fileName.isEmpty() || !new File(Common.logosPath + fileName).exists()) {
                loadDefaults();
                return;
            }
            
            // PngReader parses PNG only, so a JPEG or GIF logo throws here and lands in the catch,
            // which shows it as an upload.
            PngReader pngr = new PngReader(new File(Common.logosPath + fileName));
            
            String companyName = pngr.getMetadata().getTxtForKey("companyName");
            String fontName = pngr.getMetadata().getTxtForKey("fontName");
            String fontSize = pngr.getMetadata().getTxtForKey("fontSize");
            String fontColor = pngr.getMetadata().getTxtForKey("fontColor");
            String fontPosition = pngr.getMetadata().getTxtForKey("fontPosition");
            
            // A single missing or empty entry means the settings cannot be restored, so the file
            // is treated like an uploaded image.
            if (companyName == null || companyName.isEmpty() || fontName == null || fontName.isEmpty() || fontSize == null || fontSize.isEmpty() || fontColor == null || fontColor.isEmpty() || fontPosition == null || fontPosition.isEmpty()) {
                loadDefaults();
                // Defaults still fill the generator fields first, so switching to Generate later
                // starts from usable values.
                uploadCheckBox.setSelected(true);
                File logoFile = new File(Common.logosPath + fileName);
                try {
                    logoPathField.setText(logoFile.getCanonicalPath());
                } catch (Exception ex) {
                    logoPathField.setText(logoFile.getAbsolutePath());
                }

                loadLogoImage(logoPreviewLabel, logoFile);
                
                updateGenerateControls();
                updateUploadControls();
                
                return;
            }
            
            // Each of these setText calls and the font selection fire listeners that call
            // generateLogo early, possibly with the old colour. The explicit generateLogo at the
            // end renders the fully restored state.
            companyNameField.setText(companyName);
            fontSizeField.setText(fontSize);
            fontComboBox.setSelectedItem(fontName);
            String strColor = fontColor;
            selectedColor = Color.decode("0x" + fontColor);
            // Qualified with the class name because the local String fontPosition shadows the
            // field. A non-integer value throws and drops into the catch.
            JDialogLogoGenerator.this.fontPosition = Integer.parseInt(fontPosition);
            
            // generateLogo stores lowercase hex, so the value is upper-cased before comparing it
            // with the swatch strings.
            if (strColor.toUpperCase().equals("E58B00")) {
                setSelectedColor(orangeColorLabel);
            } else if (strColor.toUpperCase().equals("000000")) {
                setSelectedColor(blackColorLabel);
            } else if (strColor.toUpperCase().equals("3D6B86")) {
                setSelectedColor(steelBlueColorLabel);
            } else if (strColor.toUpperCase().equals("4B8B4A")) {
                setSelectedColor(greenColorLabel);
            } else if (strColor.toUpperCase().equals("A7127B")) {
                setSelectedColor(purpleColorLabel);
            } else if (strColor.toUpperCase().equals("B82D2D")) {
                setSelectedColor(redColorLabel);
            } else if (strColor.toUpperCase().equals("2CA70F")) {
                setSelectedColor(limeColorLabel);
            } else if (strColor.toUpperCase().equals("0091E5")) {
                setSelectedColor(skyBlueColorLabel);
            } else if (strColor.toUpperCase().equals("A3A3A3")) {
                setSelectedColor(grayColorLabel);
            }
            
            // setSelected does not fire the checkbox's action listener, so the enabled states are
            // synced by hand below.
            generateCheckBox.setSelected(true);
            
            updateGenerateControls();
            updateUploadControls();
            
            generateLogo();
            
        } catch (Exception ex) {
            // Same upload fallback as above. Name, size and colour applied before the failure are
            // reset by loadDefaults.
            ex.printStackTrace();
            loadDefaults();
            uploadCheckBox.setSelected(true);
            File logoFile = new File(Common.logosPath + fileName);
            try {
                logoPathField.setText(logoFile.getCanonicalPath());
            } catch (Exception e) {
                logoPathField.setText(logoFile.getAbsolutePath());
            }
            
            loadLogoImage(logoPreviewLabel, logoFile);
            
            updateGenerateControls();
            updateUploadControls();
        }
    }

    /**
     * @param updateCompanyDetails the updateCompanyDetails to set
     */
    public void setUpdateCompanyDetails(boolean updateCompanyDetails) {
        // Lets a caller switch off company-detail updates after construction, for example with the
        // Dialog-parent constructor, which has no such argument.
        this.updateCompanyDetails = updateCompanyDetails;
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel blackColorLabel;
    private javax.swing.JPanel borderPanel;
    private javax.swing.JTextField companyNameField;
    private javax.swing.JLabel companyNameLabel;
    private javax.swing.JPanel colorPanel;
    private javax.swing.JLabel colorLabel;
    private javax.swing.JButton fontMinusButton;
    private javax.swing.JButton fontPlusButton;
    private javax.swing.JComboBox<String> fontComboBox;
    private javax.swing.JLabel fontLabel;
    /**
     * Parsed as an int by generateLogo and by the minus and plus buttons, and any edit regenerates
     * the logo.
     */
    private javax.swing.JTextField fontSizeField;
    private javax.swing.JPanel footerPanel;
    private javax.swing.JPanel formPanel;
    /**
     * Generate and Upload are kept exclusive by their own handlers rather than a ButtonGroup, so
     * both may be unchecked at once.
     */
    private javax.swing.JCheckBox generateCheckBox;
    private javax.swing.JLabel grayColorLabel;
    private javax.swing.JLabel greenColorLabel;
    private javax.swing.JLabel limeColorLabel;
    private javax.swing.JTextField logoPathField;
    /**
     * Shows the scaled logo. Its isShowing state also decides whether loadLogoImage pops up
     * read-error messages.
     */
    private javax.swing.JLabel logoPreviewLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton moveDownButton;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JLabel orLabel;
    private javax.swing.JLabel orangeColorLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JPanel previewPanel;
    private javax.swing.JLabel purpleColorLabel;
    private javax.swing.JLabel redColorLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel skyBlueColorLabel;
    private javax.swing.JLabel steelBlueColorLabel;
    private javax.swing.JCheckBox uploadCheckBox;
    // End of variables declaration//GEN-END:variables
    
}
