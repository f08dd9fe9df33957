package com.zalsalin.cinemasetup.app;

import java.awt.Dimension;

import javax.swing.JPanel;

public class GeneralSettingsPanel extends JPanel{

	public GeneralSettingsPanel(){
		
		initGUI();
	}
	
	private void initGUI(){
		new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE);

	}
}
