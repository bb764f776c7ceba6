package org.ow2.jasmine.rules.osgi.api;

import java.io.Reader;

/** Service that brings a rule package to the working memory of its name. */
public interface IPackageAdder {

	/**
	 * Adders that give the same name feed one working memory.
	 */
	String getWorkingMemoryName();

	/** @return the DRL of one package. */
	Reader getPackage() throws Exception;
}
