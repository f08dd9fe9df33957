/*
 * A bold text label in a one-cell GridBagLayout, used as a section heading. Each constructor first
 * derives the bold font, size 14 unless given, from a fresh JLabel's default font, then calls
 * initGUI, which creates the label. When opaque, the panel and label share the fixed heading
 * color, and setBackgroundColor changes both together.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.GridBagUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ---------------------------------------------------------------------------
 * Text heading implemented using JPanel. 
 */
public class HeadingPanel extends JPanel{
	private final Font font;
	private static final Color HEADING_COLOR = new Color( 10855589 );
	private JLabel heading;
	
	// default
	public HeadingPanel( String heading ){
		// The font field must be set before initGUI, which applies it to the label.
		font = new JLabel().getFont().deriveFont( Font.BOLD, 14.0f );
		initGUI( heading, true, GridBagConstraints.NORTHWEST );
	}
	
	// specific size
	public HeadingPanel( String heading, float size ){
		font = new JLabel().getFont().deriveFont( Font.BOLD, size );
		initGUI( heading, true, GridBagConstraints.NORTHWEST );
	}
	
	public HeadingPanel( String heading, float size, boolean isOpaque,
			             int horizAlignment ){
		font = new JLabel().getFont().deriveFont( Font.BOLD, size );
		initGUI( heading, isOpaque, horizAlignment);
	}
	
	public HeadingPanel( String heading, float size, boolean isOpaque ){
		font = new JLabel().getFont().deriveFont( Font.BOLD, size );
		initGUI( heading, isOpaque, GridBagConstraints.NORTHWEST );
	}
	
	private void initGUI( String text, boolean isOpaque,
			              int horizAlignment ){
		setLayout( new GridBagLayout() );
		heading = new JLabel( text );
		heading.setFont( font );
		setOpaque( isOpaque );
		// The label takes the same opacity as the panel, so its background paints only when the
		// panel's does.
		heading.setOpaque( isOpaque );
		
		if (isOpaque) {
			setBackgroundColor( HEADING_COLOR );
		}
		
		GridBagUtilities.constrain( heading, this, 0, 0, 1, 1, 
				                    GridBagConstraints.HORIZONTAL, horizAlignment , 
				                    1.0, 1.0);
	}
	
	/**
	 * Relies on initGUI having created the label, which every constructor does.
	 */
	public void setBackgroundColor( Color color ){
		setBackground( color );
		heading.setBackground( color );
	}
	
	public void setHeading( String text ){
		heading.setText( text );
	}
}
