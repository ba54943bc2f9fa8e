package client.component;

import java.awt.Dimension;

import javax.swing.Box;

/**
 * A horizontal strut for a BoxLayout whose width can be set (e.g. from a form designer).
 */
public class HorizontalStrut extends Box.Filler {
    public HorizontalStrut() {
        // The strut starts zero wide and may only stretch vertically.
        super(new Dimension(), new Dimension(), new Dimension(0, Short.MAX_VALUE));
    }

    public void setWidth(int width) {
        // Equal minimum, preferred and maximum widths keep it exactly this wide in a BoxLayout.
        changeShape(new Dimension(width, 0), new Dimension(width, 0), new Dimension(width, Short.MAX_VALUE));
    }
}
