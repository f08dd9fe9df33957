package com.zalsalin.cinemasetup.app;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * ---------------------------------------------------------------------------
 * The MRUFileComboBox implements a JComboBox which holds the most recently
 * used (MRU) file names. When a file is selected using the combobox the newly
 * selected file will be added to the top of the drop down list. On a selection
 * change the files are stored in the preferences according to the identifier
 * given in the combo box constructor.
 * 
 * The selectedFileChanged( ... ) function is called when the selection changes
 * or the combobox loses the focus.
 * 
 * Use the addNewItem( ... ) function to add new files to the top of the drop
 * down list or the saveSelectedItem to store the selected file at the top of
 * the MRU list.
 *  
 * IMPORTANT: The JComponent parent to the combobox is needed to store the files
 *            in the preferences with the correct identifier. Either use a
 *            unique identifier or a parent component class when you put the
 *            combo in a class that may get multiple instances.
 * 
 **/
public class MRUFileComboBox extends JComboBox {

	private final MruList mru;
	/**
	 * Set while saveSelectedItem rebuilds the items, so the events that rebuilding fires do not
	 * re-enter selectionChanged.
	 */
	private boolean ignoreSelectionChange = false;

	public MRUFileComboBox( JComponent parent,
							String identifier )
	{
		mru = new MruList(identifier, parent.getClass());
		mru.loadList();
		initContent();

		addPopupMenuListener( new PopupMenuListener(){
			public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
				// Child 0 is the popup and its first component the scroll pane, which is widened
				// to the longest item but never made narrower than its preferred width.
				Object comp = getUI().getAccessibleChild( MRUFileComboBox.this, 0 );
				
				if ( comp instanceof JPopupMenu ) {
					JComponent scrollPane = (JComponent) ((JPopupMenu) comp).getComponent(0);
					
					Dimension size = new Dimension();
					Dimension preferredSize = scrollPane.getPreferredSize();

					size.width = getPreferredWidth();
					size.height = preferredSize.height;

					if ( size.width < preferredSize.width ) {
						size.width = preferredSize.width;
					}
							
					scrollPane.setPreferredSize( size );
					scrollPane.setMaximumSize( size );
				}
			}

			public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {
			}

			public void popupMenuCanceled( PopupMenuEvent e ) {
			}
		} );
		
		addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				selectionChanged();
			}    		
        } );
		
		addFocusListener( new FocusAdapter(){
			public void focusLost( FocusEvent e ){
				selectionChanged();
			}
		} );
	}
	

	/**
	 * Runs on every action event and on focus loss, so the same file can be handled twice;
	 * updateList then only moves it to the top again.
	 */
	private void selectionChanged() {
		if (ignoreSelectionChange)
			return;
		
		String fileName = (String)getSelectedItem();
		if (fileName != null && selectedFileChanged( fileName ) ){
			mru.updateList( fileName );
			refreshContent();
			mru.saveList();
		}
	}

	/**
	 * This method is called when the selected item changes.
	 */
	public boolean selectedFileChanged( String fileName ) {
		return true;
	}
	
	/**
	 * Add a new item to the top of the combobox and select it. If the item
	 * already exists in the list it is moved to the top.
	 * @param item - the new item
	 */
	public void addNewItem( String item ){
		// Does nothing when the item is not present.
		removeItem( item ); // if it exists already it will be removed.
		
		insertItemAt(item, 0);
		
		// Selecting fires an action event, which goes through selectionChanged and can update the
		// MRU list.
		setSelectedIndex( 0 );
	}
	
	/**
	 * Update the selected item. If the item exists in the list already
	 * it will be moved to the top and no longer appear at its previous
	 * location.
	 */
	public void saveSelectedItem() {
		mru.updateList( (String)getSelectedItem() );
		
		ignoreSelectionChange = true;
		refreshContent();
		ignoreSelectionChange = false;
		
		mru.saveList();
	}	
	
	
	// Insert the items of the history; the first item becomes selected
	private void initContent(){
		List<String> mruFiles = mru.getList();
		
		for (String file : mruFiles) {
			addItem( file );			
		}
	}
	
	// Keep only the selected item and append the items of the MRU list
	// so that the dropdown list matches the MRU list.
	private void refreshContent(){
		// Requires a selected item; a null selection would throw at the equals call below.
		Object selection = getSelectedItem();
		boolean selectedFound = false;
		
		// Walks backwards so removals do not shift the indices still to be visited.
		for (int i = getItemCount()-1;  i >= 0; i-- ){
			if (!selection.equals(getItemAt(i) ) ){
				removeItemAt(i);
			}
			else {
				selectedFound = true;
			}
		}
		
		List<String> mruFiles = mru.getList();
		
		for (String file : mruFiles) {
			// The kept selection is not added twice, e.g. selection "b" with MRU list [a, b, c]
			// gives [b, a, c].
			if (!selection.equals( file ) || !selectedFound ){
				addItem( file);
			}
		}
	}
	
	// find the preferred maximum width of the JComboBoxes popup menu.
	private int getPreferredWidth(){
		// find longest string int popup menu
		String longestString = "";
		// Assumes every item is a String.
		for( int i = 0; i < getItemCount(); i++ ){
			String item = (String) getItemAt( i );
			if( item.length() > longestString.length() ){
				longestString = item;
			}
		}
		
		// get graphics object
		Graphics2D graphics = (Graphics2D) getGraphics();
		// and font
		Font font = getFont();
		// now set Rectangle2D with bounds of the string
		Rectangle2D rect = font.getStringBounds( longestString, 
				                                 graphics
				                                 .getFontRenderContext() );
		// getGraphics hands out a new context, so it is released here.
		graphics.dispose();
		return (int) rect.getWidth();
	}
}
