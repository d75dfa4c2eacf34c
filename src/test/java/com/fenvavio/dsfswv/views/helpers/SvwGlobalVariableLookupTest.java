/*
 * Checks that SvwGlobalVariableLookup gives a variable only when the project and the projects it
 * references hold exactly one global of that name. The app project is set to reference the lib
 * project, so that shared is defined twice while solo is defined once. The local variable inside
 * main is never found.
 */
package com.fenvavio.dsfswv.views.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SvwGlobalVariableLookupTest
{
	/** A global is found in its project; a name that a referenced project defines too is not sure, so not given. */
	@Test
	public void onlyAnUnambiguousGlobalIsFound() throws Exception
	{
		IProject lib = TestProjects.create("swvlib", "lib.c", "int shared;\n");
		IProject app = TestProjects.create("swvapp", "app.c", "int shared;\nlong solo;\nint main(void) { int local; return 0; }\n");
		try
		{
			// Making the app reference the lib brings the lib's definition of shared into the
			// app's search.
			IProjectDescription description = app.getDescription();
			description.setReferencedProjects(new IProject[] { lib });
			app.setDescription(description, null);

			assertEquals("solo", new SvwGlobalVariableLookup("solo", app).getVariable().getName());
			// Two definitions, one in each project, give null instead of picking one of them.
			assertNull(new SvwGlobalVariableLookup("shared", app).getVariable());
			assertNull(new SvwGlobalVariableLookup("local", app).getVariable());
		} finally
		{
			app.delete(true, true, null);
			lib.delete(true, true, null);
		}
	}
}
