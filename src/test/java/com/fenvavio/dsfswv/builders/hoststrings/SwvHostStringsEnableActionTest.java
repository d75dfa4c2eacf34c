/*
 * Checks the action that toggles the hoststrings nature on a selected project. The project is
 * first given an unrelated builder. This shows where the nature's builder lands in the build spec,
 * and that the other builder survives both toggles. The action's check state is read back after
 * each selectionChanged.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SwvHostStringsEnableActionTest
{
	private static final String OTHER_BUILDER = "org.eclipse.ui.externaltools.ExternalToolBuilder";

	private IProject project;

	@After
	public void deleteProject() throws Exception
	{
		project.delete(true, true, null);
	}

	/** The check follows the project's nature; run adds the nature with its builder first, run again removes both. */
	@Test
	public void toggleAddsAndRemovesNatureAndBuilder() throws Exception
	{
		project = TestProjects.create("hstoggle");
		IProjectDescription description = project.getDescription();
		ICommand other = description.newCommand();
		other.setBuilderName(OTHER_BUILDER);
		description.setBuildSpec(new ICommand[] { other });
		project.setDescription(description, null);
		// An empty anonymous subclass gives a concrete check-box action, since Action is abstract.
		IAction action = new Action("", IAction.AS_CHECK_BOX) {
		};
		SwvHostStringsEnableAction toggle = new SwvHostStringsEnableAction();

		toggle.selectionChanged(action, new StructuredSelection(project));
		assertFalse(action.isChecked());
		toggle.run(action);
		assertTrue(project.hasNature(SwvHostStringsNature.NATURE_ID));
		// The hoststrings builder is expected before the existing one, with builders() listing
		// names in build-spec order.
		assertEquals(SwvHostStringsBuilder.BUILDER_ID + " " + OTHER_BUILDER, builders());

		// selectionChanged is called again so the action rereads the project's nature before the
		// second run.
		toggle.selectionChanged(action, new StructuredSelection(project));
		assertTrue(action.isChecked());
		toggle.run(action);
		assertFalse(project.hasNature(SwvHostStringsNature.NATURE_ID));
		assertEquals(OTHER_BUILDER, builders());
	}

	private String builders() throws Exception
	{
		StringBuilder b = new StringBuilder();
		for (ICommand c : project.getDescription().getBuildSpec())
		{
			// A space goes only between names, so a single builder gives just its name.
			b.append(b.length() > 0 ? " " : "").append(c.getBuilderName());
		}
		return b.toString();
	}
}
