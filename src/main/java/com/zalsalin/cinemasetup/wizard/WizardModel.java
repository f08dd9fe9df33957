package com.zalsalin.cinemasetup.wizard;

import java.util.HashMap;

/** The main model used to maintain binding to and from the wizard dialog
 * and the main application GUI.
 */
public class WizardModel
{
	/** The step the wizard is currently on. */
	private WizardPanel currentPanel;
	/** A number of panels registered with the Wizard, stored in a HashMap
	 * based on their ID's that they gave the wizard. */
	private HashMap<Object, WizardPanel> panels = new HashMap<Object, WizardPanel>();
	/** Data for each of the panels stored as an object. */
	private HashMap<Object, Object> data = new HashMap<Object, Object>();
	
	/** Gets the current step the wizard is on. 
	 * @return The current WizardPanel registered.
	 */
	public final WizardPanel getCurrentPanel()
	{
		return currentPanel;
	}

	/** Sets the current step the wizard is on. 
	 * @param panelId The object which represents this 
	 *        panel in the HashMap
	 */
	public final void setCurrentPanel(Object panelId)
	{
		// An id that was never registered sets the current panel to null without an error.
		currentPanel = panels.get(panelId);
	}

	/** Register a panel to the wizard model so we can elicit data.
	 * @param panelId An id the user provided which can be used to
	 *        select the wizard panel by calling {@link #setCurrentPanel(Object)}.
	 * @param wizardPanel The panel we want to register.
	 */
	public final void register(Object panelId, WizardPanel wizardPanel)
	{
		// Registering again under the same id replaces the earlier panel.
		panels.put(panelId, wizardPanel);
	}

	/** Sets a (Java) Object for the given id, which can be cast into something
	 * we might know the panel to use.
	 * @param panelId An id that was given the model on construction of the
	 *        panels (aka linear) or (maybe) panel id's returned by user interaction
	 *        for branching dialogs.
	 * @param obj The object we wish to set the value to.
	 */
	public final void setPanelData(Object panelId, Object obj)
	{
		// Replaces any data stored earlier for the id. A null value is stored as given.
		data.put(panelId, obj);
	}

	/** Get a Java Object object for the panel.
	 * @param panelId An id that was given the model on construction of the
	 * panels, as returned by {@link WizardPanel#getId()}.
	 * @return The data stored for the panel, or null if none.
	 */
	public final Object getPanelData(Object panelId)
	{
		// Null also when null was stored for the id.
		return data.get(panelId);
	}

	/** Clears the data stored for all panels. */
	public void resetPanelData()
	{
		// Panels stay registered. Each panel receives null from setData on its next visit.
		data.clear();
	}
}
