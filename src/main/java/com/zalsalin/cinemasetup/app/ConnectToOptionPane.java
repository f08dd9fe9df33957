/*
 * A question dialog asking which address to connect a named device to, offering earlier addresses
 * from RemoteHostHistory in an editable combo box. The caller builds the pane, shows it through
 * createDialog(), and afterwards reads getSelection(). getSelection turns the chosen or typed text
 * into a ConnectToSpec holding a host and an optional port, or null when the dialog was not
 * confirmed or the text is blank.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConnectToOptionPane extends JOptionPane {
	private Component parent;
	private JComboBox historyBox;
	private CinemaBundle bundle;
	
	public ConnectToOptionPane( Component parent, String deviceName, 
			               RemoteHostHistory remoteHostHistory)
	{
		this.parent = parent;
		
		historyBox = new JComboBox( remoteHostHistory.getHistory() );
		// Editable, so a new address can be typed as well as picked from the history.
		historyBox.setEditable( true );
		
		bundle = CinemaBundle.getInstance();
		
		JPanel inputPanel = new JPanel( new GridBagLayout() );
		Insets insets = new Insets( 5, 5, 5 ,5);
		
		// The prompt reads the localized "connect to" text, the device name, then the localized
		// "at address" text and a colon.
		GridBagUtilities.constrain( new JLabel( bundle.getString("ConnectToOptionPane_connectToMsg") + " " +
				                                deviceName + " "  + 
				                                bundle.getString("ConnectToOptionPane_atAddrMsg") + ":" ), 
				                    inputPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
				                    GridBagConstraints.NORTHWEST, 1.0, 1.0, insets);		
		GridBagUtilities.constrain( historyBox, inputPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                                    GridBagConstraints.NORTHWEST, 1.0, 1.0, insets);			                    
		
		setMessage( inputPanel );
		setMessageType( JOptionPane.QUESTION_MESSAGE );
		setOptionType( JOptionPane.OK_CANCEL_OPTION );
	}
	
	public JDialog createDialog(){
		// Uses the parent given to the constructor and a localized title; the pane must be shown
		// through this dialog before getSelection has a value to read.
		return createDialog( parent, bundle.getString("ConnectToOptionPane_connectText") );
	}
	
    public ConnectToSpec getSelection() {
    	ConnectToSpec hostSpec = null;
    	
    	Object selected = getValue();
    	// closing the dialog leaves no Integer value
    	if ( !(selected instanceof Integer) || (Integer)selected != JOptionPane.OK_OPTION)
    		return null;
    	
    	String addressString = (String)historyBox.getSelectedItem();
    	if ( addressString == null )
    		return null;
    	
    	addressString = addressString.trim();
    	if (addressString.length() == 0)
    		return null;
    	
    	String[] addressParts = addressString.split(" ") ;
    	
    	if (addressParts.length > 0 && addressParts[0] != null){
    	   try {
    		   if (addressParts.length > 1 && addressParts[1] != null){
    		          hostSpec = new ConnectToSpec( addressParts[0], addressParts[1] );
    		   }
    		   else {
    			   // With no second part the port stays null.
    			   hostSpec = new ConnectToSpec( addressParts[0], null );
    		   }
    	   }
    	   catch (NumberFormatException nfe) {
    		   JOptionPane.showMessageDialog( parent, 
    				   						  bundle.getString("Cinema_invalidStatusPortMsg") + ": " +
    				   						  addressParts[1]);
    	   }
    	}
    	return hostSpec;
    }
    
    /**
     * Holds the host and port exactly as typed, with the port kept as text.
     */
    public class ConnectToSpec {
    	private String host;
    	private String port;
    	
    	public ConnectToSpec( String address, String port ){
    		host = address;
    		this.port = port;
    	}
    	
    	public String getHost(){
    		return host;
    	}
    	
    	public String getPort(){
    		return port;    		
    	}
    }
}
