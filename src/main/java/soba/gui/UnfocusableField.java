package soba.gui;

import javax.swing.JTextField;

/**
 * A field that can't get the focus.
 */
class UnfocusableField extends JTextField 
  {
  /** 
   * The default constructor is uninteresting other than to make it 
   * public.
   */
  public UnfocusableField() { super(); }

  /**
   * Another boring constructor, made public.
   * @param nColumns The number of columns.
   */
  public UnfocusableField(int nColumns) { super(nColumns); }

  /**
   * Nope, can't get the focus.
   * @return false
   */
  public boolean isFocusTraversable() { return false; }
  }
