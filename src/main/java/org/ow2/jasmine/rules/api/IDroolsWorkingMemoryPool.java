package org.ow2.jasmine.rules.api;

import org.ow2.jasmine.rules.AbstractDroolsWorkingMemory;

/** Pool of working memories by name. */
public interface IDroolsWorkingMemoryPool {

	/**
	 * The OSGi pool replaces any memory already held under this name.
	 */
	void add(String workingMemoryName, AbstractDroolsWorkingMemory workingMemory);

	/** @return the working memory of this name, or null. */
	AbstractDroolsWorkingMemory get(String workingMemoryName);

	void stopAll();
}
