/*
 * An empty settings panel whose constructor calls an initGUI that adds nothing.
 */
package com.zalsalin.cinemasetup.app;

import javax.swing.JPanel;

public class GeneralSettingsPanel extends JPanel{

	public GeneralSettingsPanel(){
		
		initGUI();
	}
	
	private void initGUI(){

	}
}
