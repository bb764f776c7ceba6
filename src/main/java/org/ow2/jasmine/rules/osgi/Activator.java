package org.ow2.jasmine.rules.osgi;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.api.IOSGiDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.api.IPackageAdder;
import org.ow2.jasmine.rules.osgi.impl.OSGiDroolsWorkingMemory;
import org.ow2.jasmine.rules.osgi.impl.OSGiDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.impl.PackageAdderListener;
import org.ow2.jonas.lib.bootstrap.LoaderManager;

/**
 * The Activator class implement BundleActivator interface for
 * starting WorkingMemory and register the pool in the service registry.
 *  
 */
public class Activator implements BundleActivator {

	/**
	 * Logger for Activator.
	 */

    private static Logger logger = Logger.getLogger(Activator.class.getName());
    
    /**
     * Service registration for publishing the working memory pool.
     */
    private ServiceRegistration serviceRegistration;   
    /**
     * Pool storing the created working memories.
     */
    private IDroolsWorkingMemoryPool droolsWorkingMemoryPool;    
    /**
     * Listener for packageAdder added at runtime.
     */
    private ServiceListener packageAdderListener;


    /**
     * Method is called when the Bundle who launch an Activator is started.
     * Use to get all registered packageAdders and group them by workingMemory name.
     * A working memory is created and started for each name with its packageAdders.
     * @param context BundleContext of current bundle.
     * @throws Exception
     */
    public void start(BundleContext context) throws Exception {
		// The framework returns null rather than an empty array when no IPackageAdder is
		// registered, which is why the loop below is guarded.
		ServiceReference[] packageAdderRefs = context.getAllServiceReferences(IPackageAdder.class.getName(), null);
        // Maps each working memory name to its package adders, keyed by service reference, so that
        // every name gets exactly one working memory.
        HashMap<String, HashMap<ServiceReference, IPackageAdder>> packageAdders = new HashMap<String, HashMap<ServiceReference, IPackageAdder>>();
		
        // Cut packageAdders, get the working memory name associated for a
        // packageAdder
        if (packageAdderRefs != null) {
            for (ServiceReference packageAdderRef : packageAdderRefs) {
                String workingMemoryName = ((IPackageAdder) context.getService(packageAdderRef)).getWorkingMemoryName();
                if (packageAdders.containsKey(workingMemoryName)) {
                    packageAdders.get(workingMemoryName).put(packageAdderRef,
                            (IPackageAdder) context.getService(packageAdderRef));
                } else {
                    HashMap<ServiceReference, IPackageAdder> newPackageAdders = new HashMap<ServiceReference, IPackageAdder>();
                    newPackageAdders.put(packageAdderRef,  (IPackageAdder) context.getService(packageAdderRef));
                    packageAdders.put(workingMemoryName, newPackageAdders);
                }
            }
        }
        boolean dumpDirExists = false;
        File dumpDir = new File(System.getProperty("java.io.tmpdir") + File.separator + "drools_dump");
        // Boolean.getBoolean reads a system property, so the dump directory is only prepared when
        // jonas.developer is set to "true".
        if (Boolean.getBoolean("jonas.developer")) {
            dumpDirExists = dumpDir.exists();
            if (!dumpDirExists) {
                // mkdir creates only the last level, so this relies on java.io.tmpdir already
                // existing; a failure leaves dumping off.
                dumpDirExists = dumpDir.mkdir();
            }
        }
                   // The pool is built and later registered even when no package adder exists, so
                   // clients always find a pool, which may be empty.
                   droolsWorkingMemoryPool = new OSGiDroolsWorkingMemoryPool(LoaderManager.getInstance().getExternalLoader());
            for (String workingMemoryName : packageAdders.keySet()) {
                // Create, register and start one working memory per name
                logger.log(Level.INFO, "Creating and starting WorkingMemory \"" + workingMemoryName + "\"");
                OSGiDroolsWorkingMemory newDroolsWorkingMemory = new OSGiDroolsWorkingMemory(
                        LoaderManager.getInstance().getExternalLoader(), packageAdders.get(workingMemoryName));
                droolsWorkingMemoryPool.add(workingMemoryName, newDroolsWorkingMemory);
                // An existing plain file named drools_dump makes exists() true, so isDirectory()
                // is checked before dumping is enabled.
                if (Boolean.getBoolean("jonas.developer") && dumpDirExists && dumpDir.isDirectory()) {
                    newDroolsWorkingMemory.setDumpDir(dumpDir);
                }
                newDroolsWorkingMemory.start();
            }
            packageAdderListener = new PackageAdderListener(context, (IOSGiDroolsWorkingMemoryPool) droolsWorkingMemoryPool);
            // The filter limits the listener to IPackageAdder services, which are added to the
            // pool at runtime.
            context.addServiceListener(packageAdderListener, "(objectClass=" + IPackageAdder.class.getName() + ")");
            serviceRegistration = context.registerService(IDroolsWorkingMemoryPool.class.getName(), droolsWorkingMemoryPool, null);
	}

	/**
	 * Method is called when bundle is stopped or uninstalled.
	 *
	 * @param context BundleContext of current bundle, used to remove the packageAdder listener.
	 */
	public void stop(BundleContext context) {
		if (serviceRegistration != null) {
			// Unregistering first stops clients from obtaining the pool before its working
			// memories are stopped.
			serviceRegistration.unregister();
		}
		if (packageAdderListener != null) {
			context.removeServiceListener(packageAdderListener);
		}
		droolsWorkingMemoryPool.stopAll();
	}
}
