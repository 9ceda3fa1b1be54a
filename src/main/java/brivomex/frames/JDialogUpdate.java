/*
 * Downloads an update installer from the address held in Common.installerMessage and, once it is
 * saved, launches it and ends the process. The constructor builds the form and then calls
 * startUpdate, which starts an UpdateTask worker. The worker streams the download into a temporary
 * file on a background thread, reports percent progress to the progress bar and publishes one
 * UpdateApp that relabels the dialog with the name and size. When the worker finishes, a listener
 * on the event thread takes the file: an ".exe" is run or opened, and any non-null file ends the
 * process.
 */
package brivomex.frames;

import in.gardatec.exception.InvalidHttpResponseException;
import in.gardatec.stream.CustomInputStream;
import in.gardatec.utils.HttpUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.JDialog;
import javax.swing.SwingWorker;

import brivomex.Common;
import brivomex.Messages;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

public class JDialogUpdate extends JDialog {

    /**
     * Number of bytes read from the download stream per loop pass in downloadFile.
     */
    private final static int BUFFER_SIZE = 1024;
    private static final long serialVersionUID = 8555148497681565684L;

    /** Creates new form JDialogUpdate.
     */
    public JDialogUpdate(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The form must be built first, because startUpdate wires listeners to progressBar and
        // abortButton; pack() inside it also fixes the size that the centering below relies on.
        initComponents();
        this.setLocationRelativeTo(parent);
        // The download starts here, before the dialog is made visible, so progress events may
        // already be arriving when the window first shows.
        startUpdate();
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
    }

