/*
 * A titled section whose content panel is shown or hidden by clicking an arrow icon, with the open
 * or closed state remembered per title through PreferencesHelper. The constructor stacks a title
 * strip above the content in a GridBagLayout, hides the content through an ExpandablePanel and
 * attaches a TreeButtonAdapter to the icon label. A click on the icon, expand() and collapse()
 * each set the shared toExpand flag, swap the icon and save the flag at once. The three factories
 * differ only in where separators are drawn around the title strip.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.PreferencesHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * ---------------------------------------------------------------------------
 * Contains a panel which can be collapsed and expanded. 
 * 
 **/
public class ClosablePanel extends JPanel{
	private final JPanel panel;
	private final JPanel titlePanel;
	private String panelTitle;
    /**
     * Index 0 is the closed icon and index 1 the open icon; updateIcon picks between them with its
     * boolean.
     */
    private final Icon[] treeButton = new Icon[] {
	    new ImageIcon( ClosablePanel.class.getResource("images/closed.png")),
	    new ImageIcon( ClosablePanel.class.getResource("images/open.png"))
        };
	private final JLabel buttonLabel = new JLabel();
	private final JLabel header = new JLabel();
	private ExpandablePanel panelHelper;
	private TreeButtonAdapter buttonAdapter; 
	private PreferencesHelper php = new PreferencesHelper(ClosablePanel.class);
	/**
	 * Mirrors whether the content is visible, and is the value stored under the per-title
	 * preference key.
	 */
	private boolean toExpand;
	
	/**
	 * Make the TOP closable panel 
	 * @param title
	 * @param panelToShow
	 * @return
	 */
	public static ClosablePanel makeTopPanel( String title, JPanel panelToShow){
		// Top panel: no separator above the title, and none below.
		return new ClosablePanel(title, panelToShow, true, false );
	}
	
	/**
	 * Make the BOTTOM closable panel 
	 * @param title
	 * @param panelToShow
	 * @return
	 */
	public static ClosablePanel makeBottomPanel( String title, JPanel panelToShow){
		// Bottom panel: separators both above and below the title, closing off the last section.
		return new ClosablePanel(title, panelToShow, false, true );
	}
	
	/**
	 * Make a closable panel with a line above the title header 
	 * @param title
	 * @param panelToShow
	 * @return
	 */
	public static ClosablePanel makeMiddlePanel( String title, JPanel panelToShow){
		return new ClosablePanel(title, panelToShow, false, false );
	}
	
	private ClosablePanel( String title, JPanel panelToShow, boolean isTop,
			               boolean isBottom ){
		panel = panelToShow;
		
		// The title strip must exist before makeRootPanel, which adds it to this panel's layout.
		titlePanel = makeTitlePanel( title, isTop, isBottom );
		
		makeRootPanel();
		
		// The content starts hidden; it is only shown further down if the stored preference asks
		// for it.
		panelHelper = new ExpandablePanel( panelToShow, false );
		buttonAdapter = new TreeButtonAdapter( panelHelper);
		// Only the icon label listens for clicks, so clicking the title text does not toggle the
		// panel.
		buttonLabel.addMouseListener( buttonAdapter );
		
		// Must be set before loadPreferences, which builds its preference key from the title.
		panelTitle = title;
		
		// see if we need to expand it
		loadPreferences();			
		
		if (toExpand){
			// expand() also saves the flag, so a restored expanded state is written back
			// unchanged.
			expand();
		}
	}
	
	/**
	 * Load any prference this panel may have
	 */
	public void loadPreferences(){
		// Spaces become underscores in the key, so a title "Audio Settings" reads the flag
		// "Audio_Settings_expand".
		toExpand = php.loadFlag( panelTitle.replace(' ', '_') + "_expand");
	}
	
