package brivomex.swingutils.balloons;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

/**
 * Hint balloon shown once next to a component: light yellow, rounded, with a close button. It
 * also closes when clicked. It shows as soon as it is made.
 */
public class SBSpecialBalloonTip extends BalloonTip {

    private static final long serialVersionUID = 1L;

    private static final Color FILL_COLOR = new Color(255, 255, 225);
    private static final Color BORDER_COLOR = new Color(118, 118, 118);

    /**
     * Balloon above and to the left of the component, pointing at it.
     */
    public SBSpecialBalloonTip(JComponent attachedComponent, JComponent contents) {
        // The horizontal offset of 20 moves the balloon's tip along the component's edge.
        this(attachedComponent, contents, Orientation.LEFT_ABOVE, AttachLocation.ALIGNED, 20);
    }

    public SBSpecialBalloonTip(JComponent attachedComponent, String text, Orientation orientation,
            AttachLocation attachLocation, int horizontalOffset) {
        this(attachedComponent, textLabel(text), orientation, attachLocation, horizontalOffset);
    }

    private SBSpecialBalloonTip(JComponent attachedComponent, JComponent contents, Orientation orientation,
            AttachLocation attachLocation, int horizontalOffset) {
        // The arguments 15 and true are the vertical offset and the close button.
        super(attachedComponent, contents, new RoundedBalloonStyle(5, 5, FILL_COLOR, BORDER_COLOR),
                orientation, attachLocation, horizontalOffset, 15, true);
        MouseAdapter closer = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                closeBalloon();
            }
        };
        addMouseListener(closer);
        // The contents get the same closer, so a click on the text closes the balloon as well as a
        // click on its frame.
        contents.addMouseListener(closer);
    }

    private static JLabel textLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(new Font("Tahoma", Font.PLAIN, 11));
        return label;
    }
}
