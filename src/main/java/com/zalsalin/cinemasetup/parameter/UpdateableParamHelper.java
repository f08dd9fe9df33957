package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.ParameterException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**     This is a class which provides a live view of a parameter. It
 * can be called to get the current value to a parameter, and it will
 * notify the client when the parameter changes in the parameter set. 
 */
public final class UpdateableParamHelper implements PropertyChangeListener, ParameterSetListener
{
	/**
	 * Shared queue that applies value changes asynchronously. Completions come back through
	 * UpdateListener.
	 */
	private final ParameterModifyQueue paramQueue;
	private Parameter mParam;
	private final String mParamIdString;
	/**
	 * Written from propertyChange and from request completion callbacks, and read by
	 * getCurrentValue, hence volatile.
	 */
	private volatile Value mCurrentValue;
	/**
	 * The latest value passed to setValue. Only the completion of the request for this exact
	 * object may commit it.
	 */
	private volatile Value mPendingValue;
	/**
	 * Stays false unless the parameter was found and its value read without a ParameterException.
	 */
	private boolean mIsValid = false;

	/** This is the list of all listeners who care about updates to the parameter. */
	private final Vector< PropertyChangeListener> mListeners = 
		new Vector< PropertyChangeListener>();

	/** The logger */
	private static final Log log = LogFactory.getLog(UpdateableParamHelper.class);

	/**
	 * This method is used to construct a live parameter object
	 * @param parameterSet
	 *              The parameter set to look the parameter up in
	 * @param paramIdString
	 *              The string specifying the parameter ID. If the
	 *              parameter doesn't exist, the object will be invalid
	 *              and exceptions may be thrown by other methods.
	 */
	UpdateableParamHelper(ParameterSet parameterSet, String paramIdString)
	{
		paramQueue = ParameterModifyQueue.getInstance();

		mParamIdString = paramIdString;

		try
		{
			Id paramId = new Id(mParamIdString);
			
			if (!parameterSet.contains(paramId))
			{
				log.error("Parameter " + mParamIdString +
				" does not exist");
				mIsValid = false;
			}
			else
			{
				mParam = parameterSet.getSingleParameter(paramId);
				// Subscribes this helper and reads the starting value from the same call. Later
				// changes arrive through propertyChange.
				mCurrentValue = mParam.addPropertyChangeListenerAndGet(this).getInfoValue().getValue();
				mIsValid = true;
			}
		}
		catch (ParameterException pe)
		{
			log.error("Unable to get parameter value: ", pe);
			mIsValid = false;
		}
	}
	
	void dispose()
	{
		// Only unsubscribes. mParam keeps its reference, so setValue can still send requests for
		// it.
		if(mParam != null) mParam.removePropertyChangeListener(this);
	}
	
	public boolean isValid()
	{
		return mIsValid;
	}

	/**     Add a listener to this helper. The listener will be given
	 * an event when the parameter has a new value with the new value
	 * as the newValue inside the {@link PropertyChangeEvent}
	 * @param l
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		synchronized(mListeners)
		{
			mListeners.add(l);
		}
	}

	/**     Remove a listener from this helper. Once the listener is
	 * removed, it will no longer get events.
	 * @param l
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		synchronized(mListeners)
		{
			mListeners.remove(l);
		}
	}

	/**     This method is used to fire the property changed
	 * events. It makes life a lot easier by only firing for things
	 * which actually changed.
	 * @param oldValue
	 * @param newValue
	 */
	private void firePropertyChange(Value oldValue, Value newValue)
	{
		synchronized(mListeners)
		{
			// oldValue must not be null, or equals throws. Equal values fire nothing.
			if (!oldValue.equals(newValue))
			{
				for (PropertyChangeListener l : mListeners)
				{
					if (mParam != null)
					{
						// The event source is the parameter and the property name is its id
						// string, not the id string this helper was built with.
						l.propertyChange(new PropertyChangeEvent(mParam,                        
								mParam.getId().toString(), oldValue, newValue));
					}
				}
			}
		}
	}

	/**
	 * @return the current value. This can be called regardless of 
	 *         whether the parameter is valid or not. It may
	 *         return null if the parameter is invalid.
	 */
	public Value getCurrentValue()
	{
		return mCurrentValue;
	}

	public void setValue(Value value)
	{
		// Nothing is requested when no parameter is bound or the value equals the current one.
		// mCurrentValue is set whenever mParam is.
		if ((mParam != null) &&
				!mCurrentValue.equals(value))
		{
			mPendingValue = value;

			// Returns before the change is applied. mCurrentValue and listeners are updated only
			// when the request completes.
			paramQueue.setValueAsync(mParam, value, new UpdateListener(value));
		}
	}

	/**
	 * This method is called when the property changes from the parameter set.
	 * @param evt
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Fire before storing, so listeners receive the previous value as oldValue.
		firePropertyChange(mCurrentValue, (Value)evt.getNewValue());
		mCurrentValue = (Value)evt.getNewValue();
	}
	

	/**
	 * Remembers the value of one request, so its completion can tell whether a newer setValue call
	 * has superseded it.
	 */
	private class UpdateListener implements
	ParameterModifyQueue.ModifyRequestListener
	{
		private final Value mValue;

		UpdateListener(Value value)
		{
			mValue = value;
		}

		/**
		 * Identity (==), not equals. A later request with an equal but separate Value object still
		 * supersedes this one. A failed request changes nothing and fires nothing.
		 */
		public void requestComplete(Id paramId, ParameterException error)
		{
			// Only the request of the latest value commits it
			if (error == null && mValue == mPendingValue)
			{
				// Fire off a notification event now
				firePropertyChange(mCurrentValue, mPendingValue);

				mCurrentValue = mPendingValue;
			}
		}
	}

	public void newParameterSet(ParameterSet pParameterSet)
	{
		refresh(pParameterSet);
	}
	
	private void refresh(ParameterSet pParameterSet)
	{
		try
		{
			// Unsubscribe and unbind first, so a missing parameter or an exception leaves the
			// helper unbound and invalid. mCurrentValue keeps its last value.
			dispose();
			mParam = null;
			Id paramId = new Id(mParamIdString);
			
			if (!pParameterSet.contains(paramId))
			{
				log.error("Parameter " + mParamIdString +
				" does not exist");
				mIsValid = false;
			}
			else
			{
				mParam = pParameterSet.getSingleParameter(paramId);
				mCurrentValue = mParam.addPropertyChangeListenerAndGet(this).getInfoValue().getValue();
				mIsValid = true;
			}
		}
		catch (ParameterException pe)
		{
			log.error("Unable to get parameter value: ", pe);
			mIsValid = false;
		}
	}

}
