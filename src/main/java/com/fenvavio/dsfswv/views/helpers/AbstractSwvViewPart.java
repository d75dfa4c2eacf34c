/*
 * Base for SWV trace views that follow the debug context: on a context activation or when the view
 * becomes visible, it binds to the AbstractSwvTarget that SwvController returns, and keeps it
 * while configured or pinned. configure(true) asks the target to check and apply the shared
 * properties, then calls the subclass's traceConfigure; configure(false) stops the timer and
 * unconfigures. Toolbar actions either refresh once or start a repeating timer on the target, with
 * the view registered as the timer listener. A static status-line item, shared by every instance,
 * shows the title of the last configured view, and model updates from non-UI threads are posted to
 * the display thread.
 */
package com.fenvavio.dsfswv.views.helpers;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugmgr.debug.ICRTDebugListener;
import com.fenvavio.debugmgr.model.CRTCDebugTarget;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.AbstractSwvTarget;
import com.fenvavio.dsfswv.controller.SwvController;
import com.fenvavio.dsfswv.views.master.ISwvTimerListener;
import com.fenvavio.utils.general.Reporter;

import org.eclipse.cdt.debug.core.model.ICThread;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

public abstract class AbstractSwvViewPart extends ViewPart implements ISwvTimerListener, ICRTDebugListener,
		IDebugContextListener
{
	/**
	 * Created in the constructor and disposed in dispose, so it lives exactly as long as the view.
	 */
	protected SwvFormatter swvFormatter;

	/**
	 * True only after both the target's commonConfigure and this view's traceConfigure succeed;
	 * configure(false) clears it, and while it is true the view refuses to switch targets.
	 */
	protected boolean configured = false;

	/**
	 * True while a repeating timer started by the continuous action is running; refresh is
	 * disabled and the continuous action shows as checked while it is set.
	 */
	protected boolean continuous = false;

	/**
	 * Set at the very start of dispose, before the view is unconfigured.
	 */
	protected boolean disposing = false;

	protected Action settingsAction;

	protected Action saveAction;

	protected Action continuousRefreshAction;

	protected Action refreshAction;

	protected Action aboutAction;

	protected boolean targetTerminating = false;

	/**
	 * When true and a target is already bound, debug context activations do not change the target.
	 */
	protected boolean isPinned = false;

	/**
	 * Null until a debug context yields a target; getLocation, notifyConfigureChange and
	 * configure(true) dereference it without a check, so they need a bound target.
	 */
	protected AbstractSwvTarget target = null;

	private boolean isDisposed = false;

	private boolean fIsVisible;

	/**
	 * Static, so all SWV views share one status-line item: the first non-null name creates it, a
	 * later name overwrites its text, and a null from any view removes it.
	 */
	private static StatusLineContributionItem traceStatusItem = null;

	/**
	 * Contribution id used both to add the item to the status line and to remove it.
	 */
	private final static String SWV_TRACE_STATUS = "com.fenvavio.dsfswv.trace"; //$NON-NLS-1$

	/**
	 * The tooltip is built as prefix, space, view title, space, suffix.
	 */
	private final static String SWV_TRACE_STATUS_TOOLTIP_PREFIX = Messages.getString("SwvViews.17"); //$NON-NLS-1$

	private final static String SWV_TRACE_STATUS_TOOLTIP_SUFFIX = Messages.getString("SwvViews.18"); //$NON-NLS-1$

	public AbstractSwvViewPart()
	{
		swvFormatter = new SwvFormatter();
	}

	/**
	 * Reports an error and fails when no target is bound; otherwise the target decides.
	 */
	public boolean canConfigure()
	{
		if (target == null)
		{
			Activator.getDefault().reportError("No valid target selected");
			return false;
		}
		return target.canConfigure(this);
	}

	/**
	 * The configure type is not passed on; only the properties and this view reach the target.
	 */
	public boolean commonConfigure(int configureType, SwvProperties props)
	{
		if (target == null)
		{
			return false;
		}
		return target.commonConfigure(props, this);
	}

	protected abstract void traceUnconfigure();

	protected abstract int getType();

	/**
	 * With show true the target is asked for properties before canConfigure checks it for null, so
	 * a bound target is required.
	 */
	protected boolean configure(boolean show)
	{
		if (show)
		{
			SwvProperties props = target.getSwvProperties();

			if (canConfigure())
			{
				configured = commonConfigure(getType(), props);
				if (!configured)
				{
					// This early return skips enableActions, leaving the toolbar state as it was.
					return configured;
				}

				try
				{
					// The base traceConfigure returns false, so a view becomes configured only if
					// its subclass overrides this.
					configured = traceConfigure(getType(), props);
					if (configured)
					{
						setTraceStatusItem(getTitle());
					}
				}
				catch (SwvException e)
				{
					configured = false;
					Activator.getDefault().reportException(e);
				}
			}
		}
		else
		{
			// Guarded by configured, so a second call, such as terminate followed by dispose, does
			// nothing.
			if (configured)
			{
				// The timer is stopped before the trace is unconfigured and the shared status item
				// cleared.
				traceStop();
				traceUnconfigure();
				setTraceStatusItem(null);
				configured = false;
			}
		}

		enableActions(configured);
		return configured;
	}

	public abstract void configureToolBar(IToolBarManager tbm);

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{
		// Actions are created before the toolbar is built so subclasses' configureToolBar can find
		// the action fields set.
		registerPartListener();
		createActions();
		initializeToolBar();
		// Registers for debug context changes on this part's site; dispose removes the
		// registration.
		DebugUITools.addPartDebugContextListener(getSite(), this);
	}

	public abstract void debugContextChanged(Object source, Object context);

	public void debugContextChanged(DebugContextEvent event)
	{
		Reporter.trace("com.fenvavio.dsfswv", "The event is: " + event); //$NON-NLS-1$ //$NON-NLS-2$
		// Only events carrying the ACTIVATED bit are acted on; other context changes are only
		// traced.
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0)
		{
			contextActivated(event.getContext());
		}
	}

	protected void contextActivated(ISelection selection)
	{
		// Only the first element of a structured selection is used, and only if it is IAdaptable.
		if (!isPinned || target == null)
		{
			if (selection instanceof IStructuredSelection)
			{
				Object element = ((IStructuredSelection) selection).getFirstElement();
				if (element instanceof IAdaptable)
				{
					setTarget(SwvController.getDefault().getTarget(((IAdaptable) element)));
				}
			}
		}
	}

	/**
	 * Ignores the change when the new target is the same object, when both targets share the same
	 * launch, or while the view is configured, so a configured view keeps its target until it is
	 * unconfigured.
	 */
	protected void setTarget(AbstractSwvTarget newTarget)
	{
		if (target == newTarget)
		{
			return;
		}
		if (target != null && newTarget != null && (target.getCurrentLaunch() == newTarget.getCurrentLaunch()))
		{
			return;
		}
		if (isOkToChangeTarget() == false)
		{
			return;
		}

		// The view's listener moves from the old target to the new one, and a non-null new target
		// also gets the view registered in its view registry before the model is refreshed.
		if (target != null)
		{
			target.removeListener(this);
		}

		target = newTarget;

		if (target != null)
		{
			target.addListener(this);
			target.getViewRegistry().registerSwvViewPart(this);

		}
		refreshModel();
	}

	/**
	 * A target change is allowed only while the view is not configured.
	 */
	protected boolean isOkToChangeTarget()
	{
		if (configured == false)
		{
			return true;
		}
		return false;
	}

	/**
	 * Hook called after every accepted target change, including a change to null; empty by
	 * default.
	 */
	protected void refreshModel()
	{
	}

	public abstract void fillContextMenu(IMenuManager manager);

	public abstract void fillLocalPullDown(IMenuManager manager);

	public abstract org.eclipse.swt.widgets.Composite getControl();

	public abstract int getDialogType();

	public abstract String getIconName();

	public IPath getLocation()
	{
		return target.getLocation();
	}

	public String[] getSaveExtensions()
	{
		return null;
	}

	public abstract String getTitle();

	public void getViewProperties(IMemento memento)
	{
	}

	public abstract void modelUpdated(Object object) throws SwvException;

	/**
	 * If the calling thread owns no Display, the update is queued with asyncExec on the default
	 * display; otherwise it runs at once. In both paths an SwvException is traced, not rethrown.
	 */
	public void reportModelUpdated(final Object object)
	{
		if (Display.findDisplay(Thread.currentThread()) == null)
		{

			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						modelUpdated(object);
					}
					catch (SwvException e)
					{
						Activator.getDefault().trace(e);
					}
				}
			});
		}
		else
		{
			try
			{
				modelUpdated(object);
			}
			catch (SwvException e)
			{
				Activator.getDefault().trace(e);
			}
		}
	}

	public abstract void setFocus();

	public void setViewProperties(IMemento memento)
	{
	}

	public abstract void setVisible(boolean isVisible);

	public abstract void timerEventOccured(boolean force, long time);

	/**
	 * Default returns false, which keeps configure from marking the view configured.
	 */
	public boolean traceConfigure(int traceType, SwvProperties props) throws SwvException
	{
		return false;
	}

	public void traceInit()
	{
	}

	public void tracePause()
	{
	}

	public void traceResume()
	{
	}

	public boolean traceSave(String tracePath)
	{
		return false;
	}

	/**
	 * A one-time start leaves continuous false, a repeating one sets it true; oneTime goes to the
	 * target as the timer's force flag and refresh as the interval.
	 */
	private void traceStart(boolean oneTime, int refresh)
	{
		continuous = !oneTime;

		target.startTimer(this, oneTime, refresh);
	}

	/**
	 * The properties argument is ignored; the interval comes from the plugin preference named
	 * refresh.
	 */
	public void traceStart(SwvProperties props, boolean oneTime)
	{
		traceStart(oneTime, Activator.getDefault().getPreferenceStore().getInt("refresh")); //$NON-NLS-1$
	}

	/**
	 * Clears continuous even when no target is bound, in which case no timer is stopped.
	 */
	public void traceStop()
	{
		continuous = false;

		if (target != null)
		{
			target.stopTimer(this);
		}
	}

	public void traceTerminate()
	{
	}

	protected void traceClear()
	{
	}

	private void initializeToolBar()
	{
		configureToolBar(getViewSite().getActionBars().getToolBarManager());
	}

	/**
	 * Only kind 1 is handled, and its source is cast to DebugEvent, so that kind must carry a
	 * DebugEvent.
	 */
	public void debugEventOccured(int kind, int detail, Object source)
	{
		if (kind == 1)
		{
			DebugEvent event = (DebugEvent) source;
			Object object = event.getSource();

			handleDebugEvent(event, object);
		}
	}

	/**
	 * A TERMINATE for an object equal to the bound target, or for any thread whose debug target is
	 * a CRTCDebugTarget, terminates and unconfigures this view; a CREATE for any CRTCDebugTarget
	 * clears the trace. For example, a thread terminate from another CRT session also unconfigures
	 * this view.
	 */
	public void handleDebugEvent(DebugEvent event, Object object)
	{
		final boolean objIsTarget = object != null && object.equals(target);
		final boolean objIsCRTThread = (object instanceof ICThread)
				&& (((ICThread) object).getDebugTarget() instanceof CRTCDebugTarget);
		final boolean objIsCRTCDebugTarget = (object instanceof CRTCDebugTarget);

		if (event.getKind() == DebugEvent.TERMINATE)
		{
			if (objIsTarget || objIsCRTThread)
			{
				handleTerminateDebugEvent();
			}
		}
		else if (event.getKind() == DebugEvent.CREATE)
		{
			if (objIsCRTCDebugTarget)
			{
				traceClear();
			}
		}
	}

	/**
	 * traceTerminate runs first, then configure(false) stops the timer and unconfigures.
	 */
	public void handleTerminateDebugEvent()
	{
		traceTerminate();
		configure(false);
	}

	/**
	 * The following code invoked from the UI
	 */
	public void doSave()
	{
		if (target == null)
		{
			Reporter.showMessageBox("Saving data", "No data to save.", 3);
			return;
		}
		FileDialog sd = new FileDialog(getViewSite().getShell(), SWT.SAVE);
		sd.setText(Messages.getString("AbstractSwvViewPart.2")); //$NON-NLS-1$
		sd.setFilterExtensions(getSaveExtensions());

		// Dialog defaults come from the program path: for example, /work/app/Debug/app.elf gives
		// filter path /work/app/Debug and file name app.
		String programName = CRTDebugUtils.getProgramName(target.getLaunch());
		IPath path = new Path(programName);
		sd.setFilterPath(path.removeLastSegments(1).toOSString());

		sd.setFileName(path.removeFileExtension().lastSegment());
		// A cancelled dialog returns null, so nothing is saved and no message is shown.
		String tracePath = sd.open();
		int ret = 0;
		if (tracePath != null)
		{
			// A failed save only posts a status-line message.
			ret = (traceSave(tracePath) ? 0 : 1);
			if (ret != 0)
			{
				Reporter.statusMessage(Messages.getString("AbstractSwvViewPart.3"), false); //$NON-NLS-1$
			}
		}
	}

	public void doAbout()
	{
		SwvRedTraceInfoDialog dialog = new SwvRedTraceInfoDialog(getViewSite().getShell());
		dialog.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// The view is unconfigured while its target listener is still attached, and only then are
		// the listeners, the formatter and the part itself disposed.
		disposing = true;
		configure(false);
		isDisposed = true;
		if (target != null)
		{
			target.removeListener(this);
		}
		deregisterPartListener();
		DebugUITools.removePartDebugContextListener(getSite(), this);
		swvFormatter.dispose();
		super.dispose();
	}

	public boolean isDisposed()
	{
		return isDisposed;
	}

	public boolean isConfigured()
	{
		return configured;
	}

	public boolean isContinuous()
	{
		return continuous;
	}

	/**
	 * Any configure change unconfigures this view, whichever view is passed in.
	 */
	public void configureChange(AbstractSwvViewPart view)
	{
		configure(false);
	}

	/**
	 * Needs a bound target.
	 */
	public void notifyConfigureChange()
	{
		target.getViewRegistry().notifyConfigureChange(this);
	}

	public void createActions()
	{
		settingsAction = new Action(Messages.getString("AbstractSwvViewPart.4")) //$NON-NLS-1$
		{
			public void run()
			{
				if (canConfigure())
				{
					SwvProperties props = target.getSwvProperties();
					boolean ok = target.doSettingsDialog(props, AbstractSwvViewPart.this);
					if (ok)
					{
						// Passes null as the view after the settings dialog returns OK.
						target.getViewRegistry().notifyConfigureChange(null);
					}
				}
			}
		};

		settingsAction.setText(Messages.getString("AbstractSwvViewPart.4")); //$NON-NLS-1$
		settingsAction.setToolTipText(Messages.getString("AbstractSwvViewPart.4")); //$NON-NLS-1$
		settingsAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("configure")); //$NON-NLS-1$

		continuousRefreshAction = new Action(Messages.getString("AbstractSwvViewPart.0"), IAction.AS_CHECK_BOX) //$NON-NLS-1$
		{
			public void run()
			{
				// Without a target the check box is reset so it does not appear to be running.
				if (target == null)
				{
					Activator.getDefault().reportError("No valid target selected");
					setChecked(false);
					return;
				}
				if (isChecked())
				{
					if (!configured)
					{
						// The registry is told that this view is about to configure before it
						// configures itself; it still starts only if configuration succeeds.
						target.getViewRegistry().notifyConfigureChange(AbstractSwvViewPart.this);
						configure(isChecked());
					}
					if (configured)
					{
						traceStart(null, false);
					}
				}
				else
				{
					traceStop();
				}
				enableActions(configured);
			}
		};
		continuousRefreshAction.setText(Messages.getString("AbstractSwvViewPart.0")); //$NON-NLS-1$
		continuousRefreshAction.setToolTipText(Messages.getString("AbstractSwvViewPart.0")); //$NON-NLS-1$
		continuousRefreshAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("run")); //$NON-NLS-1$

		// Refresh configures the view if needed or stops a running continuous trace, then starts a
		// one-shot timer and calls timerEventOccured directly with force true so data shows at
		// once.
		refreshAction = new Action()
		{
			public void run()
			{
				if (target == null)
				{
					Activator.getDefault().reportError("No valid target selected");
					return;
				}
				if (!configured)
				{
					target.getViewRegistry().notifyConfigureChange(AbstractSwvViewPart.this);
					configure(true);
					continuous = false;
				}
				else
				{
					if (continuous)
					{
						traceStop();
					}
				}
				if (configured)
				{
					traceStart(null, true);
					// force an update
					timerEventOccured(true, System.currentTimeMillis());
				}

				enableActions(configured);
			}
		};

		refreshAction.setText(Messages.getString("AbstractSwvViewPart.1")); //$NON-NLS-1$
		refreshAction.setToolTipText(Messages.getString("AbstractSwvViewPart.1")); //$NON-NLS-1$
		refreshAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("refresh")); //$NON-NLS-1$

		saveAction = new Action(Messages.getString("AbstractSwvViewPart.2"), IAction.AS_PUSH_BUTTON) //$NON-NLS-1$
		{
			public void run()
			{
				doSave();
			}
		};
		saveAction.setText(Messages.getString("AbstractSwvViewPart.2")); //$NON-NLS-1$
		saveAction.setToolTipText(Messages.getString("AbstractSwvViewPart.2")); //$NON-NLS-1$
		saveAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("save")); //$NON-NLS-1$
		saveAction.setChecked(false);

		aboutAction = new Action(Messages.getString("AbstractSwvViewPart.5")) //$NON-NLS-1$
		{
			public void run()
			{
				doAbout();
			}
		};
		aboutAction.setText(Messages.getString("AbstractSwvViewPart.5")); //$NON-NLS-1$
		aboutAction.setToolTipText(Messages.getString("AbstractSwvViewPart.5")); //$NON-NLS-1$
		aboutAction.setImageDescriptor(Activator.getDefault().getImageDescriptor("crt16x16")); //$NON-NLS-1$
	}

	/**
	 * Settings, continuous and save are enabled in every state; only refresh depends on
	 * continuous, and the continuous action's text and check state follow it.
	 */
	protected void enableActions(boolean enable)
	{
		settingsAction.setEnabled(true);
		refreshAction.setEnabled(!continuous);
		continuousRefreshAction.setEnabled(true);
		saveAction.setEnabled(true);

		if (continuous)
		{
			continuousRefreshAction.setText("Stop trace");
		}
		else
		{
			continuousRefreshAction.setText("Start trace");
		}
		continuousRefreshAction.setChecked(continuous);
	}

	/**
	 * Called when this view becomes visible
	 */
	protected void becomesVisible()
	{

		// Reads the global debug context, so a view shown later picks up the current target under
		// the same setTarget rules.
		IAdaptable debugContext = DebugUITools.getDebugContext();
		setTarget(SwvController.getDefault().getTarget(debugContext));

	}

	protected void becomesHidden()
	{
	}

	/**
	 * Guarded by the null check, so repeated calls add the listener only once;
	 * deregisterPartListener resets the field so it can be added again.
	 */
	protected void registerPartListener()
	{
		if (fPartListener == null)
		{
			fPartListener = new DebugViewPartListener();
			getSite().getPage().addPartListener(fPartListener);
		}
	}

	protected void deregisterPartListener()
	{
		if (fPartListener != null)
		{
			getSite().getPage().removePartListener(fPartListener);
			fPartListener = null;
		}
	}

	private DebugViewPartListener fPartListener;

	/**
	 * Reacts only to hidden and visible events for this part; getPart(false) does not restore a
	 * part that has not been created.
	 */
	private class DebugViewPartListener implements IPartListener2
	{
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partActivated(IWorkbenchPartReference ref)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partBroughtToTop(IWorkbenchPartReference ref)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partClosed(IWorkbenchPartReference ref)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partDeactivated(IWorkbenchPartReference ref)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partOpened(IWorkbenchPartReference ref)
		{
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partHidden(IWorkbenchPartReference ref)
		{
			if (ref.getPart(false) == AbstractSwvViewPart.this)
			{
				fIsVisible = false;
				becomesHidden();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partVisible(IWorkbenchPartReference ref)
		{
			if (ref.getPart(false) == AbstractSwvViewPart.this)
			{
				fIsVisible = true;
				becomesVisible();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partInputChanged(IWorkbenchPartReference ref)
		{
		}
	}

	/**
	 * synchronized covers only posting the Runnable; the status line is changed later on the UI
	 * thread, in call order.
	 */
	public synchronized void setTraceStatusItem(final String name)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Removal uses the active workbench window's status line manager and resets the
				// shared field, so the next name creates a new item.
				if (traceStatusItem != null && name == null)
				{
					WorkbenchWindow mw = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IStatusLineManager statusLineManager = mw.getStatusLineManager();
					statusLineManager.remove(SWV_TRACE_STATUS);
					statusLineManager.update(false);
					traceStatusItem = null;
				}

				if (name != null)
				{
					if (traceStatusItem == null)
					{
						// The item is created visible with a width of 14 characters.
						traceStatusItem = new StatusLineContributionItem(SWV_TRACE_STATUS, true, 14);
						((WorkbenchWindow) PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow()).getStatusLineManager().add(traceStatusItem);
					}
					traceStatusItem.setErrorText(name);
					traceStatusItem.setToolTipText(SWV_TRACE_STATUS_TOOLTIP_PREFIX + " " + name + " "
							+ SWV_TRACE_STATUS_TOOLTIP_SUFFIX);
					// Updates the item's parent contribution manager so the new text is shown.
					traceStatusItem.getParent().update(false);
				}
			}
		});
	}
	
	public AbstractSwvTarget getTarget()
	{
		return target;
	}
}
