/*
 * Acts as the root of a GUI component tree read from a 'panel' XML element and as the entry point
 * for mouse input. initializePanel checks the tag, reads common settings, registers the panel,
 * builds its children, lays them out from the origin and records the outcome with setInitialized.
 * Every mouse listener callback goes to processAWTEvent, which shifts coordinates by eventOffset
 * before the inherited handling and a hit test. The panel also keeps a name-to-component map for
 * lookups and delivers GUIComponentEvents to registered listeners.
 */
package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.gui.event.GUIComponentListener;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

public class PanelComponent
    extends GUIComponent
    implements MouseListener, MouseMotionListener
{
    public static String PANEL_ELEM = "panel";
    /**
     * Map from name to GUIComponent, filled by addDescendant. Unnamed entries use generated '?_n'
     * keys.
     */
    protected HashMap componentsByName;
    protected long nextID;
    protected EventListenerList listenerList;
    protected Point eventOffset;



    public PanelComponent()
    {
        componentsByName = new HashMap();
        nextID = 0;
        listenerList = new EventListenerList();
        eventOffset = new Point();
    }



    public boolean initializePanel(Element configElement)
    {
        boolean ok = false;

        ok = initialize(this, null, configElement);

        return ok;
    }



    protected boolean initialize(
        PanelComponent panelContainer, GUIComponent parent, Element configElement)
    {
        boolean ok = true;

        try
        {
            // Any failure is signalled by throwing a bare Exception, which is caught below so the
            // method returns false instead of propagating it.
            if (!configElement.getTagName().equals(PANEL_ELEM))
            {
                System.out.println("Error:  Expected '" + PANEL_ELEM + "' element; got '" +
                                   configElement.getNodeName() + "'.");
                throw new Exception();
            }
            configurePanel(panelContainer, parent, configElement);
            doLayout();
        }
        catch (Exception ex)
        {
            ok = false;
        }

        // Runs on both success and failure, so the initialized state always reflects this attempt.
        setInitialized(ok);

        return ok;
    }



    protected void configurePanel(
        PanelComponent panelContainer, GUIComponent parent, Element elem) throws Exception
    {
        if (!getCommonXMLConfig(elem))
            throw new Exception();

        // Panels register with themselves and have no parent.
        registerWithParents(this, null);

        initializeChildComponents(elem);
    }



    public void draw(Graphics2D graphics)
    {
        // A fully transparent fill changes nothing under default blending. Under a Src composite,
        // such as the one OverlayContainer sets on its image, it clears the panel area to
        // transparent.
        graphics.setColor(new Color(0,0,0,0));
        graphics.fillRect(location.x, location.y, width, height);

        drawChildComponents(graphics);

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
        {
            graphics.setColor(Color.pink);
            // The outline is one pixel smaller so the stroke stays inside the panel bounds.
            graphics.drawRect(location.x, location.y, width - 1, height - 1);
        }
    }



    protected boolean addDescendant(GUIComponent component)
    {
        boolean ok = true;

        // Unnamed components are registered under a generated name of the form '?_#'.
        String name = component.getName();
        // Pre-increment makes the first generated name '?_1'.
        if (name.equals(""))
            name = "?_" + (++nextID);

        // A duplicate name keeps the earlier component and returns false, including when an
        // explicit name equals a generated one.
        if (componentsByName.containsKey(name))
            ok = false;
        else
            componentsByName.put(name, component);

        return ok;
    }


    public GUIComponent getComponentByName(String componentName)
    {
        // Returns null for an unknown name.
        return (GUIComponent)componentsByName.get(componentName);
    }



    public void mouseClicked(MouseEvent evt)
    {
        // Each mouse callback forwards here and drops the handled result.
        processAWTEvent(evt);
    }
    public void mouseEntered(MouseEvent evt)
    {
        processAWTEvent(evt);
    }
    public void mouseExited(MouseEvent evt)
    {
        processAWTEvent(evt);
    }
    public void mousePressed(MouseEvent evt)
    {
        processAWTEvent(evt);
    }
    public void mouseReleased(MouseEvent evt)
    {
        processAWTEvent(evt);
    }
    public void mouseDragged(MouseEvent evt)
    {
        processAWTEvent(evt);
    }
    public void mouseMoved(MouseEvent evt)
    {
        processAWTEvent(evt);
    }



    protected boolean processAWTEvent(AWTEvent evt)
    {
        boolean handled = false;
        MouseEvent mEvt = null;

        if (evt instanceof MouseEvent)
        {
            MouseEvent sourceEvt = (MouseEvent)evt;
            // A copy is translated so the source event keeps its coordinates. With offset (20,
            // 30), a click at (25, 40) becomes (5, 10).
            mEvt = new MouseEvent(
                sourceEvt.getComponent(), sourceEvt.getID(), sourceEvt.getWhen(),
                sourceEvt.getModifiers(), sourceEvt.getX(), sourceEvt.getY(),
                sourceEvt.getClickCount(), sourceEvt.isPopupTrigger());
            mEvt.translatePoint(-eventOffset.x, -eventOffset.y);
        }

        // Process the super-class implementation, then process local hit testing.
        handled = super.processAWTEvent(mEvt) ||
            ((evt instanceof MouseEvent) && hitTest(mEvt.getX(), mEvt.getY()));
        // Handled when the inherited handling accepts the event. Otherwise hitTest decides, and it
        // runs only for mouse events.
        return handled;
    }



    public void doLayout()
    {
        // Starts layout by passing point (0, 0) to the Point overload.
        doLayout(new Point(0, 0));
    }



    /***** GUIComponent Event Processing *****/

    public void addGUIComponentListener(GUIComponentListener listener)
    {
        listenerList.add(GUIComponentListener.class, listener);
    }



    public void removeGUIComponentListener(GUIComponentListener listener)
    {
        listenerList.remove(GUIComponentListener.class, listener);
    }



    protected void fireGUIComponentEvent(GUIComponentEvent event)
    {
        // Nothing is delivered while the inherited initialized flag is false.
        if (!initialized)
            return;

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("Panel '" + getName() +
                               "' is firing a GUIComponentEvent of ID = " +
                               event.getID());
        Object[] listeners = listenerList.getListenerList();
        // The list holds class and listener pairs. Walking it from the end notifies the most
        // recently added listeners first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == GUIComponentListener.class)
            {
                // Any ID other than COMPONENT_UPDATED and BUTTON_CLICKED is ignored.
                switch (event.getID())
                {
                    case GUIComponentEvent.COMPONENT_UPDATED:
                        ((GUIComponentListener)listeners[i + 1]).componentUpdated(event);
                        break;
                    case GUIComponentEvent.BUTTON_CLICKED:
                        ((GUIComponentListener)listeners[i + 1]).buttonClicked(event);
                        break;
                    default:
                        break;
                }
            }
    }



    /***** Configuration and Auxiliary Management Methods *****/

    public void setEventOffset(int xOffset, int yOffset)
    {
        // Subtracted from every incoming mouse position in processAWTEvent.
        eventOffset.setLocation(xOffset, yOffset);
    }


}
