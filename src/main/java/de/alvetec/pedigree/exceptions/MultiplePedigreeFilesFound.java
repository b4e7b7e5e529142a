package de.alvetec.pedigree.exceptions;

import java.nio.file.Path;

/**
 * Exception indicating that there are more than one file at a specific path for PED/FAM/DAT etc. If there are more than one at a given path for example two .fam-files then we can't know which is the correct one to import and throw this exception.
 */
public class MultiplePedigreeFilesFound extends Exception {

	/**
	 * Protected, so only subclasses and this package can create the exception without a message.
	 */
	protected MultiplePedigreeFilesFound(){
		super();
	}
	
	/**
	 * A null path gives the message "Path: null" instead of failing on toString.
	 */
	public MultiplePedigreeFilesFound(Path path){
		super("Path: " + (path != null ? path.toString() : "null"));
	}
	
	public MultiplePedigreeFilesFound(String message) {
		super(message);
	}

	public MultiplePedigreeFilesFound(Throwable cause) {
		super(cause);
	}

	public MultiplePedigreeFilesFound(String message, Throwable cause) {
		super(message, cause);
	}

	public MultiplePedigreeFilesFound(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
