package dali.graphics.gui;

import java.awt.Graphics2D;

import org.w3c.dom.Element;

/**
 *   <p>
 *    This class implements a container for GUI widgets and inherits from
 *    GUIComponent.<br>
 *    Cards are held by a CardList, which shows one of them at a time.<br>
 *   </p>
 *
 */
public class CardComponent extends GUIComponent {

   public static String CARD_ELEM = "card";

   // Constructors:

   
   /**
    *    Construct an uninitialized card component.
    */
   public CardComponent() {
      super();
   }


   /**
    *    Load all configuration data associated with this card.  Configure widgets on
    *    the card and initialize them to be ready to draw().
    */
   protected boolean initialize(PanelComponent panel, GUIComponent parent,  Element elem) {
      // A wrong tag or bad common attributes makes this return false. The initialized flag always
      // matches the returned value.
      boolean flag = true;

      try {
         if (!elem.getTagName().equals(CARD_ELEM)) {
            System.out.println("Error:  Expected '" + CARD_ELEM + "' element; got '" + elem.getNodeName() + "'.");
            throw (new Exception());
         } 

         if (getCommonXMLConfig(elem) == false) {
            throw (new Exception());
         } 

         // Registration happens only after the checks pass. A CardList parent's addChild drops
         // cards, so a card is held only by its list's deck.
         registerWithParents(panel, parent);

         initializeChildComponents(elem);
      } catch (Exception e) {
         flag = false; 
      }

      setInitialized(flag);
      return flag;
   }

 

   //-------------------------------------------------------------------------

   public void draw(Graphics2D g2) {
      // A card has no visuals of its own; it only paints its children.
      drawChildComponents(g2);
   }
}
