package com.zalsalin.cinemasetup.wizard;

import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A wizard dialog which steps a user through a series of pages. The wizard
 * has a Back, Next and Finish button which provides visual feedback to the 
 * user.
 */
public class Wizard extends WindowAdapter implements ComponentListener
{
    /** The code to send the application when the finish button is hit. */
    public static final int FINISH_RETURN_CODE = 0;
    /** The code to send the application when the wizard is canceled. */
    public static final int CANCEL_RETURN_CODE = 1;
    /** The code to send the application if an error occurs while running the wizard. */
    public static final int ERROR_RETURN_CODE = 2;
	/** The back button text. */
	public static final String BACK = 
			CinemaBundle.getInstance().getString("Wizard_backButton");
	/** The next button text. */
	public static final String NEXT = 
			CinemaBundle.getInstance().getString("Wizard_nextButton");
	/** The cancel button text. */
	public static final String CANCEL = 
			CinemaBundle.getInstance().getString("Cinema_cancelText");
	/** The finish button text. */
	public static final String FINISH = 
			CinemaBundle.getInstance().getString("Wizard_finishButton");
	/** The wizard dialog being displayed. */
	private JDialog wizard;
	/** The side panel of the wizard. */
	private JPanel sidePanel;
	/** The main panel where wizard step is displayed. */
	private JPanel stepPanel;
	/** The heading panel where the wizard step title is displayed. */
	private JPanel headingPanel;
	/** Layout manager used so that we can change the container step panel 
	 * based on what id we switch to.*/
	private CardLayout stepLayout;
	/** Layout manager used so that we can change the container side panel
	 * based on what id we switch to. */
	private CardLayout sideLayout;
	/** Layout manager used so that we can change the container Heading Panel
	 * based on what id we switch to. */
	private CardLayout headingLayout;
	/** The wizard controller which attaches the UI to the model. */
	private WizardController controller;
	/** Button which brings the user to the next panel. */
	private JButton nextButton;
	/** Button which brings the user to the previous panel. */
	private JButton backButton;
	/** Button which brings the user to the finish. */
	private JButton finishButton;
	/** Return code of the wizard at the end of the run. */
	private int returnCode;
	/** The main model of the wizard. */
	private WizardModel model = new WizardModel();
	
	/** Constructs a wizard and sets the controller. */
	private Wizard(Frame owner)
	{
		wizard = new JDialog(owner);
		wizard.setName("wizardDlg");
		// Must exist before initComponents, which attaches it to every button.
		controller = new WizardController(this);
		initComponents();
	}
	
	/** Creates a linear wizard with a varying number of panels. Each panel's
	 * next and back step ids are linked to its neighbours in the given order.
	 * @param owner The frame which contains this dialog.
	 * @param title The title of the dialog.
	 * @param panels One or more panels to register with the Wizard model.
	 * @return The Wizard which was built.
	 */
	public static Wizard createLinearWizard(Frame owner, String title,
	                                        WizardPanel... panels)
	{
		Wizard w = new Wizard(owner);
		w.setTitle(title);
		WizardPanel prevPanel = null;
		for (WizardPanel panel : panels)
		{
			// Registered first, so getWizard already returns this wizard when addedToWizard runs.
			w.registerWizardPanel(panel);
			panel.addedToWizard();
			// For panels A, B, C: A next is B, B back is A, B next is C, C back is B. A's back and
			// C's next keep whatever they held before.
			if (prevPanel != null)
			{
				// Can only map the id's now!
				prevPanel.setNextStepId(panel.getId());
				panel.setBackStepId(prevPanel.getId());
			}
			prevPanel = panel;
		}
		// At least one panel is required. An empty argument list throws
		// ArrayIndexOutOfBoundsException.
		w.getModel().setCurrentPanel(panels[0].getId());
		return w;
	}
	
	/** Creates a branching wizard with a number of panels. The panels set
	 * their own next and back step ids.
	 * @param owner The frame which contains this dialog.
	 * @param title The title of the dialog.
	 * @param panels One or more panels to register with the Wizard model.
	 * @return The Wizard which was built.
	 */	
	public static Wizard createBranchingWizard(Frame owner, String title,
	                                           WizardPanel... panels)
	{
		Wizard w = new Wizard(owner);
		w.setTitle(title);
		for (WizardPanel panel : panels)
		{
			w.registerWizardPanel(panel);
			// Step links are left as each panel has set them. Nothing here links the panels.
			panel.addedToWizard();
		}
		// The first argument is the starting panel. An empty argument list throws
		// ArrayIndexOutOfBoundsException.
		w.getModel().setCurrentPanel(panels[0].getId());
		return w;
	}
	