	/**
	 * Save any preference this panel may have
	 */
	public void savePreferences(){
		php.saveFlag( panelTitle.replace(' ', '_') + "_expand", toExpand );
	}
	
	
	private void makeRootPanel(){
		setLayout( new GridBagLayout() );
		// Title in row 0 and content in row 1 of column 0, both filling the width and anchored to
		// the top.
		GridBagUtilities.constrain( titlePanel, this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 
				                    GridBagConstraints.NORTH, 1.0, 1.0 );
		
		GridBagUtilities.constrain( panel, this, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, 
                                    GridBagConstraints.NORTH, 1.0, 1.0);		
	}
	
	private JPanel makeTitlePanel( String title, boolean isTop, boolean isBottom ) {
		JPanel p = new JPanel();
		p.setLayout( new GridBagLayout() );
		p.setBorder( BorderFactory.createEmptyBorder(6, 12, 6, 12) );
		
		// Two trailing spaces are added to the title text.
		header.setText( title + "  ");
		header.setFont( header.getFont().deriveFont(Font.BOLD, 12.0f) );
		
		buttonLabel.setIcon( treeButton[0] );
		GridBagUtilities.constrain( buttonLabel, p, 0, 0, 1, 1, GridBagConstraints.NONE, 
		                            GridBagConstraints.NORTHWEST, 1.0, 1.0, new Insets( 2, 0, 0 ,0 ) );
		GridBagUtilities.constrain( header, p, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 
                                     GridBagConstraints.NORTHWEST, 1.0, 1.0, new Insets( 0, 10,0 ,0) );
		
        JPanel wp = GridBagUtilities.wrapHorizontally( new Component[] { p }, 
                GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
                new Insets( 0, 0, 0, 0));
		
        JPanel wrap = new JPanel();
        wrap.setLayout( new BorderLayout() );
        // Every panel except the top one gets a separator line above its title.
        if (!isTop )
            wrap.add( new JSeparator(), BorderLayout.NORTH );
            
        wrap.add( wp,  BorderLayout.CENTER );
        
        if (isBottom)
            wrap.add( new JSeparator(), BorderLayout.SOUTH );
        
		return wrap;
	}
	
	public JPanel getTitlePanel(){
		return titlePanel;
	}
	
	public JPanel getClosablePanel(){
		return panel;
	}
	
	/**
	 * Shows the content, switches to the open icon and saves the new state; collapse() does the
	 * same in reverse.
	 */
	public void expand(){
		panelHelper.showPanel(true);
		buttonAdapter.updateIcon( true );
		toExpand = true;
		savePreferences();
	}
	
	public void collapse(){
		panelHelper.showPanel(false);
		buttonAdapter.updateIcon( false );
		toExpand = false;
		savePreferences();
	}
	
	private class ExpandablePanel {
		private boolean showPanel;
		private final JPanel panel;
		
		public ExpandablePanel( JPanel panelToShow, boolean initialState ){
			panel = panelToShow;
			showPanel = initialState;
			panelToShow.setVisible( initialState );
		}
		
		/**
		 * Flips the stored state, applies it to the content's visibility and returns the new state
		 * for the caller to record.
		 */
		public boolean togglePanel(){
			showPanel = !showPanel;
			panel.setVisible( showPanel );
			return showPanel;
		}
		
		public boolean showPanel( boolean show ){
			showPanel = show;
			panel.setVisible( showPanel );
			return showPanel;
		}
	}
	
	private class TreeButtonAdapter extends MouseAdapter{
        private final ExpandablePanel expandable;
               
        public TreeButtonAdapter( ExpandablePanel expandable ){
        	this.expandable = expandable;
        }
        
        public void mouseClicked( MouseEvent e ){
        	super.mouseClicked(e);

        	// The toggle result becomes the outer panel's flag, so the icon and the saved
        	// preference follow the visible state.
        	toExpand = expandable.togglePanel();
        	updateIcon( toExpand );
        	savePreferences();
        }
        
        public void updateIcon( boolean show ){
        	if (show){
				buttonLabel.setIcon( treeButton[1]);
			}
			else {
				buttonLabel.setIcon( treeButton[0]);
			}       	
        }
	}
}
