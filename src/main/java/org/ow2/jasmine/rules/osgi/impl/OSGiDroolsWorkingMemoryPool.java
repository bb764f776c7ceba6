/*
 * Keeps working memories in a map by name and routes each package adder to the memory its adder
 * names. A known name compiles the package into that memory's running rule base. A new name gets a
 * fresh memory holding only this adder, which is stored and then started. stopAll disposes each
 * session but leaves the memories in the map.
 */
package org.ow2.jasmine.rules.osgi.impl;

import java.util.Collections;
import java.util.HashMap;

import org.osgi.framework.ServiceReference;
import org.ow2.jasmine.rules.AbstractDroolsWorkingMemory;
import org.ow2.jasmine.rules.osgi.api.IOSGiDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.api.IPackageAdder;

/** Pool of the working memories, published as a service. */
public class OSGiDroolsWorkingMemoryPool implements IOSGiDroolsWorkingMemoryPool {

	/** Loader of the working memories created at runtime. */
	private ClassLoader classLoader;
	/**
	 * A plain HashMap with no locking; adding a name twice keeps only the last memory.
	 */
	private HashMap<String, AbstractDroolsWorkingMemory> workingMemories = new HashMap<String, AbstractDroolsWorkingMemory>();

	public OSGiDroolsWorkingMemoryPool(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void add(String workingMemoryName, AbstractDroolsWorkingMemory workingMemory) {
		workingMemories.put(workingMemoryName, workingMemory);
	}

	public AbstractDroolsWorkingMemory get(String workingMemoryName) {
		return workingMemories.get(workingMemoryName);
	}

	public void stopAll() {
		for (AbstractDroolsWorkingMemory workingMemory : workingMemories.values()) {
			workingMemory.stop();
		}
	}

	public void addPackageAdder(ServiceReference packageAdderRef, IPackageAdder packageAdder) throws Exception {
		String workingMemoryName = packageAdder.getWorkingMemoryName();
		AbstractDroolsWorkingMemory workingMemory = get(workingMemoryName);
		if (workingMemory != null) {
			workingMemory.addPackage(packageAdder.getPackage());
		} else {
			// Later adders of this same name take the branch above, not this map.
			workingMemory = new OSGiDroolsWorkingMemory(classLoader, Collections.singletonMap(packageAdderRef, packageAdder));
			// Stored before start, so a memory whose start throws still stays in the pool under
			// this name.
			add(workingMemoryName, workingMemory);
			workingMemory.start();
		}
	}
}
