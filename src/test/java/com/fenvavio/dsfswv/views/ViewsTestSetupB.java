package com.fenvavio.dsfswv.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.SwvController;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.master.SwvConfigureRedTraceDialog;
import com.fenvavio.utils.dialogs.GadgetData;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Assume;

/**
 * Shared set-up of the in-workbench view tests: a project with a small C program, its ELF (built
 * with gcc) and a hoststrings.xml; a launch of the stand-in debug session on it, whose debug target
 * is made the window's debug context, so the views take its SWV target as they become visible.
 */
public class ViewsTestSetupB
{
	public static final String	PROJECT			= "swvViewsB";
	public static final String	PROGRAM			= "prog.elf";
	/** The handlers the simulated interrupts are named after, and a global to watch. */
	static final String			SOURCE			= "volatile int counter;\n" + "void SysTick_Handler(void) { counter++; }\n"
			+ "void TIM2_IRQHandler(void) { counter += 2; }\n" + "void USART1_IRQHandler(void) { counter += 3; }\n"
			+ "int work(int n) { int s = 0; for (int i = 0; i < n; i++) s += i * counter; return s; }\n"
			+ "int main(void) { for (;;) counter = work(100); }\n";
	static final String			HOST_STRINGS	= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<toHost>\n <channelGroup>\n"
			+ "  <string name=\"boot\" index=\"0\" packing=\"b\">Boot done</string>\n"
			+ "  <string name=\"count\" index=\"1\" packing=\"h\">count %[h]04x</string>\n </channelGroup>\n</toHost>\n";

	private static IDebugTarget					debugTarget;
	private static AbstractDebugContextProvider	context;

	/**
	 * @return the project, its program and the running stand-in session, made once
	 */
	public static synchronized IDebugTarget session() throws Exception
	{
		if (debugTarget == null)
		{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
			if (!project.exists())
			{
				project.create(null);
			}
			project.open(null);
			File dir = project.getLocation().toFile();
			Files.writeString(new File(dir, "prog.c").toPath(), SOURCE);
			Files.writeString(new File(dir, "hoststrings.xml").toPath(), HOST_STRINGS);
			Process gcc = new ProcessBuilder("gcc", "-g", "-O0", "-o", PROGRAM, "prog.c").directory(dir).inheritIO().start();
			Assume.assumeTrue("gcc builds the test program", gcc.waitFor() == 0);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType("com.fenvavio.dsfswv.stubs.launch.swvSession")
					.newInstance(null, PROJECT);
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", PROJECT);
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", PROGRAM);
			debugTarget = wc.doSave().launch(ILaunchManager.DEBUG_MODE, null).getDebugTarget();
			// the session's debug target becomes the window's debug context, as if selected in the Debug view
			context = new AbstractDebugContextProvider(page().getActivePart())
			{
				@Override
				public ISelection getActiveContext()
				{
					return new StructuredSelection(debugTarget);
				}
			};
			contextService().addDebugContextProvider(context);
		}
		return debugTarget;
	}

	/**
	 * Ends the session and its launch.
	 */
	public static synchronized void end() throws Exception
	{
		if (debugTarget != null)
		{
			contextService().removeDebugContextProvider(context);
			debugTarget.terminate();
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(debugTarget.getLaunch());
			debugTarget = null;
		}
	}

	private static IDebugContextService contextService()
	{
		return DebugUITools.getDebugContextManager().getContextService(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public static File program() throws Exception
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).getLocation().append(PROGRAM).toFile();
	}

	/**
	 * Opens a view, which takes the SWV target of the debug context as it becomes visible.
	 */
	public static <T extends AbstractSwvViewPart> T show(Class<T> type, String id) throws Exception
	{
		IDebugTarget session = session();
		T view = type.cast(page().showView(id));
		assertNotNull("the view has the session's target", view.getTarget());
		assertTrue(view.getTarget() == SwvController.getDefault().getTarget(session));
		return view;
	}

	public static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Runs what follows the licence gate of a configure: the target's common part, with the
	 * settings dialog closed by OK at the highest PC-sample rate the preferences allow.
	 *
	 * @return the properties the view's own configure then gets
	 */
	public static SwvProperties configure(AbstractSwvViewPart view)
	{
		AbstractSwvTarget target = view.getTarget();
		SwvProperties props = target.getSwvProperties();
		whenOpen(SwvConfigureRedTraceDialog.class, dialog -> {
			CCombo rates = (CCombo) GadgetData.findName("sample", dialog.getData()).getWidget();
			if (rates.getItemCount() < 2)
			{
				return false; // the rates for the detected clock come later
			}
			IPreferenceStore store = com.fenvavio.dsfswv.Activator.getDefault().getPreferenceStore();
			int best = -1;
			for (int i = 0; i < rates.getItemCount(); i++)
			{
				String rate = rates.getItem(i);
				if (rate.matches("\\d+") && Integer.parseInt(rate) <= store.getInt("cpi_max_sample")
						&& (best < 0 || Integer.parseInt(rate) > Integer.parseInt(rates.getItem(best))))
				{
					best = i;
				}
			}
			rates.select(best);
			return press(dialog.getShell(), IDialogConstants.OK_ID);
		});
		assertTrue("common configure", target.commonConfigure(props, view));
		return props;
	}

	/**
	 * Runs an action on a dialog of the given type once it is open (from the event loop of the
	 * code that opens it), again later while it returns false.
	 */
	public static <T extends Window> void whenOpen(Class<T> type, Predicate<T> action)
	{
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells())
			{
				if (type.isInstance(shell.getData()) && shell.isVisible() && action.test(type.cast(shell.getData())))
				{
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	/**
	 * Presses the dialog button with the given id (JFace keeps it as the button's data).
	 */
	public static boolean press(Composite parent, int id)
	{
		for (Control c : parent.getChildren())
		{
			if (c instanceof Button && Integer.valueOf(id).equals(c.getData()))
			{
				c.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (c instanceof Composite && press((Composite) c, id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the view, which unconfigures it.
	 */
	public static void close(IViewPart view)
	{
		if (view != null)
		{
			page().hideView(view);
		}
	}
}
