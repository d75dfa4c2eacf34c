/*
 * Compiles a small C program with gcc, launches it in the stub SWV session type, and checks that
 * SwvVariableFinder lists its global variables with their type strings, struct fields and array
 * elements. The test is skipped when gcc is not on the PATH. The launch and the test project are
 * removed in the finally block even when a step fails.
 */
package com.fenvavio.dsfswv.views.exptrace.variables;

import static org.junit.Assert.assertEquals;

import com.fenvavio.dsfdebug.dsf.services.StubSwvService;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;
import com.fenvavio.dsfswv.controller.DsfSwvTarget;

import java.io.File;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SwvVariableFinderTest
{
	/**
	 * The program's global variables come from its ELF symbols matched in the index, with their
	 * types, a struct's fields and an array's elements.
	 */
	@Test
	public void globalsFromElfWithFieldsAndElements() throws Exception
	{
		IProject project = TestProjects.create("swvglobals", "a.c", "struct cfg { int rate; char name[4]; };\nstruct cfg config;\n"
				+ "volatile unsigned int counter;\nstatic int hidden;\nint main(void) { return config.rate + counter + hidden; }\n");
		ILaunch launch = null;
		try
		{
			// If no directory on the PATH holds an executable gcc, the assumption fails and JUnit
			// skips the test instead of failing it.
			Assume.assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "gcc").canExecute()));
			// Debug info (-g) and no optimisation keep every global and its type in the ELF, and
			// the exit code 0 shows that the build worked.
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-o", "a.elf", "a.c").directory(project.getLocation().toFile()).inheritIO().start().waitFor());
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType("com.fenvavio.dsfswv.stubs.launch.swvSession").newInstance(null, "swvglobals");
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
			config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "a.elf");
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			// The session id from the launch's data-model context picks out the DSF services of
			// this session.
			IDMContext context = launch.getDebugTarget().getAdapter(IDMContext.class);
			DsfServicesTracker tracker = new DsfServicesTracker(Activator.getDefault().getBundle().getBundleContext(), context.getSessionId());
			// The tracker is needed only to fetch the stub service, so it is disposed as soon as
			// the target is built.
			DsfSwvTarget target = new DsfSwvTarget(tracker.getService(StubSwvService.class), launch, context);
			tracker.dispose();

			// The TreeMap sorts the variables by name, so the key list compares the same whatever
			// order the finder returns them in.
			TreeMap<String, SwvSimpleIVariable> globals = new TreeMap<>();
			for (SwvSimpleIVariable v : new SwvVariableFinder(target).getNonNullVariables())
			{
				globals.put(v.getName(), v);
			}
			// The static variable hidden is listed too, while the function main is not.
			assertEquals("[config, counter, hidden]", globals.keySet().toString());
			assertEquals("volatile unsigned int", globals.get("counter").getTypeString());
			SwvSimpleIVariable[] fields = globals.get("config").getChildren();
			// The char[4] field prints as char[], and its length shows up as the number of
			// children instead.
			assertEquals("[int rate, char[] name]", Arrays.toString(fields));
			SwvSimpleIVariable[] elements = fields[1].getChildren();
			assertEquals(4, elements.length);
			// Element names are qualified with the struct variable and the field they belong to.
			assertEquals("config.name[3]", elements[3].getQualifiedName());
			assertEquals("char", elements[3].getTypeString());
		} finally
		{
			// The launch is still null when the assumption or the build stopped the test before
			// launching.
			if (launch != null)
			{
				launch.terminate();
			}
			project.delete(true, true, null);
		}
	}
}
