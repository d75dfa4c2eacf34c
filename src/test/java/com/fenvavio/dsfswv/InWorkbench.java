package com.fenvavio.dsfswv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.AssumptionViolatedException;
import org.junit.Ignore;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class (<code>@RunWith(InWorkbench.class)</code>) inside a started Eclipse IDE workbench, on its UI
 * thread. In the Surefire JVM the first such class starts one child Eclipse for all of them found in
 * target/test-classes: an OSGi configuration (target/workbench) is made from the test class path, with
 * target/test-classes as a fragment of the plug-in that declares the application {@link App}; each test's result is
 * then reported from the file the child writes. Inside the child the class runs as a plain JUnit 4 class.
 */
public class InWorkbench extends BlockJUnit4ClassRunner
{
	private static final String			MF		= "META-INF/MANIFEST.MF";
	/** start levels of the bundles started at once (the others start lazily), as host/assemble.py sets them */
	private static final Map<String, String>	START	= Map.of("org.eclipse.equinox.common", "@2:start", "org.eclipse.core.runtime", "@start",
			"org.apache.felix.scr", "@2:start", "org.eclipse.equinox.event", "@2:start");
	private static final List<IStatus>	errors	= Collections.synchronizedList(new ArrayList<IStatus>());
	private static Properties			results;
	private static String				problem;

