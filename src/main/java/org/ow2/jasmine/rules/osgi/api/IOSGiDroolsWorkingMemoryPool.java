package org.ow2.jasmine.rules.osgi.api;

import org.osgi.framework.ServiceReference;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;

/** Pool of working memories that takes the packages of adders registered at runtime. */
public interface IOSGiDroolsWorkingMemoryPool extends IDroolsWorkingMemoryPool {

	/** Adds the adder's package to the working memory of its name, created and started if missing. */
	void addPackageAdder(ServiceReference packageAdderRef, IPackageAdder packageAdder) throws Exception;
}
