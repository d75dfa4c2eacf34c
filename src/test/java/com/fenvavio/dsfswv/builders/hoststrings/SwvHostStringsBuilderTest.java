/*
 * Checks the hoststrings builder in a real workspace. A project gets a hoststrings.xml and the
 * nature, then full, incremental and clean builds are run by hand. After each build the test
 * checks the generated header and the problem markers on the XML. The project is made per test and
 * deleted afterwards together with its contents.
 */
package com.fenvavio.dsfswv.builders.hoststrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InWorkbench.class)
public class SwvHostStringsBuilderTest
{
	private IProject project;

	@After
	public void deleteProject() throws Exception
	{
		project.delete(true, true, null);
	}

	/**
	 * A build runs the hoststring tool: the header is made (again when deleted), stderr lines
	 * become warnings, a failing run one error; clean removes header and markers.
	 */
	@Test
	public void buildMakesHeaderAndMarkers() throws Exception
	{
		// The first string is well formed and should give a #define in the header; the second,
		// with format %q, is there to make the tool report one warning.
		project = TestProjects.create("hsbuild", "hoststrings.xml", "<toHost><channelGroup>\n"
				+ "<string name=\"tick\" index=\"0\" packing=\"h\">tick 0x%[h]04x</string>\n"
				+ "<string name=\"bad\" index=\"1\">bad %q</string>\n</channelGroup></toHost>\n");
		SwvHostStringsNature.addTo(project);
		IFile xml = project.getFile("hoststrings.xml");
		IFile header = project.getFile("hoststrings.h");

		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(header.isDerived());
		assertTrue(Files.readString(header.getLocation().toFile().toPath()).contains("#define tick 0x0000"));
		// severities joins each marker's severity, so exactly one warning marker gives "1" and
		// none gives "".
		assertEquals("" + IMarker.SEVERITY_WARNING, severities(xml));

		header.delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertTrue(header.exists());

		// A truncated document makes the tool run fail, which should leave a single error marker
		// in place of the warning.
		TestProjects.write(xml, "<toHost>");
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertEquals("" + IMarker.SEVERITY_ERROR, severities(xml));

		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertFalse(header.exists());
		assertEquals("", severities(xml));
	}

	/**
	 * Only PROBLEM markers and their subtypes on the file itself are read (depth zero); a marker
	 * without a severity would append -1.
	 */
	private static String severities(IFile file) throws Exception
	{
		StringBuilder b = new StringBuilder();
		for (IMarker m : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
		{
			b.append(m.getAttribute(IMarker.SEVERITY, -1));
		}
		return b.toString();
	}
}