    /**
     * Each call creates and starts a new worker and adds another Abort listener bound to that
     * worker.
     */
    public void startUpdate(){
        final UpdateTask utask = new UpdateTask();
        utask.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                // SwingWorker fires "progress" and "state" changes on the event dispatch thread,
                // so the components can be touched directly here.
                if ("progress".equals(evt.getPropertyName())) {
                    progressBar.setValue((Integer)evt.getNewValue());
                } else if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()) {

                    // After Abort, get() would throw CancellationException, so a cancelled task is
                    // skipped entirely.
                    if (!utask.isCancelled()){

                        try {
                            // The worker has already finished at this point, so get() returns at
                            // once. It yields null when downloadUpdate caught an error or the loop
                            // stopped on cancellation, and then nothing further happens.
                            File ufile = utask.get();

                            if (ufile != null) {
                                // Only names ending in ".exe" are executed; any other non-null
                                // file falls through to the exit below without being opened.
                                if (ufile.getName().endsWith(".exe")){
                                    try{
                                        // Runs the installer with the inherited environment (null)
                                        // and with its own temp folder as the working directory.
                                        Runtime.getRuntime().exec(ufile.getPath(), null, ufile.getParentFile());
                                    }catch(Exception ex){
                                        try{
                                            // Fallback when exec fails: hands the file's URI to
                                            // SBDesktop to open instead.
                                            SBDesktop.openUri(ufile.toURI());
                                        }catch(IOException e){
                                            e.printStackTrace();
                                            throw e;
                                        }
                                    }finally{
                                        // Runs whether exec, the fallback, or neither succeeded,
                                        // so the process always exits after an ".exe" has been
                                        // tried.
                                        JDialogUpdate.this.dispose();
                                        System.exit(0);
                                    }
                                }
                                System.exit(0);
                            }

                        } catch (ExecutionException ex) {
                            showUpdateError();
                            new JDialogError(null, ex).setVisible(true);
                            ex.printStackTrace();
                        } catch (InterruptedException ex) {
                            showUpdateError();
                            new JDialogError(null, ex).setVisible(true);
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            showUpdateError();
                            new JDialogError(null, ex).setVisible(true);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
        // The state listener is registered before execute() so the DONE transition cannot be
        // missed.
        utask.execute();
        abortButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // cancel(true) interrupts the worker; downloadFile also checks isCancelled after
                // each chunk and then returns null.
                utask.cancel(true);
                JDialogUpdate.this.dispose();
            }
        });
    }

    /**
     * Produces the downloaded File as its result and publishes UpdateApp objects as interim data
     * for process().
     */
    class UpdateTask extends SwingWorker<File, UpdateApp>{

        @Override
        protected File doInBackground() throws Exception {
            return downloadUpdate();
        }

        /**
         * Every Exception from downloadFile is printed, reported through showUpdateError and
         * turned into a null result, so the worker itself completes normally.
         */
        protected File downloadUpdate() throws Exception{
            File f = null;
            try{
                // HTTPS is chosen when the text "https" appears anywhere in the address, not only
                // as its scheme.
                f = downloadFile(Common.installerMessage, Common.installerMessage.contains("https"));
            }catch(InvalidHttpResponseException ex){
                ex.printStackTrace();
                showUpdateError();
            }catch (FileNotFoundException ex) {
                ex.printStackTrace();
                showUpdateError();
            }catch (MalformedURLException ex) {
                ex.printStackTrace();
                showUpdateError();
            }catch(SSLHandshakeException ex) {
                ex.printStackTrace();
                showUpdateError();
            }catch (Exception ex) {
                ex.printStackTrace();
                showUpdateError();
            }
            return f;
        }

        /**
         * Precondition: the last path segment of urlString must contain a dot, both for the name
         * shown to the user and for the temp file's prefix and suffix.
         */
        private File downloadFile(String urlString, boolean useHttps) throws Exception{
            System.out.println("going to download file -> " + urlString);
            URL url = new URL(urlString);

            CustomInputStream stream = null;
            if (useHttps){
                stream = HttpUtil.fetchSecureStream(url, 0, false, null, true, true);
            }else{
                stream = HttpUtil.fetchStream(url, 0, false, null, true, true);
            }

            String fileName = Common.installerMessage;

            int type = Common.updateType;
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
            // Only "%20" is undone here, so "My%20App" becomes "My App"; other escapes stay as
            // they are.
            fileName = fileName.replaceAll("%20", " ");

            // Size is shown in whole kilobytes by integer division, e.g. 1536000 bytes gives
            // "1500kB".
            UpdateApp updateApp = new UpdateApp(type, fileName, (stream.getSize()/1024) + "kB");
            publish(updateApp);


            // The decoded base name and extension become the temp file's prefix and suffix, e.g.
            // "My App" and ".exe". File.createTempFile rejects a prefix shorter than three
            // characters.
            File file = File.createTempFile(getFileBaseName(url), getFileExtension(url));
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bread = 0;
            BigInteger downloaded = BigInteger.ZERO;
            // Resets the bar before the first chunk; later values come from the ratio below.
            setProgress(0);
            while((bread = stream.getInputStream().read(buffer)) != -1){
                fos.write(buffer, 0, bread);
                downloaded = downloaded.add(BigInteger.valueOf(bread));
                // Percent done, computed in BigInteger so downloaded × 100 cannot overflow, e.g.
                // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                setProgress(downloaded.multiply(BigInteger.valueOf(100)).divide(BigInteger.valueOf(stream.getSize())).intValue());
                // Checked after each chunk is written, so cancellation leaves a partly written
                // temp file behind and yields a null result.
                if (this.isCancelled()){
                    fos.close();
                    return null;
                }
            }
            fos.close();
            return file;
        }

        @Override
        protected void process(List chunks) {
            for (Object obj:chunks){
                UpdateApp uapp = (UpdateApp) obj;
                titleLabel.setText(uapp.getHtmlInfoFile());
                infoLabel.setText(uapp.getHtmlInfoType());
            }
        }

    }

    /**
     * Shows a message with this dialog as owner and then disposes the dialog.
     */
    public void showUpdateError(){
        Messages.showMessage(JDialogUpdate.this, "An error has interrupted the update!", "Update error!");
        JDialogUpdate.this.dispose();
    }

    /**
     * Returns the decoded file name up to its first dot, e.g. "My%20App.v2.exe" gives "My App". A
     * name with no dot makes substring throw.
     */
    private String getFileBaseName(URL url){
        String fileName = url.getFile();
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		// decode the file name (since the url could contain whitespace characters)
        try {
            fileName = URLDecoder.decode(fileName, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return fileName.substring(0, fileName.indexOf("."));
    }

    /**
     * Returns the decoded file name from its last dot on, including the dot, e.g. "My App.v2.exe"
     * gives ".exe". A name with no dot makes substring throw.
     */
    private String getFileExtension(URL url){
        String fileName = url.getFile();
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		// decode the file name (since the url could contain whitespace characters)
        try {
            fileName = URLDecoder.decode(fileName, "UTF8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * Holds the data published by the worker and builds the HTML text for the title and info
     * labels.
     */
    public class UpdateApp{
        public static final int TYPE_FILES = 1;
        public static final int TYPE_PROGRAM = 2;

        /**
         * This default is always overwritten by the constructor, which takes the value of
         * Common.updateType.
         */
        int type = TYPE_FILES;
        String fileName = "";
        String size;

        public UpdateApp(int type, String fileName, String size) {
            this.type = type;
            this.fileName = fileName;
            this.size = size;
        }

        public String getFileName(){
            return fileName;
        }

        public String getSize(){
            return size;
        }

        public int getType(){
            return type;
        }

        public String getHtmlInfoFile(){
            String text;
            // Any type other than TYPE_FILES, not just TYPE_PROGRAM, gets the "update the program"
            // wording.
            if (type == TYPE_FILES){
                text = "<html>Files are being downloaded in order to update to a newer version "+
                        "<span style='color:#2382a5;'><b>" + fileName + "</b></span>" +  "; size: "+
                        "<span style='color:#2382a5;'><b>" + size + "</b></span>" + "</html>";
            }else{
                text = "<html>Files are being downloaded in order to update the program to a newer version "+
                        "<span style='color:#2382a5;'><b>" + fileName + "</b></span>" +  "; size: "+
                        "<span style='color:#2382a5;'><b>" + size + "</b></span>" + "</html>";
            }
            return text;
        }

        public String getHtmlInfoType(){
            String text = "";
            // Same split as above: TYPE_FILES gets the files text and any other value gets the
            // install-and-test text.
            if (type == TYPE_FILES){
                text = "<html>We recommend you to allow the program update so that you may benefit from " +
                        "the latest improvements and features.</html>";
            }else{
                text = "<html>We recommend you to install and test the new version of the program so that " +
                        "you may benefit from the latest improvements and features.</html>";
            }
            return text;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        rootPanel = new javax.swing.JPanel();
        borderPanel = new javax.swing.JPanel();
        dialogPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        titleLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        abortButton = new javax.swing.JButton();
        infoPanel = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        // Closing from the title bar is ignored; the dialog goes away through dispose() in the
        // Abort handler, showUpdateError or the post-download code.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("New update available");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        rootPanel.setBackground(new java.awt.Color(229, 235, 242));
        rootPanel.setPreferredSize(new java.awt.Dimension(500, 250));
        rootPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        dialogPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        dialogPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(253, 253, 253));
        headerPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        // The relative path is resolved against the process's working directory, so the icon shows
        // only when that folder holds ./images.
        iconLabel.setIcon(new javax.swing.ImageIcon("./images/icons/brivomex-icon-update.png"));
        headerPanel.add(iconLabel, new java.awt.GridBagConstraints());

        titleLabel.setBackground(new java.awt.Color(253, 253, 253));
        titleLabel.setText("Update Acme Invoicing");
        titleLabel.setPreferredSize(new java.awt.Dimension(22, 50));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        headerPanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        dialogPanel.add(headerPanel, gridBagConstraints);

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        abortButton.setText("Abort");
        abortButton.setName("bAbort"); // NOI18N
        abortButton.setPreferredSize(new java.awt.Dimension(120, 23));
        abortButton.setIcon(new javax.swing.ImageIcon("./images/buttons/viewer_ico_exit.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(abortButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // Rows in dialogPanel run header (first added, row 0), infoPanel at gridy 1, then the
        // button bar at gridy 2.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        dialogPanel.add(buttonPanel, gridBagConstraints);

        infoPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        infoPanel.setLayout(new java.awt.GridBagLayout());

        infoLabel.setText("<html>We recommend you to install and test the new version of the program so that you may benefit from the latest improvements and features.</html>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 10, 10);
        infoPanel.add(infoLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        infoPanel.add(progressBar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        dialogPanel.add(infoPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(dialogPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        rootPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(rootPanel, gridBagConstraints);

        // Sizes the window from the preferred sizes, with rootPanel asking for 500 × 250.
        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone entry point that builds the dialog on the event thread with no parent. Being
        // modal, setVisible blocks until the dialog is disposed.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new JDialogUpdate(null, true).setVisible(true);
            }
        });
    }

    /**
     * Components created in initComponents; titleLabel and infoLabel are rewritten by process()
     * and progressBar by the progress listener.
     */
    private javax.swing.JButton abortButton;
    private javax.swing.JPanel borderPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel dialogPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JLabel titleLabel;

}
