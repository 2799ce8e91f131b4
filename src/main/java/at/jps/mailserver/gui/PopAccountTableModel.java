/*
 * Shows the remote POP3 account list kept in the panel's settings as a read-only four-column
 * table. Each list entry is one semicolon-joined string of server, user, password and port. Cells
 * are split out of that string on each read, while setValueAt replaces, appends or deletes whole
 * entries, so callers pass the joined string. Every count and cell is read live from the settings
 * list.
 */
package at.jps.mailserver.gui;

import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

//****************************************************************
//class PopAccountTableModel
//
//table model showing the remote POP3 accounts of the settings
//****************************************************************

class PopAccountTableModel extends AbstractTableModel{

  String[] columnNames;
  private final SettingsPanel settingsPanel;

  // * entries look like this Servername;Username;Password;Port

  PopAccountTableModel(SettingsPanel settingsPanel){
	this.settingsPanel = settingsPanel;
    columnNames = new String[]{"Servername", "Username", "Password", "Port"};
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount(){
	  return settingsPanel.ivSettings.getRemotePopAccounts().size();
  }

  public Object getValueAt(int row, int col){
	try{
	  // a row out of range gives "null" as well
	  String account = (String) settingsPanel.ivSettings.getRemotePopAccounts().elementAt(row);
	  //servername;username;password;port
	  StringTokenizer stringtokenizer = new StringTokenizer(account, ";");
	  String columnString = null;
	  // Takes col+1 tokens and keeps the last one. For "pop.example.org;bob;secret;110" and col 2
	  // it returns "secret". An entry with fewer tokens throws, and the cell shows "null".
	  for ( int i = 0; i <= col; i++){
		columnString = stringtokenizer.nextToken();
	  }
	  return columnString;    
	}catch (Exception x){
    	return "null";
    }
  }

  @Override
  public String getColumnName(int column){
    return columnNames[column];
  }

  @Override
  public Class getColumnClass(int c) {
    return getValueAt(0, c).getClass();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @Override
  public void setValueAt(Object aValue, int row, int column) {
    if ( aValue == null){
      if ( ( row > -1) && ( row < settingsPanel.ivSettings.getRemotePopAccounts().size())){
    	settingsPanel.ivSettings.getRemotePopAccounts().removeElementAt(row);
        fireTableRowsDeleted(row, row);
      }
      return;
    }
    // The column argument is ignored here. A row equal to the list size appends the entry.
    if ( row < settingsPanel.ivSettings.getRemotePopAccounts().size()) {
      settingsPanel.ivSettings.getRemotePopAccounts().setElementAt(aValue, row);
      fireTableRowsUpdated(row, row);
    } else {
      settingsPanel.ivSettings.getRemotePopAccounts().addElement(aValue);
      fireTableRowsInserted(settingsPanel.ivSettings.getRemotePopAccounts().size() - 1, settingsPanel.ivSettings.getRemotePopAccounts().size() - 1);
    }
  }
}
