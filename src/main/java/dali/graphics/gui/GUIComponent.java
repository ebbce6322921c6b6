package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.xml.XMLHelper;

import java.awt.AWTEvent;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *   <p>
 *    This class is the base class for all GUI components.
 *   </p>
 *
 */
public abstract class GUIComponent {

   // Class Constants:

   //----------------------------------------------------------
   // Useful XML attributes
   //----------------------------------------------------------
   
   public static final String NAME_ATTR = "name";

   // special attributes
   public static final String HEIGHT_ATTR = "height";
   /**
    * Missing size or offset attributes default to -1 (see getCommonXMLConfig).
    */
   public static final String WIDTH_ATTR = "width";
   public static final String TOP_ATTR = "top";
   public static final String LEFT_ATTR = "left";

   // attributes for parsing dynamic values
   public static final String POSITION_ATTR = "position";

   // possible attribute values for the optional POSITION_ATTR
   public static final String POS_PARENT_VALUE = "parent";
   public static final String POS_SIBLING_VALUE = "sibling";
   public static final String POS_ABSOLUTE_VALUE = "absolute";
   
   // Instance Variables:
   
   /**
    *    The short name of this component.
    */
   protected String componentName;

   //-------------------------------------------------------------------------

   /**
    *    The height of the component's graphical repr.
    */
   protected int        height;
   /**
    *    The width of the component's graphical repr.
    */
   protected int        width;

   // The (X, Y) location of the top/left corner of the component's graphical
   // repr (relative to its positioning context, in pixels).
   protected int        top;
   /**
    * Offsets are added to the base point chosen by the positioning context during doLayout().
    */
   protected int        left;

   
   /**
    *    Actual location of the component on the panel, in pixels.
    */
   protected Point      location = new Point();
   
   
   /** Describes how this component behaves during layout operations:<br> 
    *  <ul>
    *  <li>"parent" (the default): positions are relative to the top/left
    *      corner of the parent component.
    *  <li>"sibling":  positions are relative to the prior sibling
    *      component.
    *  <li>"absolute": positions are relative to the top/left corner of the
    *      root panel component (absolute positions on the buffered image).
    *  </ul>
    */
   protected String     positioningContext;
   
   
   
   /** The root panel this component belongs to. */ 
   protected PanelComponent rootPanel = null;
   
   
   /** The currently 'owning' container of this component, if any. */
   protected GUIComponent parentComponent = null;
   
   /** Contents of this container, if any. */
   protected ArrayList childComponents = new ArrayList();
   
   
   /** Initialization helper, indicating that the component can be drawn. */
   protected boolean   initialized = false;
   

   
   //----------------------------------------------------------
   // Protected methods
   //----------------------------------------------------------
   
   
   /** 
    *    Store references to the root panel and parent component, then register
    *    this component as a descendant of the root panel (unless it is the root
    *    panel itself) and as a child of the parent component, if any.
    */
   protected void registerWithParents(PanelComponent panel, GUIComponent parent) {
      // The references are stored before registering, so addDescendant and addChild see a
      // component that already knows its panel and parent.
      rootPanel = panel;
      parentComponent = parent;
      
      // The root panel registers itself with itself, and this check keeps it out of its own
      // descendant list.
      if (this != rootPanel) 
         rootPanel.addDescendant(this);
      
      // A null parent is expected for the root panel, which has no owning container.
      if (parentComponent != null)
         parentComponent.addChild(this);
   }
   
   
   /** 
    *    Add the given component to the list of children components.  Any protected
    *    method that needs to add a component to the list of children should call
    *    this method so that subclasses can override it.
    */
   protected void addChild(GUIComponent comp) {
      // Subclasses override this to filter children; CardListComponent drops cards here.
      childComponents.add(comp);
   }
   
   
   
