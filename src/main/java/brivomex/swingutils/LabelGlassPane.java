package brivomex.swingutils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Glass pane that shows a short message bar at the top of its window for a few seconds. The
 * text may hold simple HTML such as bold tags.
 */
public class LabelGlassPane extends JPanel {

    /** How long a message stays on screen, in milliseconds. */
    public static final int DISPLAY_MILLIS = 4000;

    private static final Color MESSAGE_BACKGROUND = new Color(255, 254, 211);
    private static final Color MESSAGE_BORDER = new Color(22, 104, 142);
    private static final Color ERROR_BACKGROUND = new Color(255, 225, 225);
    private static final Color ERROR_BORDER = new Color(190, 30, 30);

    protected JLabel messageLabel = new JLabel();
    private final Timer hideTimer;

    public LabelGlassPane() {
        // Transparent, so the window content stays visible around the message.
        setOpaque(false);
        setLayout(new GridBagLayout());
        messageLabel.setOpaque(true);
        messageLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        messageLabel.setName("lGlassMessage");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // NORTH with weighty 1 keeps the label at the top and leaves the spare height below it.
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(messageLabel, gridBagConstraints);

        hideTimer = new Timer(DISPLAY_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The whole glass pane is hidden, not just the label.
                setVisible(false);
            }
        });
        // It fires once per message, not every 4000 ms.
        hideTimer.setRepeats(false);
    }

    public void showMessage(String text) {
        show(text, MESSAGE_BACKGROUND, MESSAGE_BORDER);
    }

    public void showError(String text) {
        show(text, ERROR_BACKGROUND, ERROR_BORDER);
    }

    /**
     * A new message replaces one still on screen and restarts the timer.
     */
    private void show(String text, Color background, Color border) {
        // Text is read as HTML, so a literal "<" must be passed as an entity.
        messageLabel.setText("<html>" + text + "</html>");
        messageLabel.setBackground(background);
        // The border colour doubles as the text colour.
        messageLabel.setForeground(border);
        messageLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(border, 1),
                BorderFactory.createEmptyBorder(6, 12, 6, 12)));
        // The pane is made visible before revalidating, so the layout takes the new text size.
        setVisible(true);
        revalidate();
        repaint();
        // Restart, not start, gives a replacing message its full 4000 ms.
        hideTimer.restart();
    }
}
