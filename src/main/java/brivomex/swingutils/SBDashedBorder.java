/*
 * LineBorder variant that strokes its rectangle with a dash pattern instead of a solid line. The
 * four-argument constructor builds a stroke from the given thickness and dash array. The other
 * constructors keep the field's default one-pixel stroke with a 5-on, 1-off pattern.
 */
package brivomex.swingutils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.border.LineBorder;

public class SBDashedBorder extends LineBorder {
    private float[] dashArray = new float[]{5f, 1f};
    Rectangle2D rect = new Rectangle2D.Float();
    /**
     * Cap 0 and join 0 are BasicStroke.CAP_BUTT and JOIN_MITER, with a miter limit of 10.
     */
    BasicStroke stroke = new BasicStroke(1.0f, 0, 0, 10.0f, dashArray, 0.0f);

    public SBDashedBorder(Color color, int thickness, boolean roundedCorners, float[] dash) {
        super(color, thickness, roundedCorners);
        dashArray = dash.clone(); // Safely copy the dash values
        stroke = new BasicStroke(thickness, roundedCorners ? BasicStroke.CAP_ROUND : BasicStroke.CAP_BUTT, 0, 10.0f, dashArray, 0.0f);
    }

    public SBDashedBorder(Color color, int thickness, boolean roundedCorners) {
        super(color, thickness, roundedCorners);
    }

    public SBDashedBorder(Color color, int thickness) {
        this(color, thickness, false);
    }

    public SBDashedBorder(Color color) {
        this(color, 1);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        var g2d = (Graphics2D) g;
        var oldColor = g2d.getColor();
        g2d.setColor(this.lineColor);

        // Draws from the component's own origin, ignoring x and y, and one pixel short so the
        // right and bottom edges fall inside width and height.
        rect.setRect(0, 0, width - 1, height - 1);
        var oldStroke = g2d.getStroke();
        g2d.setStroke(stroke);
        g2d.draw(rect);
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
    }
}
