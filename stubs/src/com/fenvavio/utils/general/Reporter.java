/* Stand-in for the maker's general utility plug-in (not available from any registry): tracing, status line
 * messages, message boxes and error reports. Without a workbench it only logs. */
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Static reporting helpers.
 */
public final class Reporter
{
	private Reporter()
	{
	}

	/**
	 * @param id a debug option, e.g. "com.fenvavio.dsfswv.swv"
	 * @return whether Eclipse tracing is on for that option
	 */
	public static boolean isTracing(String id)
	{
		return Platform.isRunning() && Boolean.parseBoolean(Platform.getDebugOption(id));
	}

	/**
	 * Prints a trace line when tracing is on for <code>id</code>.
	 */
	public static void trace(String id, String message)
	{
		if (isTracing(id)) {
			System.out.println(id + ": " + message); //$NON-NLS-1$
		}
	}

	/**
	 * Prints an exception's stack trace when tracing is on for <code>id</code>.
	 */
	public static void trace(String id, Exception e)
	{
		if (isTracing(id)) {
			System.out.println(id + ": " + e); //$NON-NLS-1$
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Traces the calling method (with the message, if any) when tracing is on for the caller's simple class
	 * name.
	 */
	public static void traceMethod(String message)
	{
		StackWalker.StackFrame caller = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).orElse(null);
		if (caller != null) {
			String className = caller.getClassName();
			String id = className.substring(className.lastIndexOf('.') + 1);
			trace(id, caller.getMethodName() + (message == null ? "" : ": " + message)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Shows a message on the status line of the active part; <code>null</code> clears it.
	 *
	 * @param message the text or <code>null</code>
	 * @param error whether to show it as an error
	 */
	public static void statusMessage(final String message, final boolean error)
	{
		Display display = getDisplay();
		if (display == null) {
			return;
		}
		display.asyncExec(() -> {
			IStatusLineManager manager = getStatusLineManager();
			if (manager == null) {
				return;
			}
			if (message == null) {
				manager.setErrorMessage(null);
				manager.setMessage(null);
			} else if (error) {
				manager.setErrorMessage(message);
			} else {
				manager.setErrorMessage(null);
				manager.setMessage(message);
			}
		});
	}

	/**
	 * Shows a message box and waits for it.
	 *
	 * @param title the title
	 * @param message the message
	 * @param type 1 = question (Yes/No), 3 = information, 4 = warning, any other = error
	 * @return for a question whether the user answered Yes; otherwise <code>true</code> once the box was
	 *         shown; <code>false</code> when there is no workbench to show it
	 */
	public static boolean showMessageBox(final String title, final String message, final int type)
	{
		Display display = getDisplay();
		if (display == null) {
			log(new Status(type == 4 ? IStatus.WARNING : type == 3 || type == 1 ? IStatus.INFO : IStatus.ERROR,
					getPluginId(), title + ": " + message)); //$NON-NLS-1$
			return false;
		}
		final boolean[] answer = new boolean[1];
		display.syncExec(() -> {
			Shell shell = getShell();
			switch (type) {
				case 1:
					answer[0] = MessageDialog.openQuestion(shell, title, message);
					break;
				case 3:
					MessageDialog.openInformation(shell, title, message);
					answer[0] = true;
					break;
				case 4:
					MessageDialog.openWarning(shell, title, message);
					answer[0] = true;
					break;
				default:
					MessageDialog.openError(shell, title, message);
					answer[0] = true;
					break;
			}
		});
		return answer[0];
	}

	/**
	 * Shows a message box and waits for it.
	 *
	 * @param kind always 1 in the callers; not interpreted
	 * @see #showMessageBox(String, String, int)
	 */
	public static boolean showMessageBox(int kind, String title, String message, int type)
	{
		return showMessageBox(title, message, type);
	}

	/**
	 * Logs an error and shows it to the user.
	 */
	public static void reportError(String title, String message)
	{
		IStatus status = new Status(IStatus.ERROR, getPluginId(), message);
		log(status);
		showError(title, status);
	}

	/**
	 * Logs an exception and shows it to the user.
	 */
	public static void reportException(String title, Exception e)
	{
		IStatus status = new Status(IStatus.ERROR, getPluginId(), String.valueOf(e.getMessage()), e);
		log(status);
		showError(title, status);
	}

	/**
	 * Shows an error dialog for the status on the UI thread, when there is a workbench.
	 */
	static void showError(final String title, final IStatus status)
	{
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(() -> ErrorDialog.openError(getShell(), title, null, status));
		}
	}

	private static void log(IStatus status)
	{
		Bundle bundle = FrameworkUtil.getBundle(Reporter.class);
		if (bundle != null && Platform.isRunning()) {
			ILog.of(bundle).log(status);
		} else {
			System.err.println(status);
		}
	}

	private static String getPluginId()
	{
		Bundle bundle = FrameworkUtil.getBundle(Reporter.class);
		return bundle != null ? bundle.getSymbolicName() : Reporter.class.getPackageName();
	}

	private static Display getDisplay()
	{
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		return display.isDisposed() ? null : display;
	}

	/* Call on the UI thread. */
	private static Shell getShell()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : Display.getCurrent().getActiveShell();
	}

	/* Call on the UI thread. */
	private static IStatusLineManager getStatusLineManager()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IWorkbenchPart part = page != null ? page.getActivePart() : null;
		IWorkbenchPartSite site = part != null ? part.getSite() : null;
		if (site instanceof IViewSite) {
			return ((IViewSite) site).getActionBars().getStatusLineManager();
		}
		if (site instanceof IEditorSite) {
			return ((IEditorSite) site).getActionBars().getStatusLineManager();
		}
		return null;
	}
}
