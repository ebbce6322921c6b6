package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *   <p>
 *    This class implements a container for GUI widgets and inherits from
 *    GUIComponent.<br>
 *    A CardList holds a set of named cards and displays one of them at a
 *    time.<br>
 *   </p>
 *
 */
public class CardListComponent extends GUIComponent {


   public static final String CARDLIST_ELEM = "cardlist";
   public static final String FIRSTCARD_ATTR = "firstcard";

   public static final String CARD_ELEM = "card";

   /// HashMap <String cardName, CardComponent card>
   protected HashMap cardDeck = new HashMap();

   protected String visibleCardName = null;
   protected CardComponent visibleCard = null;


   // Constructors:

   /**
    *    Construct a new card list.  Note, initialize() must still be called to
    *    load configuration data before the component can be used.
    */
   public CardListComponent() {
      super();
   }    


   /**
    *    Loads a set of card components.  Multiple calls to this method will keep
    *    adding cards to the card-deck.
    */
   protected boolean initialize(PanelComponent panel, GUIComponent parent, Element elem) {
      boolean flag = true;

      try {
         if (!elem.getTagName().equals(CARDLIST_ELEM)) {
            System.out.println("Error:  Expected '" + CARDLIST_ELEM + "' element; got '" + elem.getTagName());
            throw (new Exception());
         } 

         if (getCommonXMLConfig(elem) == false) {
            throw (new Exception());
         } 

         // DOM returns "" for a missing attribute. That is mapped to null so the fallback below
         // picks the first loaded card.
         visibleCardName = elem.getAttribute(FIRSTCARD_ATTR);
         if (visibleCardName.equals("")) {
            visibleCardName = null;
         } 

         registerWithParents(panel, parent);

         // The factory returns null for card elements, so this step skips them. Cards are loaded
         // separately below.
         initializeChildComponents(elem);

         initializeCardComponents(elem);

      } catch (Exception e) {
         flag = false;
      }

      setInitialized(flag);
      return flag;
   }


   //-------------------------------------------------------------------------

   protected void initializeCardComponents(Element elem) throws Exception {
      // getElementsByTagName matches card elements at any depth below this element, in document
      // order.
      NodeList card_nodes = elem.getElementsByTagName(CARD_ELEM);

      int i, node_count = card_nodes.getLength();

      for (i = 0; i < node_count; i++) {
         Element card = (Element) card_nodes.item(i);
         if (!isOwnCard(elem, card)) continue;

         String name = card.getAttribute(NAME_ATTR);
         // With duplicate names, the first card that initializes wins. If an earlier card of that
         // name failed, a later one still gets tried.
         if (cardDeck.containsKey(name)) {
            System.out.println("Error:  Multiple cards named '" + name + "' in Card-List '" + getName() + "'.");
            // continue -- we'll take the first one that works
         } else {
            CardComponent cc = new CardComponent();
            if (cc.initialize(getRootPanel(), this, card) == false) {
               System.out.println("Error:  Subcomponents of Card '" + name + "' in Card-List '" + getName() + "' could not be configured.  Skipping.");
            } else {
               cardDeck.put(name, cc);
            } 

         } 
      } 

      // An empty deck makes initialize() return false. From here on the deck holds at least one
      // card.
      int cards_found = cardDeck.size();
      if (cards_found == 0) {
         System.out.println("Error:  Card-List '" + getName() + "' contains no cards.");
         throw (new Exception());
      } 

      if (visibleCardName != null) { 
         // path 1:  a first-card name was given
         if (!cardDeck.containsKey(visibleCardName)) {
            System.out.println("Error:  First-Card '" + visibleCardName + "' in Card-List '" + getName() + "' couldn't be found.");
            visibleCardName = null;
         } 
      } 

      // The deck is non-empty and every key came from these nodes, so this loop always finds a
      // name. visibleCard is therefore never null after success.
      if (visibleCardName == null) {
         // path 2:  no usable first-card name, so take the first loaded card
         for (i = 0; i < node_count && visibleCardName == null; i++) {
            Element card = (Element) card_nodes.item(i);
            if (!isOwnCard(elem, card)) continue;
            String name = card.getAttribute(NAME_ATTR);
            if (cardDeck.containsKey(name)) {
               visibleCardName = name;
            } 
         } 
      } 

      visibleCard = (CardComponent) cardDeck.get(visibleCardName);
   }

   private boolean isOwnCard(Element elem, Element card) {
      Node n = card.getParentNode();
      while (n != null && n != elem) {
         if (n instanceof Element && ((Element) n).getTagName().equals(CARDLIST_ELEM)) {
            return false;
         }
         n = n.getParentNode();
      }
      return n == elem;
   }

   //-------------------------------------------------------------------------

   protected void doLayout(Point parentLoc) {
      super.doLayout(parentLoc);
      Iterator itr = cardDeck.values().iterator();
      // Every card is laid out, not just the visible one, so showCard() can switch cards without
      // another layout pass.
      doLayout(parentLoc, itr);
   }

   //-------------------------------------------------------------------------

   public void draw(Graphics2D g2) {
      // The visible card is drawn first, so the list's other children paint on top of it.
      visibleCard.draw(g2);
      drawChildComponents(g2);

      if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE)) {
         g2.setColor(Color.yellow);
         g2.drawRect(location.x, location.y, width - 1, height - 1);
      } 
   }

   //-------------------------------------------------------------------------


   /**
    *    Change which Card is displayed in the list, and generate an event for such
    *    change.
    */
   public boolean showCard(String card_name) {
      // An unknown name returns false and changes nothing. Showing the already visible card
      // returns true but fires no event.
      CardComponent cc = (CardComponent) cardDeck.get(card_name);
      if (cc != null && cc != visibleCard) {
         visibleCardName = card_name;
         visibleCard = cc;

         GUIComponentEvent evt = new GUIComponentEvent(this,
               GUIComponentEvent.COMPONENT_UPDATED);
         (getRootPanel()).fireGUIComponentEvent(evt);
      } 

      return (cc != null);
   }

   public String getVisibleCardName() {
      return visibleCardName;
   }

   //-------------------------------------------------------------------------

   /**
    *    This method prevents the addition of CardComponents to the children set
    *    of the CardList.
    */
   protected void addChild(GUIComponent gc) {
      // Cards register through addChild, so this keeps them in cardDeck only. The inherited
      // drawing and event dispatch therefore never reach hidden cards.
      if (!(gc instanceof CardComponent)) {
         childComponents.add(gc);
      } 
   }

   //-------------------------------------------------------------------------

   protected boolean processAWTEvent(AWTEvent ev) {
      boolean flag = false;

      // The visible card gets the event first. The other children see it only if the card does not
      // consume it.
      flag = visibleCard.processAWTEvent(ev);
      if (!flag) {
         flag = super.processAWTEvent(ev);
      } 

      return flag;
   }
}
