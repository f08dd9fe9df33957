/*
 * A Swing file filter that accepts directories and files whose extension is one of the registered
 * keys. Extensions are read from the name after the last dot and lowercased, so a key only matches
 * when it is stored in lowercase. The description is an explicit text if one is set, the single
 * entry's description when exactly one extension is registered, or a generated list of patterns.
 */
package com.zalsalin.cinemasetup.app;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

// This is a file filter for arbitrary number of file extensions
public class ExtensionFileFilter extends FileFilter {
	private final HashMap<String, String> map = new HashMap<String, String>();
	private String desc;
	
	public ExtensionFileFilter(){
		
	}
	
	public ExtensionFileFilter( String ext, String desc ){
		// The description passed here is stored against the extension and is not the filter's own
		// description field.
		map.put(ext, desc);
	}	
	
	public void addExt( String ext, String desc ){
		map.put(ext, desc);
	}  

	//Accept or reject a filename (using the file extension)
	public boolean accept( File pathname ) {
		if ( pathname !=  null ) {
			//accept all directories
			if ( pathname.isDirectory() )
				return true;
			
			String extension = getFileExt(pathname.getName());
			if ( extension != null) 
				return (map.get(extension) != null);
		}		
		return false;
	}

	//Get a description
	public String getDescription() {
		if (desc != null) {
			return desc;
		}
		else if ( map.size() == 1 ) {
			return map.values().iterator().next();
		}
		else {
			// Two keys "png" and "jpg" give "(*.png, *.jpg)" in HashMap iteration order; an empty
			// map gives "()".
			String description = "(";
			boolean first = true;
			for (String key : map.keySet() ) {
				if (first) {
					description += "*." + key;
					first = false;
				}
				else {
					description += ", *." + key;
				}
			}
			description += ")";
			return description;
		}
	}

	public void setDescription(String desc){
		this.desc = desc;
	}

	public static String getFileExt(String fileName){
		int dotIndex = fileName.lastIndexOf('.');
		// A leading dot or a trailing dot yields null, so ".profile" and "notes." have no
		// extension, while "Movie.DLB" gives "dlb".
		if ( dotIndex > 0 && dotIndex < fileName.length() -1 ) {
			return fileName.substring( dotIndex + 1).toLowerCase();
		}
		return null;
	} 
}
