/*
 * Wraps one reusable JFileChooser for opening and saving settings files, defaulting to the .dlb
 * extension. createFileChooser builds the chooser and its filter once, and later calls only change
 * the dialog title. The open and save methods loop until the user cancels or picks an acceptable
 * file, append the extension to a bare name, and remember the chooser's last directory in
 * startDir. That directory is read from preferences in the constructor and written back only when
 * savePreferences is called.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.PreferencesHelper;
import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

////////////////////////////////////////////////////////////////////////////
//
// DESCRIPTION: Utility class to support file choosing.
// 
////////////////////////////////////////////////////////////////////////////
public final class FileChooserHelper {

	/**
	 * Includes the leading dot, because the filter compares the name from its last dot onward and
	 * the dialogs append this text directly to a bare name.
	 */
	public static final String DEFAULT_SETTINGS_FILE_EXTENSION = ".dlb";
	public static final String DEFAULT_SETTINGS_FILE_EXTENSION_DESC = CinemaBundle.getInstance().getString("FileChooserHelper_fileExtensionDescText") + " (*.dlb)";
	private String startDir;
	private JFileChooser fileChooser;
	private CinemaBundle bundle = CinemaBundle.getInstance();
	
	/**
	 * Default constructor
	 */
	public FileChooserHelper(){
		loadPreferences();
	}
	
	/**
	 * Load any preference this helper may have
	 */
	public void loadPreferences(){
		PreferencesHelper php = new PreferencesHelper( getClass() );
		
		startDir = php.loadValue( "BrowseDir", null );		
	}
	
	/**
	 * Save any preference this helper may have
	 */
	public void savePreferences(){
		// A null directory is never written, so an earlier stored value survives until a dialog
		// has completed.
		if( startDir != null ){
			PreferencesHelper php = new PreferencesHelper( getClass() );
			php.saveValue( "BrowseDir", startDir );
		}
	}
	
	/**
	 * Sets the default start directory
	 * @param dir  
	 */
	public void setStartDir( String dir ){
		startDir = dir;
	}

	// create the file chooser
	private JFileChooser createFileChooser( final String fileExtension, final String fileExtensionDescription, final String title )
	{
		// Only the first call installs the filter and start directory, so the extension and
		// description from that call stay in effect for later dialogs.
		if ( fileChooser == null ) { 			
			fileChooser = new JFileChooser();
			
			fileChooser.setFileFilter(new FileFilter(){
				public boolean accept(File file) {
					if ( file.isDirectory()) {
						return true;
					}
					
					String filename = file.getName();
					int dotIndex = filename.lastIndexOf('.');
					if ( dotIndex != -1 ) {
						// The substring keeps the dot, so "show.DLB" yields ".DLB", which matches
						// ".dlb" ignoring case.
						String ext = filename.substring( dotIndex );
						if (ext.equalsIgnoreCase( fileExtension )) {
							return true;
						}
					}
					return false;
				}
	
				public String getDescription() {
					return fileExtensionDescription;
				}
			});
			
		    if ( startDir != null ) {
		    	fileChooser.setCurrentDirectory( new File( startDir) );
		    }
		}
		
		fileChooser.setDialogTitle( title );
		
		return fileChooser;
	}

	// show the open dialog for the file type [.dlb]
	public File showOpenDialog( Frame parent ) {
		return showOpenDialog( parent, DEFAULT_SETTINGS_FILE_EXTENSION, DEFAULT_SETTINGS_FILE_EXTENSION_DESC);
	}

	// show the open dialog for the given file type [.???]
	public File showOpenDialog( Frame parent, String fileExtension, 
		     					String fileExtensionDescription )
	{
	    JFileChooser fileChooser = createFileChooser( fileExtension, 
	    		                                      fileExtensionDescription,
	    		                                      bundle.getString("FileChooserHelper_openDevSettingsMsg") );
	    boolean fileSelected = false;
	    File selectedFile;
	    do {
		    int selectedAction = fileChooser.showOpenDialog( parent );
	    	// Any result other than approve returns null at once.
	    	if ( selectedAction != JFileChooser.APPROVE_OPTION ) {
	    		return null; // user canceled open
	    	}
	    	
	    	selectedFile = fileChooser.getSelectedFile();
	    	
	        // A name with no dot gets the extension appended when the accept-all filter or the
	        // matching filter is active, so "settings" becomes "settings.dlb".
	        if ( selectedFile.getName().lastIndexOf('.') == -1 ) {
	        	FileFilter fileFilter = fileChooser.getFileFilter();
	        	if ( fileFilter == fileChooser.getAcceptAllFileFilter() ||
	        		 fileFilter.getDescription().equals(fileExtensionDescription) ) {
	        			
	    	        String fullname = selectedFile.getAbsolutePath();
	    	        selectedFile = new File(fullname + fileExtension);
	    	    }
	        }
	        
	        // A file that does not exist reopens the dialog, so only an existing file is ever
	        // returned.
	        if ( selectedFile.exists() ) {
	    	    fileSelected = true;
	        }
	    } while ( !fileSelected );
	    
	    // Records where the user ended up for the next dialog; it is persisted only by
	    // savePreferences.
	    setStartDir( fileChooser.getCurrentDirectory().getAbsolutePath() );
	   
    	return selectedFile;
	}
	
	// show the save dialog for the file type [.dlb]
	public File showSaveDialog( Frame parent ) {
		return showSaveDialog( parent, DEFAULT_SETTINGS_FILE_EXTENSION, DEFAULT_SETTINGS_FILE_EXTENSION_DESC );
	}

	// show the save dialog for the given file type [.???]
	public File showSaveDialog( Frame parent, String fileExtension, String fileExtensionDescription ) {
	    JFileChooser fileChooser = createFileChooser( fileExtension, fileExtensionDescription, 
	    		                                      bundle.getString("FileChooserHelper_saveDevSettingsMsg"));
	    boolean fileSelected = false;
	    File selectedFile;
	    do {
		    int selectedAction = fileChooser.showSaveDialog( parent );
	    	if ( selectedAction != JFileChooser.APPROVE_OPTION ) {
	    		return null; // user canceled save
	    	}
	    	
	    	selectedFile = fileChooser.getSelectedFile();
	    	
	        if ( selectedFile.getName().lastIndexOf('.') == -1 ) {
	        	FileFilter fileFilter = fileChooser.getFileFilter();
	        	if ( fileFilter == fileChooser.getAcceptAllFileFilter() ||
	        		 fileFilter.getDescription().equals(fileExtensionDescription) ) {
	        			
	    	        String fullname = selectedFile.getAbsolutePath();
	    	        selectedFile = new File(fullname + fileExtension);
	    	    }
	        }
	        
	        // A new name is accepted straight away; an existing one needs the overwrite question
	        // answered.
	        if ( !selectedFile.exists() ) {
	    	    fileSelected = true;
	        } else {
	    	    int selection = JOptionPane.showConfirmDialog(
	    	    					parent, bundle.getString("FileChooserHelper_fileExists1Msg") + " " + selectedFile.getName() + " " + 
	    	    					bundle.getString("FileChooserHelper_fileExists2Msg"),
	    	    					bundle.getString("FileChooserHelper_warningLabel"), JOptionPane.YES_NO_CANCEL_OPTION );
	    		// Yes deletes the existing file before returning it, No reopens the chooser, and
	    		// Cancel abandons the save with null.
	    		if ( selection == JOptionPane.YES_OPTION ) {
	    			selectedFile.delete();
	    			fileSelected = true;
	    		} else if ( selection == JOptionPane.CANCEL_OPTION ) {
	    			return null;
	    		}
	        }
	    } while ( !fileSelected );
	    
	    setStartDir( fileChooser.getCurrentDirectory().getAbsolutePath() );
	   
		return selectedFile;
	}
}
