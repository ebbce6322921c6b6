/*
 * Draws one line of styled text inside a component rectangle, configured from a 'text' XML
 * element. initialize reads the required font name, size and '|'-separated styles into a
 * TextAttribute map, collects the element's direct text content and reads horizontal and vertical
 * alignment. The TextLayout is built lazily on the first draw because it needs the Graphics2D font
 * render context. The computed baseline position is then cached until setTextData clears
 * textRenderingReady. setTextColor and setTextData both raise a component-updated event.
 */
package dali.graphics.gui;

import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.xml.XMLHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextComponent extends GUIComponent
{
    // Element and Attribute names.
    public final static String TEXT_ELEM = "text";
    public final static String FONTNAME_ATTR = "fontname";
    public final static String FONTSIZE_ATTR = "fontsize";
    public final static String FONTSTYLE_ATTR = "fontstyle";
    public final static String FONTSTYLE_BOLD = "bold";
    public final static String FONTSTYLE_ITALIC = "italic";
    public final static String FONTSTYLE_UNDERLINE = "underline";
    public final static String HALIGN_ATTR = "halign";
    public final static String HALIGN_LEFT = "left";
    public final static String HALIGN_RIGHT = "right";
    public final static String HALIGN_CENTER = "center";
    protected String horizontalAlign;
    public final static String VALIGN_ATTR = "valign";
    public final static String VALIGN_TOP = "top";
    public final static String VALIGN_MIDDLE = "middle";
    public final static String VALIGN_BOTTOM = "bottom";
    protected String verticalAlign;
    /**
     * Baseline start point for drawing, in the same coordinates as location.
     */
    protected Point2D.Float textLocation;
    /**
     * Visual bounds of the text moved to the drawing position. Only debug drawing reads them.
     */
    protected Rectangle2D textBounds;
    protected HashMap textAttributes;
    protected TextLayout textLayout;
    protected Color textColor;
    protected String textData;
    /**
     * False means textLayout and textLocation are rebuilt on the next draw.
     */
    protected boolean textRenderingReady;


    public TextComponent()
    {
        horizontalAlign = HALIGN_LEFT;
        verticalAlign = VALIGN_TOP;
        textLocation = null;
        textBounds = null;
        textAttributes = null;
        textLayout = null;
        textColor = new Color(0, 51, 102);
        textData = null;
        textRenderingReady = false;
    }


    /***** Configuration *****/

    protected boolean initialize(PanelComponent panel, GUIComponent parent, Element configElement)
    {
        boolean ok = true;

        try
        {
            // Check the element name.
            if (!configElement.getTagName().equals(TEXT_ELEM))
            {
                System.out.println("Error:  Expected '" + TEXT_ELEM + "' element; got '" +
                                   configElement.getTagName());
                throw new Exception();
            }

            if (!getCommonXMLConfig(configElement))
                throw new Exception();


            // Process font information.
            String fontname = configElement.getAttribute(FONTNAME_ATTR);
            if (fontname.equals(""))
            {
                System.out.println("Error:  Required attribute '" + FONTNAME_ATTR +
                                   "' is missing on element '" + TEXT_ELEM + "'.");
                throw new Exception();
            }

            // 10 is passed as the default for a missing attribute. Zero or negative sizes are
            // reset to 10 with a message.
            int fontsize = XMLHelper.getIntegerAttribute(
                configElement, FONTSIZE_ATTR, 10);
            if (fontsize <= 0)
            {
                System.out.println("Error:  Font-size " + fontsize +
                                   " is less than 1.  Setting to 10.");
                fontsize = 10;
            }

            // A missing attribute yields an empty string, which prepareFont treats as no styles.
            String fontstyle = configElement.getAttribute(FONTSTYLE_ATTR);
            prepareFont(fontname, fontsize, fontstyle);

            // Now set up the text to use the font.
            // Text is set as a concatenation of all the text data in the element.
            textData = "";
            // Only direct text and CDATA children count, with whitespace kept. For <text>Hello
            // <b>x</b>World</text>, the result is 'Hello World'.
            for (Node node = configElement.getFirstChild();
                 node != null;
                 node = node.getNextSibling())
            {
                switch(node.getNodeType())
                {
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                        textData += ((CharacterData)node).getData();
                        break;
                }
            }
            // Empty text only warns. prepareTextRendering then builds no layout, so no text is
            // drawn.
            if (textData.equals(""))
                System.out.println("Warning:  No text data within TextComponent '" +
                                   getName() + "'.");

            // Retrieve horizontal alignment.
            horizontalAlign = configElement.getAttribute(HALIGN_ATTR);
            // An unrecognized value is reported but stays stored. No placement branch matches it,
            // so that coordinate of textLocation stays at 0.
            if (horizontalAlign.equals(""))
                horizontalAlign = HALIGN_LEFT;
            else if ((!horizontalAlign.equals(HALIGN_LEFT)) &&
                     (!horizontalAlign.equals(HALIGN_CENTER)) &&
                     (!horizontalAlign.equals(HALIGN_RIGHT)))
                System.out.println("Error:  Unrecognized value '" + horizontalAlign +
                                   "' for horizontal text alignment.");

            // Retrieve vertical alignment.
            verticalAlign = configElement.getAttribute(VALIGN_ATTR);
            if (verticalAlign.equals(""))
                verticalAlign = VALIGN_TOP;
            else if ((!verticalAlign.equals(VALIGN_TOP)) &&
                     (!verticalAlign.equals(VALIGN_MIDDLE)) &&
                     (!verticalAlign.equals(VALIGN_BOTTOM)))
                System.out.println("Error:  Unrecognized value '" + verticalAlign +
                                   "' for vertical text alignment.");

            // Reached only after every check above passed, so a rejected element never gets to
            // registerWithParents.
            registerWithParents(panel, parent);
        }
        catch (Exception ex)
        {
            ok = false;
        }

        return ok;
    }



    protected void prepareFont(String fontname, int fontsize, String fontstyle)
    {
        textAttributes = new HashMap();
        textAttributes.put(TextAttribute.FAMILY, fontname);
        // SIZE takes a Float, so the integer size is boxed as one.
        textAttributes.put(TextAttribute.SIZE, new Float(fontsize));

        // Parse the provided style string.
        StringTokenizer tokenizer = new StringTokenizer(fontstyle, "|");
        // StringTokenizer skips empty tokens. So 'Bold | italic' gives bold and oblique, '||' adds
        // nothing, and a repeated style just overwrites the same key.
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim().toLowerCase();
            if (token.equals(FONTSTYLE_BOLD))
                textAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            else if (token.equals(FONTSTYLE_ITALIC))
                textAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            else if (token.equals(FONTSTYLE_UNDERLINE))
                textAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            else
                System.out.println("Error:  Unrecognized font-style '" + token + "'.");
        }
    }



    protected void prepareTextRendering(FontRenderContext frc)
    {
        // Construct text-layout object.
        textLayout = null;
        // textData must not be null here. Empty text leaves textLayout null, and textLocation and
        // textBounds keep any earlier values.
        if (textData.length() > 0)
        {
            textLayout = new TextLayout(textData, textAttributes, frc);

            // Determine text placement within area.
            textLocation = new Point2D.Float();
            textBounds = textLayout.getBounds();
            // getBounds is relative to the baseline origin, so its y is negative above the
            // baseline and its negation is the ink height above the baseline.
            float ascent = (float)-textBounds.getY();
            // Example: location (10, 20), area 100 by 40, bounds y -12, height 15, width 60. Left
            // gives x 10, center 10 + 50 - 30 = 30, right 10 + 100 - 60 = 50. Top gives baseline
            // 32, so the ink starts at 20. Middle gives 20 + 6 + 20 = 46, centering the part above
            // the baseline. Bottom gives 20 + 40 - 15 + 12 = 57, so the ink ends at 60.
            float textHeight = (float)textBounds.getHeight();

            // Horizontal placement.
            if (horizontalAlign.equals(HALIGN_LEFT))
                textLocation.x = location.x;
            else if (horizontalAlign.equals(HALIGN_CENTER))
                textLocation.x =
                    location.x + width / 2.0f - (float)textBounds.getWidth() / 2.0f;
            else if (horizontalAlign.equals(HALIGN_RIGHT))
                textLocation.x = (float)location.x + width - (float)textBounds.getWidth();

            // Vertical placement.
            if (verticalAlign.equals(VALIGN_TOP))
                textLocation.y = location.y + ascent;
            else if (verticalAlign.equals(VALIGN_MIDDLE))
                textLocation.y = location.y + ascent / 2.0f + height / 2.0f;
            else if (verticalAlign.equals(VALIGN_BOTTOM))
                textLocation.y = (float)location.y + height - textHeight + ascent;

            // Move bounds to the text's drawing position.
            textBounds.setRect(textBounds.getX() + textLocation.x,
                               textBounds.getY() + textLocation.y,
                               textBounds.getWidth(),
                               textBounds.getHeight());
        }
        // Set even for empty text. Location and size are read only above, so later changes to them
        // do not move the text until setTextData clears this flag.
        textRenderingReady = true;
    }



    public void draw(Graphics2D graphics)
    {
        // The layout needs this graphics context's font render context, which is why it is built
        // here rather than in initialize.
        if (!textRenderingReady)
            prepareTextRendering(graphics.getFontRenderContext());

        if (textLayout != null)
        {
            graphics.setColor(textColor);
            textLayout.draw(
                graphics, textLocation.x, textLocation.y);
        }

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
        {
            // Debug outlines: white around the text bounds and green around the component, each
            // one pixel smaller so the stroke stays inside.
            if (textBounds != null)
            {
                graphics.setColor(Color.white);
                graphics.drawRect(
                    (int)textBounds.getX(), (int)textBounds.getY(),
                    (int)textBounds.getWidth() - 1, (int)textBounds.getHeight() - 1);
            }
            graphics.setColor(Color.green);
            graphics.drawRect(
                location.x, location.y, width - 1, height - 1);
        }
    }



    /***** Accessors *****/

    public void setTextColor(Color color)
    {
        // Color does not affect layout, so textRenderingReady is left unchanged.
        textColor = color;
        fireComponentUpdatedEvent();
    }


    public Color getTextColor()
    {
        return textColor;
    }



    public void setTextData(String textData)
    {
        this.textData = textData;
        // Forces the layout and position to be rebuilt on the next draw. The new text must not be
        // null, since prepareTextRendering reads its length.
        textRenderingReady = false;
        fireComponentUpdatedEvent();
    }



}