	public InWorkbench(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	/**
	 * Runs the SWT event loop of the UI thread for a while, so that asyncExec'd updates and jobs can happen.
	 *
	 * @param millis how long to run it
	 */
	public static void processEvents(long millis)
	{
		Display display = Display.getCurrent();
		boolean[] done = new boolean[1];
		display.timerExec((int) millis, () -> done[0] = true);
		while (!done[0])
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * @return the errors written to the workbench log since it started; a live list, to be cleared before the step
	 *         a test checks
	 */
	public static List<IStatus> loggedErrors()
	{
		return errors;
	}

	@Override
	public void run(RunNotifier notifier)
	{
		if (org.osgi.framework.FrameworkUtil.getBundle(InWorkbench.class) != null)
		{
			super.run(notifier);
			return;
		}
		Properties result = results();
		String classResult = result.getProperty(getDescription().getDisplayName());
		for (Description d : getDescription().getChildren())
		{
			String r = result.getProperty(d.getDisplayName());
			if (d.getAnnotation(Ignore.class) != null)
				notifier.fireTestIgnored(d);
			else if (r != null || classResult == null)
			{
				notifier.fireTestStarted(d);
				report(notifier, d, r != null ? r : "not run in the workbench (" + problem + "), see target/workbench/console.log");
				notifier.fireTestFinished(d);
			}
		}
		if (classResult != null)
			report(notifier, getDescription(), classResult);
	}

	private static void report(RunNotifier notifier, Description d, String result)
	{
		if (result.equals("-"))
			notifier.fireTestAssumptionFailed(new Failure(d, new AssumptionViolatedException("assumption failed in the workbench")));
		else if (!result.isEmpty())
			notifier.fireTestFailure(new Failure(d, new Remote(result)));
	}

	private static synchronized Properties results()
	{
		if (results == null)
		{
			results = new Properties();
			try
			{
				problem = launch(results);
			}
			catch (Exception e)
			{
				problem = e.toString();
			}
		}
		return results;
	}

	/** Starts the child Eclipse on all in-workbench classes, waits for it and reads their results. */
	private static String launch(Properties results) throws Exception
	{
		File testClasses = new File(InWorkbench.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File target = testClasses.getParentFile(), dir = new File(target, "workbench"), ws = new File(target, "workbench-ws");
		delete(dir);
		delete(ws);
		new File(dir, "configuration").mkdirs();
		List<String> classes = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(testClasses.toPath()))
		{
			for (Path p : (Iterable<Path>) files::iterator)
			{
				String n = testClasses.toPath().relativize(p).toString();
				if (!n.endsWith(".class") || n.contains("$"))
					continue;
				n = n.substring(0, n.length() - 6).replace(File.separatorChar, '.');
				RunWith r = Class.forName(n, false, InWorkbench.class.getClassLoader()).getAnnotation(RunWith.class);
				if (r != null && r.value() == InWorkbench.class)
					classes.add(n);
			}
		}

		// the bundles of the test class path, with the Maven Central jars that are no bundles wrapped (as host/assemble.py does)
		List<String> bundles = new ArrayList<String>();
		Map<String, List<File>> wrapped = new TreeMap<String, List<File>>();
		Map<String, String> versions = new TreeMap<String, String>();
		File framework = null, launcher = null;
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			File f = new File(entry).getAbsoluteFile();
			String name = f.getName();
			if (f.isDirectory())
			{
				// a module's target/classes: the module folder is the bundle, osgi.dev adds target/classes to it
				if (!new File(f, MF).exists())
					f = f.getParentFile().getParentFile();
				if (new File(f, MF).exists())
					bundles.add("reference:" + f.toURI());
				continue;
			}
			Manifest mf;
			try (JarFile jar = new JarFile(f))
			{
				mf = jar.getManifest();
			}
			String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			String group = name.matches("(junit|hamcrest)-.*") ? "org.junit" : name.matches("(batik-|xmlgraphics-commons|xml-apis-ext|commons-logging-).*") ? "org.apache.batik.css" : null;
			if (group != null)
			{
				wrapped.computeIfAbsent(group, k -> new ArrayList<File>()).add(f);
				if (name.matches("(junit|batik-css)-.*"))
					versions.put(group, name.substring(name.lastIndexOf('-') + 1, name.length() - 4));
			}
			else if (bsn == null)
				continue;
			else if (bsn.startsWith("org.eclipse.osgi"))
				framework = f;
			else if (bsn.startsWith("org.eclipse.equinox.launcher"))
				launcher = f;
			else if (bsn.equals("org.apache.commons.jxpath"))
			{
				// Maven Central's jxpath 1.3 imports javax.servlet*, beanutils and jdom as mandatory: make them optional
				Attributes a = mf.getMainAttributes();
				a.putValue("Import-Package", a.getValue("Import-Package").replaceAll("(javax\\.servlet[\\w.]*|org\\.apache\\.commons\\.beanutils|org\\.jdom[\\w.]*)(?=,|$)", "$1;resolution:=optional"));
				bundles.add("reference:" + wrap(new File(dir, name), mf, List.of(f)).toURI());
			}
			else
				bundles.add("reference:" + f.toURI() + START.getOrDefault(bsn.split(";")[0], ""));
		}
		for (Map.Entry<String, List<File>> w : wrapped.entrySet())
		{
			Manifest mf = new Manifest();
			Attributes a = mf.getMainAttributes();
			a.putValue("Manifest-Version", "1.0");
			a.putValue("Bundle-ManifestVersion", "2");
			a.putValue("Bundle-SymbolicName", w.getKey());
			a.putValue("Bundle-Version", versions.get(w.getKey()));
			a.putValue("DynamicImport-Package", "*");
			bundles.add("reference:" + wrap(new File(dir, w.getKey() + ".jar"), mf, w.getValue()).toURI());
		}

		Properties config = new Properties();
		config.put("osgi.bundles", String.join(",", bundles));
		config.put("osgi.bundles.defaultStartLevel", "4");
		config.put("osgi.dev", "target/classes");
		config.put("osgi.framework", framework.toURI().toString());
		config.put("osgi.configuration.cascaded", "false");
		config.put("eclipse.application", "com.fenvavio.dsfswv.inworkbench");
		try (OutputStream out = new FileOutputStream(new File(dir, "configuration/config.ini")))
		{
			config.store(out, "generated by InWorkbench");
		}
		File resultFile = new File(dir, "results.properties");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx1g",
				"-Dcom.fenvavio.installHome=" + new File(target.getParentFile(), "stubs"), "-Dinworkbench.results=" + resultFile,
				"-Dinworkbench.classes=" + String.join(",", classes), "-jar", launcher.getPath(), "-install", dir.getPath(),
				"-configuration", new File(dir, "configuration").getPath(), "-data", ws.getPath(), "-clean", "-consoleLog", "-nosplash");
		Process child = pb.redirectErrorStream(true).redirectOutput(new File(dir, "console.log")).start();
		long timeout = Long.getLong("inworkbench.timeout", 600);
		String outcome = child.waitFor(timeout, TimeUnit.SECONDS) ? "exit code " + child.exitValue() : "killed after " + timeout + " s";
		child.destroyForcibly();
		if (resultFile.exists())
		{
			try (InputStream in = new FileInputStream(resultFile))
			{
				results.load(in);
			}
		}
		return outcome;
	}

