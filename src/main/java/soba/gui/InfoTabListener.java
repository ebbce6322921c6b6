/*
 * Contract for views that hold an InfoTabModel and supply its ChangeListener.
 */
package soba.gui;

import javax.swing.event.ChangeListener;

public interface InfoTabListener
{
    public InfoTabModel getModel();
    
    public void setModel(InfoTabModel o_Model);
    
    public ChangeListener createChangeListener();
}
