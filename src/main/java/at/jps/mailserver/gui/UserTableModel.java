/*
 * Shows the registered mail users kept in the panel's settings as a read-only three-column table
 * of user name, password and alias list, read live from the settings user list. Each row is a
 * UserAndAlias object, and setValueAt sets one field per call. A new user is therefore built by a
 * run of calls on the same row. The first call, at the row count, appends an empty object, and
 * later calls treat it as an existing row.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.UserAndAlias;

import javax.swing.table.AbstractTableModel;

//****************************************************************
//class UserTableModel
//
//table model showing the registered mail users of the settings
//****************************************************************

class UserTableModel extends AbstractTableModel{
  String[] columnNames;
  private final SettingsPanel settingsPanel;

  UserTableModel(SettingsPanel settingsPanel){
    this.settingsPanel = settingsPanel;
    columnNames = new String[]{"User", "Password", "Aliaslist"};
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount(){
	  return settingsPanel.ivSettings.getUserList().size();
  }

  public Object getValueAt(int row, int col){
    try{
      UserAndAlias uaa = (UserAndAlias) settingsPanel.ivSettings.getUserList().elementAt(row);
      switch (col){
    case 0: return uaa.getUserName();
    case 1: return uaa.getPassword();
    case 2: return (uaa.getAliasList() != null) ? uaa.getAliasList() : "";
    default: return "no data available";
      }
    }catch (Exception x){
    	// Any failure, such as a row past the end of the list, shows the exception text in the
    	// cell.
    	return x.toString();
    }
  }

  @Override
  public String getColumnName(int column){
    return columnNames[column];
  }

  @Override
  public Class getColumnClass(int c) {
    // On an empty list getValueAt returns that exception text, so the reported class is String.
    return getValueAt(0, c).getClass();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @Override
  public void setValueAt(Object aValue, int row, int column) {
    if ( aValue == null){
      if ( ( row > -1) && ( row < settingsPanel.ivSettings.getUserList().size())){
    	settingsPanel.ivSettings.getUserList().removeElementAt(row);
        fireTableRowsDeleted(row, row);
      }
      return;
    }
    UserAndAlias uaa = null;
    if ( row < settingsPanel.ivSettings.getUserList().size()) {
      uaa = (UserAndAlias) settingsPanel.ivSettings.getUserList().elementAt(row);
      fireTableRowsUpdated(row, row);
    } else {
      uaa = new UserAndAlias();
      settingsPanel.ivSettings.getUserList().addElement(uaa);
      fireTableRowsInserted(settingsPanel.ivSettings.getUserList().size() - 1, settingsPanel.ivSettings.getUserList().size() - 1);
    }
    //update data in active set
    switch(column){
    case 0: uaa.setUserName((String) aValue); break;
    case 1: uaa.setPassword((String) aValue);break;
    case 2: uaa.setAliasList((String) aValue);break;
    default:
    }
  }
}
