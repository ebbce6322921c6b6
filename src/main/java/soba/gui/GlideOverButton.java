package soba.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/** Class GlideOverButton creates buttons whose border follows the mouse cursor.
 * If the button receives the mouse cursor, then the border of the button is painted; if the mouse leaves
 * the button, then the border of that button is not painted.
 */
public class GlideOverButton extends JButton
   {

    /**
     * Focus painting is turned off, and a mouse listener switches the border on when the cursor
     * enters and off when it leaves. Color(0) is black and 0xcccccc is light grey in RGB.
     */
    public GlideOverButton()
   {
    setFocusPainted( false );
    setFont( new Font( "Dialog", Font.BOLD, 12 ) );
    setForeground( new Color( 0 ) );
    setBackground( new Color( 0xcccccc ) );
    addMouseListener( new SymMouse( this ) );
   }

    /** methods which inform the button if the mouse is over it or not, depending on the event.
     */
    void GlideOverButton_mouseEntered( MouseEvent event )
   {
    setBorderPainted( true );
   }

    void GlideOverButton_mouseExited( MouseEvent event )
   {
    setBorderPainted( false );
   }

    /**
     * Relays enter and exit events to its owner, and ignores events from any other component it
     * might be attached to.
     */
    static class SymMouse extends MouseAdapter
   {

    private final GlideOverButton owner;
    SymMouse( GlideOverButton owner )
   {
    this.owner = owner;
   }

    public void mouseExited( MouseEvent event )
   {
    Object object = event.getSource();
    if ( object == owner )
       owner.GlideOverButton_mouseExited( event );
   }

    public void mouseEntered( MouseEvent event )
   {
    Object object = event.getSource();
    if ( object == owner )
       owner.GlideOverButton_mouseEntered( event );
   }
   }

   } // end GlideOverButton.
