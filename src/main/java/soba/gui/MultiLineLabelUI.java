package soba.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label delegate that draws text holding newlines on several lines, one under the other. Text
 * without a newline is drawn as usual. initialize() registers it with UIManager for all labels.
 */
public class MultiLineLabelUI extends BasicLabelUI {

    private static final MultiLineLabelUI labelUI = new MultiLineLabelUI();

    public static void initialize() {
        UIManager.put("LabelUI", MultiLineLabelUI.class.getName());
    }

    public static ComponentUI createUI(JComponent c) {
        return labelUI;
    }

    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        if (!isMultiLine(label.getText())) {
            super.paint(g, c);
            return;
        }
        g.setColor(label.isEnabled() ? label.getForeground() :
                   UIManager.getColor("Label.disabledForeground"));
        paintLines(g, label, label.getText(), label.getHorizontalAlignment());
    }

    public Dimension getPreferredSize(JComponent c) {
        String text = ((JLabel) c).getText();
        return isMultiLine(text) ? linesSize(c, text) : super.getPreferredSize(c);
    }

    static boolean isMultiLine(String text) {
        return (text != null) && (text.indexOf('\n') >= 0);
    }

    /**
     * Draws each line of text in the component's font and the graphics' colour, the block
     * centred vertically and each line placed by the horizontal alignment.
     */
    static void paintLines(Graphics g, JComponent c, String text, int alignment) {
        String[] lines = text.split("\n", -1);
        g.setFont(c.getFont());
        FontMetrics fm = g.getFontMetrics();
        Insets in = c.getInsets();
        int y = in.top + fm.getAscent() +
            (c.getHeight() - in.top - in.bottom - lines.length * fm.getHeight()) / 2;
        for (int i = 0; i < lines.length; i++) {
            int x = in.left;
            int free = c.getWidth() - in.left - in.right - fm.stringWidth(lines[i]);
            if (alignment == SwingConstants.CENTER) {
                x += free / 2;
            } else if ((alignment == SwingConstants.RIGHT) || (alignment == SwingConstants.TRAILING)) {
                x += free;
            }
            g.drawString(lines[i], x, y);
            y += fm.getHeight();
        }
    }

    /**
     * The widest line by the number of lines, plus the insets.
     */
    static Dimension linesSize(JComponent c, String text) {
        String[] lines = text.split("\n", -1);
        FontMetrics fm = c.getFontMetrics(c.getFont());
        Insets in = c.getInsets();
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fm.stringWidth(lines[i]));
        }
        return new Dimension(width + in.left + in.right,
                             lines.length * fm.getHeight() + in.top + in.bottom);
    }
}
