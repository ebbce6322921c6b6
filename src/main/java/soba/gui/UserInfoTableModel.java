/*
 * Presents a list of UserInfo records as a five-column table of UID, nickname, city, state and
 * country. setUserInfoList swaps the list and tells bound tables to reload. A null list yields
 * zero rows.
 */
package soba.gui;

import dali.prefs.UserInfo;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class UserInfoTableModel
    extends AbstractTableModel
  {
  //--- Local constants ---------------------------------------------------
  public static final int COL_UID      = 0;
  public static final int COL_NICKNAME = 1;
  public static final int COL_CITY     = 2;
  public static final int COL_STATE    = 3;
  public static final int COL_COUNTRY  = 4;
  /**
   * Column indices 0 to 4 map to the constants above.
   */
  public static final int NUM_COLS     = 5;


  //--- The model ---------------------------------------------------------
  protected List userInfoList = null;
  
  /**
   * Stores the list reference and fires a data-changed event so a bound JTable requeries it; each
   * element must be a UserInfo.
   */
  public void setUserInfoList(List theList)
    { 
    userInfoList = theList; 
    fireTableDataChanged();
    }

  //--- TableModel implementation -----------------------------------------

  public int getRowCount() 
    { return (userInfoList != null)? userInfoList.size() : 0; }

  public int getColumnCount()
    { return NUM_COLS; }

  /**
   * Returns null for a row past the end, a null list or a column outside 0 to 4; the UID is boxed
   * as an Integer.
   */
  public Object getValueAt(int rowIdx, int colIdx)
    {
    Object   objValue = null;
    UserInfo ui       = null;

    if (userInfoList != null && rowIdx < userInfoList.size())
      {
      ui = (UserInfo) userInfoList.get(rowIdx);

      switch(colIdx)
        {
        case COL_UID:      objValue = new Integer(ui.getUID());
                           break;
        case COL_NICKNAME: objValue = ui.getNickname();
                           break;
        case COL_CITY:     objValue = ui.getCity();
                           break;
        case COL_STATE:    objValue = ui.getState();
                           break;
        case COL_COUNTRY:  objValue = ui.getCountry();
                           break;
        }
      }

    return objValue;
    }
  }