	/** Initializes all of the components of the wizard dialog. */
	private void initComponents()
	{
		wizard.getContentPane().setLayout(new BorderLayout());
		// The window listener records a cancel on the title bar close. The component listener
		// enforces the minimum size.
		wizard.addWindowListener(this);
		wizard.addComponentListener(this);
		sidePanel = new JPanel();
		sidePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0,12,12,12),
				BorderFactory.createLoweredBevelBorder()));
		stepPanel = new JPanel();
		stepPanel.setBorder(BorderFactory.createEmptyBorder(0,12,12,12));

		sideLayout = new CardLayout();
		sidePanel.setLayout(sideLayout);
		stepLayout = new CardLayout();
		stepPanel.setLayout(stepLayout);
		headingPanel = new JPanel();
		headingLayout = new CardLayout();
		headingPanel.setLayout(headingLayout);
		headingPanel.setBorder(BorderFactory.createEmptyBorder(24,12,24,12));
	
		
		backButton = new JButton(BACK);
		nextButton = new JButton(NEXT);
		JButton cancelButton = new JButton(CANCEL);
		finishButton = new JButton(FINISH);
		
		// Commands equal the button labels, and the controller dispatches by comparing them with
		// these same strings. Two labels with identical text would be treated as the same button.
		backButton.setActionCommand(BACK);
		nextButton.setActionCommand(NEXT);
		cancelButton.setActionCommand(CANCEL);
		finishButton.setActionCommand(FINISH);
		
		backButton.addActionListener(controller);
		nextButton.addActionListener(controller);
		cancelButton.addActionListener(controller);
		finishButton.addActionListener(controller);
		
		cancelButton.setName("wizardDlg.cancel");
		nextButton.setName("wizardDlg.next");
		finishButton.setName("wizardDlg.finish");
		backButton.setName("wizardDlg.back");

		// Hidden until setFinishButtonEnabled(true). Next stays available until then.
		finishButton.setEnabled(false);
		finishButton.setVisible(false);
		
		// Needs the buttons created above, since the panel lays them out directly.
		JPanel buttonPanel = makeButtonPanel(cancelButton);
		
		// The center is dual bordered
		// the stepPanel has an empty border displaying its contents
		// so this wraps around the edge border.
		JPanel center = new JPanel();
		center.setBorder(BorderFactory.createEmptyBorder(0,0,12,12));
		center.setLayout(new BorderLayout());
		center.add(buttonPanel, BorderLayout.SOUTH);
		center.add(stepPanel, BorderLayout.CENTER);
		center.add(new JSeparator(), BorderLayout.NORTH);
		// Next two sections just lets us put the sidepanel in the left corner
		JPanel side = new JPanel();
		side.setLayout(new BorderLayout());
		side.add(sidePanel, BorderLayout.WEST);
		side.add(center, BorderLayout.CENTER);

		JPanel heading = new JPanel();
		heading.setLayout(new BorderLayout());
		heading.add(headingPanel, BorderLayout.NORTH);
		heading.add(side, BorderLayout.CENTER);
		
		wizard.getContentPane().add(heading, BorderLayout.CENTER);
	}

	/** Creates the button panel at the bottom of the wizard. It has the buttons
	 * and separator components.
	 * @param cancelButton - The cancel Button
	 * @return The panel that was created.
	 */
	private JPanel makeButtonPanel(JButton cancelButton)
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		Box leftButtonBox = Box.createHorizontalBox();
		Box rightButtonBox = Box.createHorizontalBox();

		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(new JSeparator(), BorderLayout.NORTH);

		leftButtonBox.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 12));
		leftButtonBox.add(backButton);
		leftButtonBox.add(Box.createHorizontalStrut(12));
		leftButtonBox.add(nextButton);
		leftButtonBox.add(Box.createHorizontalStrut(13));
		leftButtonBox.add(finishButton);
		leftButtonBox.add(Box.createHorizontalGlue());
		backButton.setMnemonic(KeyEvent.VK_B);
		nextButton.setMnemonic(KeyEvent.VK_N);
		finishButton.setMnemonic(KeyEvent.VK_F);
		
		rightButtonBox.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		rightButtonBox.add(Box.createHorizontalGlue());
		rightButtonBox.add(cancelButton);
		
		buttonPanel.add(leftButtonBox, BorderLayout.WEST);
		buttonPanel.add(rightButtonBox, BorderLayout.EAST);
		return buttonPanel;
	}

	/** Registers a panel with the Wizard model so that its items can be accessed.
	 * Also calls the WizardPanel's setWizard with this wizard.
	 * @param wizardPanel - A wizard panel to register.
	 */
	public void registerWizardPanel(WizardPanel wizardPanel)
	{
		// The id is the CardLayout card name, which must be a String or CardLayout throws
		// IllegalArgumentException. displayPanel later shows cards by toString, which matches for
		// String ids.
		stepPanel.add(wizardPanel.getStepPane(), wizardPanel.getId());
		// Side and heading panes are optional. A panel without one leaves that area showing the
		// previous panel's card.
		if (wizardPanel.getSidePane() != null)
			sidePanel.add(wizardPanel.getSidePane(), wizardPanel.getId());
		if (wizardPanel.getHeadingPane() != null)
			headingPanel.add(wizardPanel.getHeadingPane(), wizardPanel.getId());
		// Registering a second panel with the same id replaces the first in the model.
		model.register(wizardPanel.getId(), wizardPanel);
		wizardPanel.setWizard(this);
	}
	
	/** Enables or disables the back button.
	 * @param b true to enable the back button
	 */
	public void setBackButtonEnabled(boolean b)
	{
		backButton.setEnabled(b);
	}

	/** Enables or disables the next button.
	 * @param b true to enable the next button
	 */
	public void setNextButtonEnabled(boolean b)
	{
		nextButton.setEnabled(b);
	}

	/** Enables or disables the finish button.
	 * @param b true to enable the finish button
	 */
	public void setFinishButtonEnabled(boolean b)
	{
		// Finish and Next are mutually exclusive. Turning Finish off re-enables Next.
		finishButton.setVisible(b);
		finishButton.setEnabled(b);
		nextButton.setEnabled(!b);
	}
	
	/** Displays the panel with the given id.
	 * @param panelId - The ID of the panel to display.
	 */
	protected void displayPanel(Object panelId)
	{
		// Panes are read from the model's current panel, not from panelId. The model must already
		// be switched to panelId.
		Component newSidePanel = model.getCurrentPanel().getSidePane();
		Component newStepPanel = model.getCurrentPanel().getStepPane();
		Component newHeadPanel = model.getCurrentPanel().getHeadingPane();
		if (newSidePanel != null)
			sideLayout.show(sidePanel, panelId.toString());
		if (newStepPanel != null)
			stepLayout.show(stepPanel, panelId.toString());
		if (newHeadPanel != null)
			headingLayout.show(headingPanel, panelId.toString());
	}
	
	/** Returns whether the wizard is visible.
	 * @return true if a wizard is visible.
	 */
	public boolean isVisible()
	{
		return wizard.isVisible();
	}

	/** Gets the current WizardPanel the wizard is managing.
	 * @return The current WizardPanel.
	 */
	public WizardPanel getCurrentPanel()
	{
		return model.getCurrentPanel();
	}
	
	/** Sets the current WizardPanel.
	 * @param panelId The id of the next Wizard panel.
	 */
	public void setCurrentPanel(Object panelId)
	{
		model.setCurrentPanel(panelId);
	}
	
	/** Displays the wizard dialog modally.
	 * @return Returns a return code from the dialog to identify how it stopped.
	 */
	public int showModalDialog()
	{
		// The first panel gets aboutToDisplayPanel here, because the controller only calls it when
		// switching panels.
		model.getCurrentPanel().aboutToDisplayPanel();
		displayPanel(model.getCurrentPanel().getId());
		// Modal, so setVisible below blocks until the dialog is closed.
		wizard.setModal(true);
		wizard.pack();
		wizard.setVisible(true);
		// Will return here when the window has been closed
		return returnCode;
	}

	/** Closes the wizard and sets the return code.
	 * @param returnCode The code to be returned from the showModalDialog call.
	 */
	public void close(int returnCode)
	{
		// Stored before dispose, so the blocked showModalDialog returns this code.
		this.returnCode = returnCode;
		wizard.dispose();
	}
	
	/** Sets the title of the dialog.
	 * @param title The title of the dialog to display.
	 */
	public void setTitle(String title)
	{
		wizard.setTitle(title);
	}
	
	/** Sets the cancel return code if the user presses the X button.
	 * @param e The event to be processed.
	 */
	public void windowClosing(WindowEvent e)
	{
		// Only records the code. The dialog's close operation hides it, which ends the modal wait.
		// returnCode starts at 0, which is FINISH_RETURN_CODE, until close or this method sets it.
		returnCode = CANCEL_RETURN_CODE;
	}

	/** Gets the wizard model.
	 * @return the wizard model
	 */
	public WizardModel getModel()
	{
		return model;
	}
	
	/** Gets the return code from the model dialog.
	 * @return The code to be returned from the showModalDialog call.
	 */
	public int getReturnCode()
	{
		return this.returnCode;
	}

	/** Sets the minimum size of the dialog so it cannot be contracted too much.
	 * @param size The minimum size the dialog can be made.
	 */
	public void setMinimumSize(Dimension size)
	{
		// The minimum is also enforced after each resize by componentResized.
		wizard.setMinimumSize(size);
	}

	/** Keeps the dialog from being resized below its minimum size.
	 * @param e The event to process.
	 */
	public void componentResized(ComponentEvent e)
	{
		// Grow the dialog back to its minimum size in either dimension
		Dimension minSize = wizard.getMinimumSize();
		// Each dimension is clamped separately. With a minimum of 400x300, a resize to 350x500
		// becomes 400x500.
		int width = wizard.getWidth();
		int height = wizard.getHeight();
		boolean resize = false;
		if (width < minSize.width)
		{
			resize = true;
			width = minSize.width;
		}
		if (height < minSize.height)
		{
			resize = true;
			height = minSize.height;
		}
		// Resizes only when a dimension was too small, which avoids a resize in reply to every
		// resize event.
		if (resize)
		{
			wizard.setSize(width, height);
		}
	}

	/** Not used.
	 * @param e The event to process.
	 */
	public void componentMoved(ComponentEvent e)
	{
		
	}

	/** Not used.
	 * @param e The event to process.
	 */
	public void componentShown(ComponentEvent e)
	{
		
	}

	/** Not used.
	 * @param e The event to process.
	 */
	public void componentHidden(ComponentEvent e)
	{
		
	}
}
