/*
 * Feeds raw function names through a fresh profile data item and compares its NAME column text.
 */
package com.fenvavio.dsfswv.views.profile.model;

import static org.junit.Assert.assertEquals;

import com.fenvavio.dsfswv.TestPlugin;

import java.io.File;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

public class SwvProfileDataItemTest
{
	/** A profiled function's name is shown demangled by arm-none-eabi-c++filt; a missing name as "<unknown>". */
	@Test
	public void functionNamesAreDemangled() throws Exception
	{
		TestPlugin.start();
		// Skips, rather than fails, when no PATH directory holds an executable
		// arm-none-eabi-c++filt.
		Assume.assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "arm-none-eabi-c++filt").canExecute()));
		assertEquals("Foo::bar(int)", name("_ZN3Foo3barEi"));
		assertEquals("<unknown>", name(null));
	}

	/**
	 * Sets only rawFunctionName, runs postFixup, and returns the NAME column text.
	 */
	private static String name(String raw)
	{
		SwvProfileDataItem item = new SwvProfileDataItem();
		item.rawFunctionName = raw;
		item.postFixup();
		return item.format(SwvProfileDataItem.NAME);
	}
}
