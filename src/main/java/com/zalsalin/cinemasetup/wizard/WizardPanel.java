package com.zalsalin.cinemasetup.wizard;

import java.awt.Component;

/** The WizardPanel is a representation of a screen in the wizard. It can be made up
 * of any number of controls. The WizardPanel has a unique identifier which
 * is used to navigate between panels that are registered to the wizard.
 */
public abstract class WizardPanel
{
	/** The Id of this panel.*/
	private Object panelId;

	/** The id of the step to show when the user hits the next button. This
	 * mapping is done by hand or by the constructor of the wizard.*/
	private Object nextStepId;
	
	/** The id of the step the user wants to return to when they 
	 * are hit the back button */
	private Object prevStepId;

	/** The wizard which is being managed as a result of the user interacting with 
	 * this widget. */
	private Wizard wizard;

	/** Constructs a Wizard Panel with a specific id.
	 * @param id The panel identifier which should be user transparant, but
	 * compared across like objects.
	 */
	public WizardPanel(Object id)
	{
		// Used as the card name in Wizard, so it must be a String there. It is also a HashMap key
		// in the model, so equal ids name the same panel.
		panelId = id;
	}
	
	/** Gets the side panel that is used for this wizard panel. Can be null. */
	public abstract Component getSidePane();
	/** Gets the panel that is used for this wizard panel. Cannot be null. */
	public abstract Component getStepPane();
	/** Gets the heading panel that is used for this wizard panel. Can be null. */
	public abstract Component getHeadingPane();
	
	/** Gets the Id which was given with the panel when it was constructed.
	 * @return the id of this Wizard panel.
	 */
	public Object getId()
	{
		return panelId;
	}
	
	/** Gets the wizard which owns this panel in the Model. This is set inside of
	 * the {@link Wizard#registerWizardPanel(WizardPanel)} method.
	 * @return the wizard
	 */
	public Wizard getWizard()
	{
		return wizard;
	}
	
	/** Sets the wizard which owns this panel. This is called inside of
	 * the {@link Wizard#registerWizardPanel(WizardPanel)} method.
	 * @param wizard
	 */
	public void setWizard(Wizard wizard)
	{
		// Called after the panel's panes are added and the panel is registered, and before
		// addedToWizard in the factory methods.
		this.wizard = wizard;
	}
	
	/** Sets the Id of the wizard panel. 
	 * @param id the id of the panel.
	 */
	public void setId(Object id)
	{
		// Wizard cards and model entries stay keyed by the id given at registration. Change it
		// only before registering.
		this.panelId = id;
	}
	
	/**
	 * @return the nextStepId
	 */
	public Object getNextStepId()
	{
		// Null until set. Pressing Next with a null id shows a message and leaves the panel in
		// place.
		return nextStepId;
	}

	/**
	 * @param stepId The id of the step this panel should be tied to.
	 */
	public void setNextStepId(Object stepId)
	{
		this.nextStepId = stepId;
	}

	/**
	 * @return the Back Step id
	 */
	public Object getBackStepId()
	{
		return prevStepId;
	}

	/**
	 * @param stepId The id of the step the back button takes you to.
	 */
	public void setBackStepId(Object stepId)
	{
		// Null until set. In a linear wizard the first panel keeps null, so Back shows a message
		// there.
		this.prevStepId = stepId;
	}

	/** Validates the contents of the panel before the wizard moves to
	 * another panel.
	 * @param direction Direction of navigation
	 * @return An error message if the contents are not correct, null otherwise.
	 */
	public abstract String validateContents(String direction);
	/** The panel is about to be displayed by the wizard controller, so
	 * we are onto the next panel. Manipulate any objects that were used as a result.
	 */
	public abstract void aboutToDisplayPanel();
	
	/** The panel is in the process of hiding as a result of the wizard 
	 * controller switching panels. Manipulate any objects that were used as a result.
	 * Throwing an exception stops the switch to the next panel.
	 * @param direction Direction of navigation.
	 */
	public abstract void aboutToHidePanel(String direction) throws Exception;

  /**
 * The wizard panel has been added to the wizard.
 * Ensure any listeners are set up here.
 */
public abstract void addedToWizard();

  /** Sets data for display in this panel. 
   * @param data the data to display.
   */
  public abstract void setData(Object data);
  /** Return data displayed by this panel. 
   * @return the panel data.
   */
  public abstract Object getData();
}
