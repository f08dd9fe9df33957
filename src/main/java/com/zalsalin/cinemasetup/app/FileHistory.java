package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.PreferencesHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

// files in the fileHistory are stored with the most recent first
public class FileHistory {
	/**
	 * The cap keeps the history on the number keys 1 to 6 used for mnemonics and accelerators.
	 */
	public static final int MAX_ITEM_COUNT = 6;
	
	public interface FileHistoryHelper {

		/**
		 * @return File menu to hold the files in the recent file history
		 */
		public JMenu getFileMenu();

		/**
		 * This method is call when a file in the history list is clicked on.
		 * 
		 * @param fileName
		 */
		public void loadFile(String fileName);
	}

	private JMenu fileMenu;
	private FileHistoryHelper theApp;
	private ArrayList<String> fileList;
	/**
	 * Menu position where the history block starts, taken once from the item count at
	 * construction; items added to the menu later would break the positions used by clearMenu.
	 */
	private int index;
	private final String regName = "FileHistory";

	public FileHistory(FileHistoryHelper app) {
		fileMenu = app.getFileMenu();
		theApp = app;

		loadHistory();
		index = getFileHistoryIndex();
		initMenu();
	}

	public void insertPathname(String fileName) {
		// Must run before the list changes, because it removes as many menu items as the list
		// currently holds.
		clearMenu();
		
		// if already existence, move to the front; otherwise insert 
		// to the front
		if ( !fileList.remove( fileName ) ){
			if ( fileList.size() >= MAX_ITEM_COUNT){
				fileList.remove( fileList.size()-1 );
			}
		}
		
		fileList.add( 0, fileName );
		
		initMenu();
	}

	/**
	 * Load the MRU file list 
	 */
	private void loadHistory() {
		PreferencesHelper php = new PreferencesHelper( theApp.getClass() );
		fileList = php.loadList(regName);		
		if (fileList == null){
			fileList = new ArrayList<String>(0);
		}
	}

	/**
	 * Save the MRU file list
	 */
	public void saveHistory() {
		PreferencesHelper php = new PreferencesHelper( theApp.getClass() );
		
		php.saveList( regName, fileList );
	}
	
	private void initMenu() {
		if ( !fileList.isEmpty() ) {
			fileMenu.insertSeparator(index);
			for (int i = 0; i < fileList.size(); i++) {
				JMenuItem item = new JMenuItem((i + 1) + ": " + fileList.get(i));
				item.setMnemonic(KeyEvent.VK_0 + (i + 1));
				item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0 + (i + 1),
						KeyEvent.ALT_MASK));
				item.addActionListener(new ItemListener(i));
				fileMenu.insert(item, index + i + 1);
			}
		}
	}

	private void clearMenu() {
		if ( !fileList.isEmpty() ) {
			// Removes from the last position backwards so earlier positions do not shift, then the
			// separator.
			for (int i = fileList.size() - 1; i >= 0; i--) {
				fileMenu.remove(index + i + 1);
			}
			fileMenu.remove(index);
		}
	}
	
	private int getFileHistoryIndex() {
		return fileMenu.getItemCount();
	}

	/**
	 * Holds a list position, not a name; valid because the menu is rebuilt whenever the list
	 * changes.
	 */
	final private class ItemListener implements ActionListener {
		int iItem;

		public ItemListener(int itemIndex) {
			iItem = itemIndex;
		}

		public void actionPerformed(ActionEvent e) {
			// iItem is the index into the file list
			String fileName = fileList.get(iItem);
					
			theApp.loadFile(fileName);
		}
	}
}
