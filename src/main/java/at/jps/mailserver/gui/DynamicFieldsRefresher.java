package at.jps.mailserver.gui;

//****************************************************************
//class DynamicFieldRefresher
//
//dynamically tracks some values (like server statitstics)
//****************************************************************
 class DynamicFieldsRefresher extends Thread{
  private final SettingsPanel settingsPanel;

  DynamicFieldsRefresher(SettingsPanel settingsPanel){
    this.settingsPanel = settingsPanel;
   }

  /**
   * Refreshes the statistics every 2 seconds for the life of the VM, and swallows all errors. It
   * is called off the Swing event thread.
   */
  @Override
  public void run(){
    while  (true){
      try{
        //wait 2 seconds
        sleep(2000);
        //refresh the statistics fields
        settingsPanel.updateDynamicFields();
	  }catch(Exception x) {
	  }
	}
  }
}
