/*
 * Extends the base working memory so that start, after creating the session, compiles the DRL of
 * every adder in the map and adds it to the rule base, each addition firing the rules once.
 */
package org.ow2.jasmine.rules.osgi.impl;

import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.ow2.jasmine.rules.AbstractDroolsWorkingMemory;
import org.ow2.jasmine.rules.osgi.api.IPackageAdder;

/** A working memory started with the packages of its adders. */
public class OSGiDroolsWorkingMemory extends AbstractDroolsWorkingMemory {

	private Map<ServiceReference, IPackageAdder> packageAdders;

	public OSGiDroolsWorkingMemory(ClassLoader classLoader, Map<ServiceReference, IPackageAdder> packageAdders) {
		super(classLoader);
		this.packageAdders = packageAdders;
	}

	/**
	 * A package that fails to compile throws out of the loop, so the adders after it add nothing.
	 */
	public void start() throws Exception {
		super.start();
		for (IPackageAdder packageAdder : packageAdders.values()) {
			addPackage(packageAdder.getPackage());
		}
	}
}
