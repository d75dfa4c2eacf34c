package com.fenvavio.dsfswv.views;

import static org.junit.Assert.assertTrue;

import com.fenvavio.dsfswv.InWorkbench;
import com.fenvavio.dsfswv.TestProjects;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.SwvController;
import com.fenvavio.dsfswv.stubs.launch.SwvLaunchDelegate;
import com.fenvavio.dsfswv.views.exptrace.SwvExpTraceAddDialog;
import com.fenvavio.dsfswv.views.exptrace.SwvExpTraceView;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.master.SwvConfigureRedTraceDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Assume;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Shared set-up of the in-workbench view tests: a project with a small C program, its ELF (built
 * by gcc) and a hoststrings.xml; a stand-in debug launch of it whose debug target is the window's
 * debug context, so the views take its SWV target as they become visible; answers to the dialogs
 * they open. Call on the UI thread.
 */
public final class ViewsTestSetup
{
	public static final String	PROJECT			= "swvViews";
	public static final String	PROGRAM			= "main.elf";
	/** Globals to watch, and the handlers the simulated interrupts are named after. */
	private static final String	SOURCE			= "volatile int counter;\nvolatile short level;\n"
			+ "void SysTick_Handler(void) { counter++; }\nvoid TIM2_IRQHandler(void) { counter += 2; }\n"
			+ "void USART1_IRQHandler(void) { counter += 3; }\n"
			+ "int work(int n) { int s = 0; for (int i = 0; i < n; i++) s += i * counter; return s; }\n"
			+ "int main(void) { for (;;) counter = work(100) + level; }\n";
	private static final String	HOST_STRINGS	= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<toHost>\n <channelGroup>\n"
			+ "  <string name=\"boot\" index=\"0\" packing=\"b\">Boot done</string>\n"
			+ "  <string name=\"count\" index=\"1\" packing=\"h\">count %[h]04x</string>\n </channelGroup>\n</toHost>\n";

	private static ILaunch		launch;

	/** The debug context of the window, as the Debug view would give it: the launch's debug target. */
	private static final AbstractDebugContextProvider	CONTEXT	= new AbstractDebugContextProvider(null)
	{
		@Override
		public ISelection getActiveContext()
		{
			return new StructuredSelection(launch.getDebugTarget());
		}
	};

	private ViewsTestSetup()
	{
	}

	/**
	 * @return the project, made once, with main.c, hoststrings.xml and the ELF that gcc builds (the
	 *         test is skipped when gcc cannot)
	 */
	public static IProject project() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
		if (!project.exists())
		{
			TestProjects.create(PROJECT, "main.c", SOURCE, "hoststrings.xml", HOST_STRINGS);
			int exit = -1;
			try
			{
				exit = new ProcessBuilder("gcc", "-g", "-o", PROGRAM, "main.c").directory(project.getLocation().toFile()).inheritIO()
						.start().waitFor();
			}
			catch (IOException e)
			{
				// no gcc
			}
			Assume.assumeTrue("gcc builds " + PROGRAM, exit == 0);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		return project;
	}

	/**
	 * Starts a stand-in debug session of the program (a new probe) and makes its debug target the
	 * debug context, as a selection in the Debug view would. The views opened next take it as their
	 * target. Error dialogs are not opened (their errors are logged only).
	 */
	public static ILaunch launch() throws Exception
	{
		ErrorDialog.AUTOMATED_MODE = true;
		// suspending the target neither switches perspective nor brings up the Debug view (another debug context)
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", MessageDialogWithToggle.NEVER);
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.activate_debug_view", false);
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.fenvavio.dsfswv.stubs.launch.swvSession").newInstance(null, PROJECT);
		config.setAttribute(SwvLaunchDelegate.ATTR_PROJECT_NAME, project().getName());
		config.setAttribute(SwvLaunchDelegate.ATTR_PROGRAM_NAME, PROGRAM);
		launch = config.doSave().launch(ILaunchManager.DEBUG_MODE, null);
		DebugUITools.getDebugContextManager().getContextService(window()).addDebugContextProvider(CONTEXT);
		return launch;
	}

