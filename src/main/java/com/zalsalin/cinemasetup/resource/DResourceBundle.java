package com.zalsalin.cinemasetup.resource;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/** The DResourceBundle is a class that holds such localizable resources as
 * text and images. Generic functionality of each resource bundles is contained
 * here. */
public class DResourceBundle
{
	/** Name of the BundleName to load. */
	private String bundleName = null;
	/** Name of the directory to load images from. */
	private String localImageDir = null;
	/** The bundle to load. */
	private ResourceBundle bundle = null;

	/** Constructs a DResourceBundle with the appropriate name and image dir.
	 * @param bundleName The name of the bundle.
	 * @param localImageDir The name of the local image directory.
	 */
	public DResourceBundle(String bundleName, String localImageDir)
	{
		this.bundleName = bundleName;
		this.localImageDir = localImageDir;
	}

	/** 
	 * Gets the bundle, loading it for the default locale on first use.
	 * @param curLocale - Not used.
	 * @return The bundle, loaded or cached.
	 */
	protected ResourceBundle getBundle(Locale curLocale)
	{
		// Loaded once for the default locale at first use. curLocale is ignored, and later changes
		// of the default locale do not reload.
		if (bundle == null)
		{
			bundle = ResourceBundle.getBundle(bundleName);
		}
		return bundle;
	}

	/**
	 * Convenience method to getBundle().
	 * @return Current bundle.
	 */
	public ResourceBundle getBundle()
	{
		return getBundle(null);
	}

	/**
	 * Gets an image specified at the key in the bundle location.
	 * @param tag Key of the image to load.
	 * @return The image fetched from the directory.
	 */
	public ImageIcon getImageIcon(String tag) throws FileNotFoundException
	{
		ImageIcon result;
		// Throws MissingResourceException when the key is absent from the bundle.
		String filename = getString(tag);
		String path = localImageDir + filename;
		// A relative path resolves against the package of the runtime class, so a subclass finds
		// images beside itself. For example, a key holding "next.png" gives "images/next.png".
		URL imgURL = this.getClass().getResource(path);
		if (imgURL != null)
		{
			result = new ImageIcon(imgURL);
		}
		else
		{
			// A missing image is reported as an exception rather than as an empty icon.
			throw new FileNotFoundException("Couldn't find file: " + path);
		}
		return result;
	}

	/**
	 * Gets a String specified at the key in the bundle.
	 * @param tag Key of the String to load.
	 * @return The String fetched from the bundle.
	 */
	public String getString(String tag)
	{
		return getBundle(Locale.getDefault()).getString(tag);
	}

	/**
	 * Gets an int specified at the key in the bundle.
	 * @param tag Key of the int to load.
	 * @return The int fetched from the bundle.
	 */
	public int getInteger(String tag)
	{
		// The text must be a plain decimal integer. "12" gives 12, while " 12" or "12.0" throw
		// NumberFormatException.
		return Integer.parseInt(getBundle(Locale.getDefault()).getString(tag));
	}
}
