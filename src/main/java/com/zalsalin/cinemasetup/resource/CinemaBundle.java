package com.zalsalin.cinemasetup.resource;

/** The CinemaBundle is a ResourceBundle that holds all localizable text or
 * images that can be used throughout the Cinema environment */
public class CinemaBundle extends DResourceBundle
{
	/** The location and name of the resource bundle */
	private static String BUNDLE_NAME = "com.zalsalin.cinemasetup.resource.CinemaBundle";
	/** The location of the images stored in the resource bundle */
	private static String IMAGE_DIR = "images/";
	/** The singleton instance */
	private static CinemaBundle instance = null;

	/** Constructs a CinemaBundle by calling the base class constructor and
	 * giving it the bundle name and local image directory.
	 */
	private CinemaBundle()
	{
		// IMAGE_DIR is relative, so images resolve under this class's package, the resource
		// directory.
		super(BUNDLE_NAME,IMAGE_DIR);
	}

	/** Gets the singleton instance of the CinemaBundle. */
	public static synchronized CinemaBundle getInstance()
	{
		// Synchronized so concurrent first calls cannot create two instances.
		if (instance == null)
		{
			instance = new CinemaBundle();
		}
		return instance;
	}
}
