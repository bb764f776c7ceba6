/*
 * Reacts to service events by passing each newly registered service, cast to a package adder,
 * together with its reference to the pool. Events of any other type are ignored, and any exception
 * from fetching, casting or adding is logged.
 */
package org.ow2.jasmine.rules.osgi.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.ow2.jasmine.rules.osgi.api.IOSGiDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.api.IPackageAdder;

/** Hands the package adders registered at runtime to the pool. */
public class PackageAdderListener implements ServiceListener {

	private static Logger logger = Logger.getLogger(PackageAdderListener.class.getName());

	private BundleContext context;
	private IOSGiDroolsWorkingMemoryPool droolsWorkingMemoryPool;

	public PackageAdderListener(BundleContext context, IOSGiDroolsWorkingMemoryPool droolsWorkingMemoryPool) {
		this.context = context;
		this.droolsWorkingMemoryPool = droolsWorkingMemoryPool;
	}

	public void serviceChanged(ServiceEvent event) {
		if (event.getType() == ServiceEvent.REGISTERED) {
			ServiceReference packageAdderRef = event.getServiceReference();
			try {
				// A service that is not a package adder makes the cast throw ClassCastException,
				// which the catch below also takes.
				droolsWorkingMemoryPool.addPackageAdder(packageAdderRef, (IPackageAdder) context.getService(packageAdderRef));
			} catch (Exception e) {
				// Logging instead of rethrowing keeps the failure of one package from leaving
				// serviceChanged.
				logger.log(Level.SEVERE, "Cannot add the package of " + packageAdderRef, e);
			}
		}
	}
}
