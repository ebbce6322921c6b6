package dali.graphics.gui;

/**
 *   <p>
 *    This class implements a factory pattern for generating (only) new GUI
 *    Components (returning null to denote an error).<br>
 *   </p>
 *
 */
public class GUIComponentFactory {

   
   /**
    *    Create and return instances of GUIComponents (criteria based on the
    *    requested type).
    *    The returned component is NOT initialized.
    *    (the XML tag name provides the component type specifier).
    *    Call initialize() on the component to make it ready
    *    for use.
    *    <p>
    *    Returns null if the 'comp_type' isn't recognized. 
    */
   public static GUIComponent makeGUIComponent(String comp_type) {
      GUIComponent c = null;

      // Matching uses the exact, case-sensitive XML tag name.
      if (comp_type.equals(PanelComponent.PANEL_ELEM)) {
         c = new PanelComponent();
      } else if (comp_type.equals("image")) {
         c = new ImageComponent();
      } else if (comp_type.equals("imagebutton")) {
         c = new ImageButtonComponent();
      } else if (comp_type.equals("cardlist")) {
         c = new CardListComponent();
      } else if (comp_type.equals("card")) {
         // Cards are created by their CardList, not here.
         c = null;
      } else if (comp_type.equals("text")) {
         c = new TextComponent();
      } 
       else {
         // An unknown type is logged, and null is returned; callers skip that element.
         System.out.println("Error:  Unrecognized component-type '" + comp_type + "'.");
      } 

      return c;
   }

}