   /**
    *    Parse component properties from the given XML element, and load any
    *    additional resources to be used.  Note that the panel that this component
    *    should be registered with is passed as a reference.<br>
    *    Implementations are expected to call 'registerWithParents()'.<br>
    *    This method is implemented separately in subclasses, because not all 
    *    components have the same attributes or subcomponents.
    */
   protected abstract boolean initialize(PanelComponent panel, GUIComponent parent, Element elem);
   
   
   /** 
    *    Flag this component as initialized or not.
    *    Only used by the respective component's initialize() method.
    */
   protected void setInitialized(boolean state) { initialized = state; }
   
   
   /** Return true if the component is ready to be drawn. */
   public boolean isInitialized() { return initialized; }

   
   /**
    *    Load the XML attributes common to all components: name, top/left
    *    offsets, width, height and positioning context.  Subclasses can use
    *    those attributes or get others.<p>
    *    Returns false if the positioning context is not recognized.
    */
   protected boolean getCommonXMLConfig(Element elem) {
      boolean flag = true;

      try {
         // A missing name yields "", not null.
         componentName = elem.getAttribute(NAME_ATTR);

         // location and bounding rect
         top = XMLHelper.getIntegerAttribute(elem, TOP_ATTR, -1);
         left = XMLHelper.getIntegerAttribute(elem, LEFT_ATTR, -1);

         width = XMLHelper.getIntegerAttribute(elem, WIDTH_ATTR, -1);
         height = XMLHelper.getIntegerAttribute(elem, HEIGHT_ATTR, -1);

         positioningContext = elem.getAttribute(POSITION_ATTR);
         // An absent position means "parent". The three known values are accepted as they are. Any
         // other value makes this return false, so the layout switch never sees an unknown value
         // from a configured component.
         if (positioningContext.equals("")) {
            positioningContext = POS_PARENT_VALUE;
         } else {
            if (positioningContext.equals(POS_PARENT_VALUE) || positioningContext.equals(POS_SIBLING_VALUE) || positioningContext.equals(POS_ABSOLUTE_VALUE)) {
            } else {
               System.out.println("Error:  Positioning Context value '" + positioningContext + "' is unrecognized.");
               throw (new Exception());
            } 
         } 

      } catch (Exception e) {
         flag = false;
      }

      return flag;
   }

   //-------------------------------------------------------------------------

