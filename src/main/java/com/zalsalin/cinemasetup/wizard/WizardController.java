package com.zalsalin.cinemasetup.wizard;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** The WizardController hooks the UI views onto the prompts and checks the data
 * based on what buttons were pressed.
 */
public class WizardController implements ActionListener
{
	/** The embedded wizard*/
	private final Wizard wizard;
	
	/** Constructs a WizardController for the given Wizard. 
	 * @param w A wizard object
	 */
	public WizardController(Wizard w)
	{
		wizard = w;
	}
	
	/** Reacts to an action event from one of the wizard's buttons.
	 * @param evt An event which is interpreted and upon which we take action.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Commands are the button label strings set in Wizard. Any other command is ignored.
		if (evt.getActionCommand().equals(Wizard.CANCEL))
		{
			cancelButtonPressed();
		}
		else if (evt.getActionCommand().equals(Wizard.BACK))
		{
			backButtonPressed();
		}
		else if (evt.getActionCommand().equals(Wizard.NEXT))
		{
			nextButtonPressed();
		}
		else if (evt.getActionCommand().equals(Wizard.FINISH))
		{
			finishButtonPressed();
		}
	}

	/** The finish button was pressed, so the wizard is closed with the
	 * finish return code. */
	private void finishButtonPressed()
	{
		wizard.close(Wizard.FINISH_RETURN_CODE);
	}

	/** The next button was pressed, so we move to the next step of the
	 * current panel.
	 */
	private void nextButtonPressed()
	{
		// On the last panel of a linear wizard the next id is null, which shows a message instead
		// of moving.
		displayPanel(wizard.getCurrentPanel().getNextStepId(), Wizard.NEXT);
	}
	
	/** The back button was pressed, so we move to the previous step of the
	 * current panel. */
	private void backButtonPressed()
	{
		displayPanel(wizard.getCurrentPanel().getBackStepId(), Wizard.BACK);
	}
	
	/** Displays the specified panel. Tries to show the panel with the
	 * given panel id but if the panel has not been registered with the
	 * wizard, it will silently continue.
	 * @param panelId We should be displaying this panel if it is registered
	 * @param direction The direction of navigation.
	 */
	public void displayPanel(Object panelId, String direction)
	{
		// Defaults to the "no next step" message. Only the BACK direction selects the back
		// message.
		String errorMessage = CinemaBundle.getInstance().getString(
		              "WizardController_noNextStepFoundMsg");
		if(direction.equals(Wizard.BACK))
		errorMessage = CinemaBundle.getInstance().getString(
                "WizardController_noBackStepFoundMsg");
		
		switchPanels(panelId, wizard.getCurrentPanel(), errorMessage, direction);
	}
	
	/** Switches the panels, messaging any errors to the user. If an exception is
	 * found when taking any of the steps, we assume that the responsibility resides 
	 * with the developer of the step.
	 * @param nextPanelId The Id for the next panel to display. If this is null,
	 *        the next panel has yet to be registered with the wizard.
	 * @param currentWizardPanel The current panel being displayed.
	 * @param noStepMessage The string to be displayed with the dialog in the event
	 *        we do not have the ID for the next WizardPanel.
	 * @param direction The direction of navigation.
	 */
	private void switchPanels(Object nextPanelId, WizardPanel currentWizardPanel, String noStepMessage, String direction)
	{
		// With no target id, nothing is validated, saved or hidden.
		if (nextPanelId == null)
		{
			JOptionPane.showMessageDialog(CinemaFrame.getInstance(),
			                              noStepMessage);
		}
		else
		{
			// Validation runs for Back too. The panel decides by direction what to require.
			String errorMsg = currentWizardPanel.validateContents(direction);
			if (errorMsg != null)
			{
				JOptionPane.showMessageDialog(CinemaFrame.getInstance(),
				                  errorMsg,
				                  CinemaBundle.getInstance().getString("Cinema_errorText"),
				                  JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// The panel's data is saved before aboutToHidePanel, so it is kept even if hiding
				// throws.
				wizard.getModel().setPanelData(currentWizardPanel.getId(),
				                     currentWizardPanel.getData());
				// Any exception from hiding, switching or preparing the next panel leaves the old
				// panel current and shown, with no message to the user. An unregistered id makes
				// the current panel null, so the next line throws and lands here as well.
				try
				{
					// opportunity to clean up taken care of.
					currentWizardPanel.aboutToHidePanel(direction);
					wizard.getModel().setCurrentPanel(nextPanelId);
					// The target gets its saved data, or null on its first visit.
					wizard.getModel().getCurrentPanel().setData(
							wizard.getModel().getPanelData(nextPanelId));
					wizard.getModel().getCurrentPanel().aboutToDisplayPanel();
					// Must follow the model update, since the wizard reads the panes of the
					// model's current panel.
					wizard.displayPanel(nextPanelId);
				}
				catch (Exception e)
				{
					// This one is the responsibility of the step devloper.
					wizard.getModel().setCurrentPanel(currentWizardPanel.getId());
				}
			}
		}
	}
	
	/** The cancel button has been pressed. ensure wants to close. */
	private void cancelButtonPressed()
	{
		// Only Yes closes. No, or dismissing the confirmation, keeps the wizard open.
		if (JOptionPane.showConfirmDialog(CinemaFrame.getInstance(),
		    CinemaBundle.getInstance().getString("WizardController_areYouSureMsg"),
		    CinemaBundle.getInstance().getString("WizardController_exitWizardMsg"),
		    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			wizard.close(Wizard.CANCEL_RETURN_CODE);
		}
	}
}
