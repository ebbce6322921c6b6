/*
 * Swaps the tooltip look for one shared delegate that hands tip text holding a newline to
 * MultiLineLabelUI's line drawing and sizing, and leaves single-line or null tip text to
 * BasicToolTipUI. Paint and preferred size use the same isMultiLine test, so the drawn block and
 * the size Swing reserves for it agree.
 */
package soba.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip delegate that draws tip text holding newlines on several lines. initialize() registers
 * it with UIManager for all tooltips.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

    /**
     * One instance serves every tooltip, since createUI returns it for each component.
     */
    private static final MultiLineToolTipUI toolTipUI = new MultiLineToolTipUI();

    public static void initialize() {
        UIManager.put("ToolTipUI", MultiLineToolTipUI.class.getName());
    }

    public static ComponentUI createUI(JComponent c) {
        return toolTipUI;
    }

    public void paint(Graphics g, JComponent c) {
        String text = ((JToolTip) c).getTipText();
        if (!MultiLineLabelUI.isMultiLine(text)) {
            super.paint(g, c);
            return;
        }
        g.setColor(c.getForeground());
        // Lines are always left-aligned; the tooltip's own alignment is not consulted.
        MultiLineLabelUI.paintLines(g, c, text, SwingConstants.LEFT);
    }

    public Dimension getPreferredSize(JComponent c) {
        String text = ((JToolTip) c).getTipText();
        return MultiLineLabelUI.isMultiLine(text) ?
            MultiLineLabelUI.linesSize(c, text) : super.getPreferredSize(c);
    }
}
