/*
 * Starts an embedded Felix framework and registers package adders both before and after starting
 * the bundle in target/classes. Through the published pool it then checks that every rule fired on
 * one shared list, that an unknown name gives null, that generated sources were dumped, and that
 * stopping the bundle withdraws the pool.
 */
package org.ow2.jasmine.rules.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemoryPool;
import org.ow2.jasmine.rules.osgi.api.IPackageAdder;

/** Runs the bundle in Felix through its jobs. */
public class ActivatorTest {

	/** Its rule adds a word to a list of the given size. */
	static class Adder implements IPackageAdder {
		String name;
		String drl;

		/**
		 * For size 1 and word two, the rule matches a list of exactly one element, adds two and
		 * updates the fact so other rules see its new size.
		 */
		Adder(String name, int size, String word) {
			this.name = name;
			drl = "package p" + size + " rule r" + size + " when $l : java.util.List(size == " + size
					+ ") then $l.add(\"" + word + "\"); update($l); end";
		}

		public String getWorkingMemoryName() {
			return name;
		}

		public Reader getPackage() {
			return new StringReader(drl);
		}
	}

	@Test
	public void runsTheJobsInFelix() throws Exception {
		System.setProperty("java.io.tmpdir", "target");
		System.setProperty("jonas.developer", "true");
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.bootdelegation", "*");
		// Delegating every package to the application loader lets the bundle reach the classes on
		// the test classpath.
		config.put("org.osgi.framework.bundle.parent", "app");
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		BundleContext context = felix.getBundleContext();
		String adder = IPackageAdder.class.getName();
		context.registerService(adder, new Adder("a", 0, "one"), null);
		Bundle bundle = context.installBundle("reference:" + new File("target/classes").toURI());
		bundle.start();
		context.registerService(adder, new Adder("a", 1, "two"), null);
		context.registerService(adder, new Adder("b", 2, "three"), null);

		String poolName = IDroolsWorkingMemoryPool.class.getName();
		IDroolsWorkingMemoryPool pool = (IDroolsWorkingMemoryPool) context.getService(context.getServiceReference(poolName));
		ArrayList<String> facts = new ArrayList<String>();
		// The empty list in a fires p0 (size 0 to 1, adds one) then p1 (size 1 to 2, adds two); in
		// b it is size 2, so p2 adds three.
		pool.get("a").insert(facts);
		pool.get("b").insert(facts);
		assertEquals("[one, two, three]", facts.toString());
		assertNull(pool.get("c"));
		// Package p1 was compiled into an already running memory, and the test expects its sources
		// here.
		assertTrue(new File("target/drools_dump/p1").list().length > 0);

		bundle.stop();
		// Stopping the bundle unregisters its pool service, so no reference remains.
		assertNull(context.getServiceReference(poolName));
		felix.stop();
	}
}
