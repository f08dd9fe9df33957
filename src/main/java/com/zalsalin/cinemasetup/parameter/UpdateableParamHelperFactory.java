/*
 * Keeps one UpdateableParamHelper per parameter id string and passes each replacement parameter
 * set to every cached helper. Helpers are built only on the first request for an id; later
 * requests share that instance.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;

import java.util.HashMap;

public final class UpdateableParamHelperFactory implements ParameterSetListener
{
	private HashMap<String, UpdateableParamHelper> mHelperMap = 
		new HashMap<String, UpdateableParamHelper>();
	private static UpdateableParamHelperFactory mInstance;
	
	public static UpdateableParamHelperFactory getInstance()
	{
		if( mInstance == null)
		{
			mInstance = new UpdateableParamHelperFactory();
		}
		return mInstance;
	}
	
	public UpdateableParamHelper createHelper(
			ParameterSet pParameterSet, String pParameterId)
	{
		UpdateableParamHelper helper;
		// A repeat id returns the cached helper and ignores pParameterSet; this class never
		// removes entries.
		if( mHelperMap.containsKey(pParameterId))
		{
			helper = mHelperMap.get(pParameterId);
		}
		else
		{
			helper = new UpdateableParamHelper(pParameterSet, pParameterId);
			mHelperMap.put(pParameterId, helper);
		}
		return helper;
	}
	
	public UpdateableParamHelper getHelper( String pParamIdString)
	{
		// Returns null for an id never passed to createHelper.
		return mHelperMap.get(pParamIdString);
	}

	public void newParameterSet(ParameterSet pParameterSet)
	{
		for( UpdateableParamHelper helper : mHelperMap.values())
		{
			// Each helper detaches from its old parameter and looks its id up in the new set.
			helper.newParameterSet(pParameterSet);
		}
	}
}
