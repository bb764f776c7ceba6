package org.ow2.jasmine.rules;

import java.io.File;
import java.io.Reader;

import org.drools.RuleBaseConfiguration;
import org.drools.RuleBaseFactory;
import org.drools.StatefulSession;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;

/** A Drools working memory: a stateful session whose rule base takes DRL packages. */
public abstract class AbstractDroolsWorkingMemory {

	/** Loader of the rules and their facts. */
	private ClassLoader classLoader;
	/** Where the rules' generated Java sources go, or null. */
	private File dumpDir;
	private StatefulSession session;

	public AbstractDroolsWorkingMemory(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setDumpDir(File dumpDir) {
		this.dumpDir = dumpDir;
	}

	/** Creates the session of a new rule base. */
	public void start() throws Exception {
		// Until start runs the session is null, so addPackage, insert and stop must come after it.
		session = RuleBaseFactory.newRuleBase(new RuleBaseConfiguration(classLoader)).newStatefulSession();
	}

	/** Compiles a DRL package, adds it to the rule base and fires the rules. */
	public void addPackage(Reader drl) throws Exception {
		PackageBuilderConfiguration configuration = new PackageBuilderConfiguration(classLoader);
		// Only packages compiled after setDumpDir have their sources dumped; a null dumpDir leaves
		// the builder's own setting.
		if (dumpDir != null) {
			configuration.setDumpDir(dumpDir);
		}
		PackageBuilder builder = new PackageBuilder(configuration);
		builder.addPackageFromDrl(drl);
		// A package with any error is rejected whole: nothing reaches the rule base and no rules
		// fire.
		if (builder.hasErrors()) {
			throw new IllegalArgumentException(builder.getErrors().toString());
		}
		session.getRuleBase().addPackage(builder.getPackage());
		// Firing here lets the new rules match the facts already inserted.
		session.fireAllRules();
	}

	/** Inserts a fact and fires the rules. */
	public void insert(Object fact) {
		session.insert(fact);
		session.fireAllRules();
	}

	/** Disposes the session. */
	public void stop() {
		session.dispose();
	}
}