   /**
    *    Check each of the subcomponents elements nodes.  If any can be interpreted
    *    into a known component, try to configure it.  Upon any errors, only that
    *    component will be considered bad.
    */
   protected void initializeChildComponents(Element elem) {
      // Only direct child elements are visited; text and comment nodes are skipped. A tag the
      // factory rejects is skipped here without a second message. A failed child is logged, and
      // the walk goes on.
      Node node = elem.getFirstChild();

      while (node != null) {
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element cur_elem = (Element) node;
            GUIComponent gc = GUIComponentFactory.makeGUIComponent(cur_elem.getNodeName());
            if (gc != null) {
               if (gc.initialize(getRootPanel(), this, cur_elem) == false) {
                  System.out.println("Error:  Child component '" + cur_elem.getAttribute(NAME_ATTR) + "' could not be initialized.");
               } 
            } 
         } 

         node = node.getNextSibling();
      } 
   }

   
   
   /**
    *    Render this widget into the given graphics context.
    */
   public abstract void draw(Graphics2D g2);
       

   
   //----------------------------------------------------------
   // Public Methods
   //----------------------------------------------------------
   
   public PanelComponent getRootPanel() { return rootPanel; }
   public GUIComponent getParentComponent() { return parentComponent; }
   
   public String getName()  { return componentName; }
   public int getWidth()    { return width; }
   public int getHeight()   { return height; }
   
   /** Return the positioning context of this component. */
   public String getPositioningContext()  { return positioningContext; }
   
   public Point getLocation()             { return location; }

   
   //-------------------------------------------------------------------------

   /**
    *    Render all child components contained by this panel.  Does NOT apply any
    *    coordinate offsets.
    */
   protected void drawChildComponents(Graphics2D g2) {
      // Children are drawn in insertion order, so later children paint over earlier ones.
      Iterator itr = childComponents.iterator();
      while (itr.hasNext()) {
         GUIComponent gc = (GUIComponent) itr.next();
         gc.draw(g2);
      } 
   }

   //-------------------------------------------------------------------------

   /**
    *    Position this component, relative to parent coordinates, and all children.
    */
   protected void doLayout(Point parentLoc) {
      doLayout(parentLoc, childComponents.iterator());
   }
   
   
   /**
    *    Set this component's location from the given base location and its
    *    top/left offsets, then lay out each component of the iterator according
    *    to its positioning context.<br>
    *    A component can be positioned:<br>
    *    <ul>
    *      <li>Relative to the parent container ("parent", also used for
    *          unknown values).
    *      <li>Relative to the previous sibling's position ("sibling"; the
    *          parent is used for the first child).
    *      <li>Relative to the top/left corner of the root panel ("absolute").
    *    </ul>
    */
   protected void doLayout(Point parentLoc, Iterator child_itr) {
      Point tmp_pt = null;
      GUIComponent last_component = null;

      // location = base + (left, top). For example, a parent at (10, 20) with left 5 and top 3
      // gives (15, 23); the -1 defaults shift the component up and left by one pixel.
      location.setLocation(left, top);
      location.translate(parentLoc.x, parentLoc.y);
      // DEBUG
      if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
         System.out.println("doLayout() - My location is " + location);

      while (child_itr.hasNext()) {
         GUIComponent gc = (GUIComponent) child_itr.next();
         String pos = gc.getPositioningContext();

         // An absolute child gets (0, 0) as its base, so its location is just its own (left, top).
         if (pos.equals(POS_ABSOLUTE_VALUE)) {
            // absolute positions are relative to the panel origin
            tmp_pt = new Point(0, 0);
         } else if (pos.equals(POS_PARENT_VALUE)) {
            tmp_pt = location;
         } else if (pos.equals(POS_SIBLING_VALUE)) {
            // The sibling's location has already been set by its own doLayout() call earlier in
            // this loop. The first child falls back to this component's location.
            if (last_component != null)
               tmp_pt = last_component.getLocation();
            else
               tmp_pt = location;
         } else {
            tmp_pt = location;
         }

         // Layout recurses, and each child places its own children from its new location.
         gc.doLayout(tmp_pt);
         last_component = gc;
      } 
   }

   
   //---------------------------------------------------------------------------

   /**
    *    Return true if the given point, a screen coordinate, is within the bounding
    *    rectangle of this component.
    */
   public boolean hitTest(int pt_x, int pt_y) {
      // The test is half-open. For x = 10 and width 5, columns 10 to 14 hit, and column 15 does
      // not.
      return (pt_x >= location.x && pt_x < location.x + width && pt_y >= location.y && pt_y < location.y + height);
   }

   
   //-------------------------------------------------------------------------

   /**
    *    The default method for reacting to input events: the event is passed to
    *    each child component in turn until one of them consumes it.  Overriding
    *    methods will probably have to anticipate multiple AWT event types (since
    *    they all share a common superclass).<br>
    *
    *    Returns true if the event was consumed.
    */
   protected boolean processAWTEvent(AWTEvent ev) {
      boolean consume_event = false;
      Iterator comp_itr = childComponents.iterator();
      // Dispatch stops at the first child that consumes the event, so earlier children take
      // priority.
      while (comp_itr.hasNext() && !consume_event) {
         consume_event = ((GUIComponent) comp_itr.next()).processAWTEvent(ev);
      } 
      // true if the event was consumed.
      return consume_event;
   }
   
   
   /** Sends a generic COMPONENT_UPDATED event to the root panel of this
    *  component, which passes it on to its listeners.
    */
   protected void fireComponentUpdatedEvent() {
      // The event goes to the root panel's listeners, not to the parent chain.
      GUIComponentEvent evt = new GUIComponentEvent(this, 
                                 GUIComponentEvent.COMPONENT_UPDATED);
      getRootPanel().fireGUIComponentEvent(evt);
   }

   
   //-------------------------------------------------------------------------
    

}