	/**
	 * Opens a new instance of a view; becoming visible, it takes the SWV target of the debug context.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractSwvViewPart> T show(String id) throws Exception
	{
		IWorkbenchPage page = window().getActivePage();
		if (page.findView(id) != null)
		{
			page.hideView(page.findView(id));
		}
		T view = (T) page.showView(id);
		InWorkbench.processEvents(100);
		AbstractSwvTarget target = view.getTarget();
		assertTrue("the view follows the launch's debug context", target != null && target.getLaunch() == launch
				&& target == SwvController.getDefault().getTarget(launch.getDebugTarget()));
		return view;
	}

	/**
	 * Configures a view as Start does once the licence gate is passed: the settings dialog (the
	 * lowest PC sample rate chosen, then OK), the connect request, the view's own configure of that
	 * type and the status-line item.
	 */
	public static void configure(AbstractSwvViewPart view, int type) throws Exception
	{
		answer(SwvConfigureRedTraceDialog.class, dialog -> {
			((CCombo) dialog.getData()[1].getWidget()).select(1);
			dialog.okPressed();
		});
		AbstractSwvTarget target = view.getTarget();
		SwvProperties props = target.getSwvProperties();
		assertTrue("common configure", target.commonConfigure(props, view));
		assertTrue(view.traceConfigure(type, props));
		view.setTraceStatusItem(view.getTitle());
	}

	/**
	 * Adds an expression to the Data Trace view through its Add dialog, tracing its reads and
	 * writes when <code>trace</code> is set.
	 */
	public static void add(SwvExpTraceView view, String expression, boolean trace)
	{
		answer(SwvExpTraceAddDialog.class, dialog -> {
			if (trace)
			{
				// Enable trace, then Write besides the preset Read (the boxes: trace, Value, PC, Address, Read, Write)
				List<Button> checks = buttons(dialog.getShell(), SWT.CHECK);
				click(checks.get(0));
				click(checks.get(5));
			}
			press(dialog.getShell(), IDialogConstants.FINISH_ID);
		});
		view.addExpression("Add", expression);
	}

	/**
	 * @return a rule that runs {@link #launch()} before each test of a class and {@link #tearDown()} after it
	 */
	public static TestRule session()
	{
		return (base, description) -> new Statement()
		{
			@Override
			public void evaluate() throws Throwable
			{
				try
				{
					launch();
					base.evaluate();
				}
				finally
				{
					tearDown();
				}
			}
		};
	}

	/**
	 * Closes the SWV views (which unconfigures them), ends and removes the launch and deletes the
	 * saved data-trace list.
	 */
	public static void tearDown() throws Exception
	{
		IWorkbenchPage page = window().getActivePage();
		for (IViewPart view : page.getViews())
		{
			if (view instanceof AbstractSwvViewPart)
			{
				page.hideView(view);
			}
		}
		DebugUITools.getDebugContextManager().getContextService(window()).removeDebugContextProvider(CONTEXT);
		launch.terminate();
		InWorkbench.processEvents(200);
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		ErrorDialog.AUTOMATED_MODE = false;
		project().getLocation().append(".settings/crtTraceVariables.xml").toFile().delete();
	}

	/**
	 * Runs <code>action</code> on the next dialog of that class once it is open and its queued
	 * work is done (polling for up to 10 s).
	 */
	public static <T extends Window> void answer(Class<T> type, Consumer<T> action)
	{
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable()
		{
			private int	tries	= 50;

			@Override
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (!shell.isDisposed() && type.isInstance(shell.getData()) && shell.isVisible())
					{
						while (display.readAndDispatch())
						{
							// the dialog's own queued work first
						}
						// a dialog the action leaves open is cancelled, so the test fails rather than hangs
						display.timerExec(2000, () -> {
							if (!shell.isDisposed())
							{
								shell.close();
							}
						});
						action.accept(type.cast(shell.getData()));
						return;
					}
				}
				if (--tries > 0)
				{
					display.timerExec(200, this);
				}
			}
		});
	}

	/**
	 * @return the controls of that class below <code>root</code>, in creation order
	 */
	public static <T extends Control> List<T> find(Control root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
		{
			found.add(type.cast(root));
		}
		if (root instanceof Composite)
		{
			for (Control child : ((Composite) root).getChildren())
			{
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * @return the buttons of that style (e.g. SWT.CHECK, SWT.RADIO) below <code>root</code>
	 */
	public static List<Button> buttons(Control root, int style)
	{
		List<Button> found = find(root, Button.class);
		found.removeIf(button -> (button.getStyle() & style) == 0);
		return found;
	}

	/**
	 * Clicks a button: a check box or radio button changes its state, then its listeners run.
	 */
	public static void click(Button button)
	{
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
		{
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Presses the dialog button with that id (JFace keeps it as the button's data).
	 */
	public static void press(Shell dialog, int id)
	{
		for (Button button : find(dialog, Button.class))
		{
			if (Integer.valueOf(id).equals(button.getData()))
			{
				click(button);
				return;
			}
		}
	}

	private static IWorkbenchWindow window()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
}