	/** Writes the classes and resources of the jars (none of META-INF) as one bundle with the manifest mf. */
	private static File wrap(File out, Manifest mf, List<File> jars) throws IOException
	{
		Set<String> seen = new HashSet<String>(), packages = new TreeSet<String>();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out)))
		{
			for (File f : jars)
			{
				try (ZipFile in = new ZipFile(f))
				{
					for (ZipEntry e : Collections.list(in.entries()))
					{
						String n = e.getName();
						if (e.isDirectory() || n.startsWith("META-INF/") || !seen.add(n))
							continue;
						zip.putNextEntry(new ZipEntry(n));
						in.getInputStream(e).transferTo(zip);
						if (n.endsWith(".class") && n.contains("/"))
							packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.') + ";version=" + mf.getMainAttributes().getValue("Bundle-Version"));
					}
				}
			}
			mf.getMainAttributes().putIfAbsent(new Attributes.Name("Export-Package"), String.join(",", packages));
			zip.putNextEntry(new ZipEntry(MF));
			mf.write(zip);
		}
		return out;
	}

	private static void delete(File dir) throws IOException
	{
		if (dir.exists())
		{
			try (Stream<Path> files = Files.walk(dir.toPath()))
			{
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** A failure in the workbench: its first line and stack trace text as the child reported them. */
	private static final class Remote extends AssertionError
	{
		private static final long	serialVersionUID	= 1L;
		private final String		trace;

		Remote(String trace)
		{
			super(trace.split("\\R", 2)[0].replaceFirst("^[\\w.$]+: ", ""));
			this.trace = trace;
			setStackTrace(new StackTraceElement[0]);
		}

		@Override
		public String toString()
		{
			return trace.split("\\R", 2)[0];
		}

		@Override
		public void printStackTrace(PrintWriter w)
		{
			w.print(trace);
		}

		@Override
		public void printStackTrace(PrintStream s)
		{
			s.print(trace);
		}
	}

	/**
	 * The application com.fenvavio.dsfswv.inworkbench (fragment.xml) of the child Eclipse: starts the workbench, runs
	 * the classes named by the system property inworkbench.classes with JUnit on its UI thread once it is up, writes
	 * each result (display name = "" passed, "-" assumption failed, else the failure's trace) to the file named by
	 * inworkbench.results after each class, and closes the workbench.
	 */
	public static final class App implements IApplication
	{
		@Override
		public Object start(IApplicationContext context) throws Exception
		{
			Platform.addLogListener((status, plugin) -> {
				if (status.matches(IStatus.ERROR))
					errors.add(status);
			});
			Display display = PlatformUI.createDisplay();
			try
			{
				PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor()
				{
					@Override
					public String getInitialWindowPerspectiveId()
					{
						return "org.eclipse.ui.resourcePerspective";
					}

					@Override
					public void postStartup()
					{
						display.asyncExec(() -> {
							try
							{
								runTests();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							PlatformUI.getWorkbench().close();
						});
					}
				});
			}
			finally
			{
				display.dispose();
			}
			return EXIT_OK;
		}

		private static void runTests() throws IOException
		{
			Properties results = new Properties();
			JUnitCore junit = new JUnitCore();
			junit.addListener(new RunListener()
			{
				@Override
				public void testFinished(Description d)
				{
					results.putIfAbsent(d.getDisplayName(), "");
				}

				@Override
				public void testFailure(Failure f)
				{
					results.put(f.getDescription().getDisplayName(), f.getTrimmedTrace());
				}

				@Override
				public void testAssumptionFailure(Failure f)
				{
					results.put(f.getDescription().getDisplayName(), "-");
				}
			});
			for (String name : System.getProperty("inworkbench.classes").split(","))
			{
				try
				{
					junit.run(Class.forName(name));
				}
				catch (ClassNotFoundException e)
				{
					results.put(name, e.toString());
				}
				try (OutputStream out = new FileOutputStream(System.getProperty("inworkbench.results")))
				{
					results.store(out, null);
				}
			}
		}

		@Override
		public void stop()
		{
		}
	}
}
