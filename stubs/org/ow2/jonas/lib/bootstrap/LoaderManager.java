package org.ow2.jonas.lib.bootstrap;

/** Stand-in for the application server's loader manager: its external loader is the system class loader. */
public class LoaderManager {

	public static LoaderManager getInstance() {
		return new LoaderManager();
	}

	public ClassLoader getExternalLoader() {
		return ClassLoader.getSystemClassLoader();
	}
}
