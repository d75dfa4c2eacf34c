/*
 * Coordinates the trace views of a debug session through one lazily created shared instance. It
 * keeps the registered view parts, a shared refresh timer and its listeners, a count of traces
 * started in the session, and a status-line item. Before a view configures, canConfigure checks
 * the target state, the SWV connection, and an allowance that comes from the license and the
 * firmware. commonConfigure then shows the settings dialog once per session, stores the properties
 * in the launch configuration and posts a baud-rate request. Timer ticks reach listeners unless
 * the target is paused, and a thread TERMINATE event resets the session state on the UI thread.
 */
package com.fenvavio.dsfswv.views.master;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugmgr.debug.ICRTDebugListener;
import com.fenvavio.debugmgr.mi.CRTDebugManager;
import com.fenvavio.debugmgr.model.CRTCDebugTarget;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.controller.SwvManager;
import com.fenvavio.dsfswv.packets.SwvLoadELFSymbols;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewParent;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvTimerEventNotifier;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;
import com.fenvavio.utils.license.types.UNREGISTERED;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TimerTask;

import org.eclipse.cdt.debug.core.model.ICThread;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

/**
 * 
 * class SwvViews
 * 
 * The SwvViews class manages shared resources among the trace views.  It is meant to be a singleton.
 * 
 */
@SuppressWarnings("synthetic-access")
public class SwvViews implements AbstractSwvViewParent, ICRTDebugListener
{
	/* Instance of the singleton SwvViews */
	private static volatile SwvViews viewsManager = null;

	/**
	 * Static status-bar item that shows the last configured view's title; it is created on the
	 * first non-null status and removed when the status is cleared.
	 */
	private static StatusLineContributionItem traceStatusItem = null;

	/**
	 * Launch configuration attribute that holds the SWV properties text; it is also written as the
	 * header comment when the properties are stored.
	 */
	private static final String SWV_LAUNCH_ATTRIBUTE = "SWV";
	private static final String SWV_TRACE_STATUS = "com.fenvavio.dsfswv.trace";
	private static final String SWV_TRACE_STATUS_TOOLTIP_PREFIX = Messages.getString( "SwvViews.17" );
	private static final String SWV_TRACE_STATUS_TOOLTIP_SUFFIX = Messages.getString( "SwvViews.18" );

	/**
	 * Set in the constructor, where this instance also registers itself as the manager's listener.
	 */
	private CRTDebugManager debugManager = null;

	/**
	 * Receivers of timer ticks; the list is cleared when a new timer is created and when the timer
	 * stops.
	 */
	private ListenerList listenerList = new ListenerList();

	/**
	 * Daemon timer that drives periodic refreshes; null means none is scheduled, which is what
	 * isTimerRunning reports.
	 */
	private java.util.Timer refreshTimer = null;
	/**
	 * Traces allowed by canConfigure since the last reset in swvTerminate; only consulted under
	 * TRACE_ALLOW_ONCE.
	 */
	private int traceCount;

	/**
	 * Allowance levels produced by getTraceAllowed: no trace, one trace per session, or unlimited.
	 */
	public static final int TRACE_DISALLOWED = 0;
	public static final int TRACE_ALLOW_ONCE = 1;
	public static final int TRACE_ALLOWED = 2;

	private ArrayList<AbstractSwvViewPart> swvViewPartList;
	/**
	 * True once the settings dialog has been accepted in this session; swvTerminate clears it so
	 * the next session asks again.
	 */
	private boolean gotClockSettings = false;

	/**
	 * Both paths leave traceCount at 0, because int fields start at zero.
	 */
	public SwvViews()
	{
		swvViewPartList = new ArrayList<AbstractSwvViewPart>();
		debugManager = CRTDebugManager.getDefault();
		debugManager.addListener( this );
		if ( !debugManager.isSwvRunning() )
		{
			return;
		}

		traceCount = 0;

	}

	public void registerSwvViewPart( AbstractSwvViewPart theView )
	{
		// Duplicates are ignored, so a view registered twice is still notified only once per
		// change.
		if ( !swvViewPartList.contains( theView ) )
		{
			swvViewPartList.add( theView );
		}
	}

	public void unregisterSwvViewPart( AbstractSwvViewPart theView )
	{
		swvViewPartList.remove( theView );
	}

	/**
	 * Notifies the other registered views that theView changed, then shows theView's title in the
	 * status bar; a null theView clears the status item instead.
	 */
	public void notifyConfigureChange( AbstractSwvViewPart theView )
	{

		for ( int i = 0; i < swvViewPartList.size(); i++ )
		{
			if ( !swvViewPartList.get( i ).equals( theView ) )
			{
				swvViewPartList.get( i ).configureChange( theView );
			}
		}
		// Update tracestatus string.
		if ( theView == null )
		{

			setTraceStatusItem( null );
		}
		else
		{
			setTraceStatusItem( theView.getTitle() );
		}
	}

	/**
	 * The first registered view that is an instance of ofClass decides, and subclasses match too;
	 * false when no view matches.
	 */
	public boolean isConfigured( Class<?> ofClass )
	{
		for ( int i = 0; i < swvViewPartList.size(); i++ )
		{
			if ( ofClass.isInstance( swvViewPartList.get( i ) ) )
			{
				return swvViewPartList.get( i ).isConfigured();
			}
		}
		return false;
	}

	public boolean isContinuous( Class<?> ofClass )
	{
		for ( int i = 0; i < swvViewPartList.size(); i++ )
		{
			if ( ofClass.isInstance( swvViewPartList.get( i ) ) )
			{
				return swvViewPartList.get( i ).isContinuous();
			}
		}
		return false;
	}

	/**
	 * Returns null when no registered view is an instance of ofClass.
	 */
	public AbstractSwvViewPart getViewPart( Class<?> ofClass )
	{
		for ( int i = 0; i < swvViewPartList.size(); i++ )
		{
			if ( ofClass.isInstance( swvViewPartList.get( i ) ) )
			{
				return swvViewPartList.get( i );
			}
		}
		return null;
	}

	@Override
	public boolean canConfigure( int type, AbstractSwvViewPart viewPart )
	{

		// The target must be running or suspended; otherwise an error is reported and nothing is
		// counted.
		if ( ( !isTargetRunning() ) && ( !isTargetSuspended() ) )
		{
			Activator.getDefault().reportError( Messages.getString( "SwvViews.14" ) );
			return false;
		}
		
		if ( ( !isSwvConnected() ) )
		{
			// The SWV RX thread is not running....
			Activator.getDefault().reportError( Messages.getString( "SwvViews.1" ) );
			return false;
		}
		else
		{
			// Manage the trace allowed count.
			int traceAllowed = getTraceAllowed();
			String message = null;
			// Example under TRACE_ALLOW_ONCE: the first call finds traceCount 0, so there is no
			// message and the count becomes 1. The second call finds 1 >= 1, shows the message and
			// returns false. Under TRACE_ALLOWED no message is ever set.
			if ( traceAllowed == SwvViews.TRACE_DISALLOWED )
			{
				message = String.format( Messages.getString( "SwvViews.19" ), getLicenseName() );
			}
			else if ( traceAllowed == SwvViews.TRACE_ALLOW_ONCE )
			{
				if ( traceCount >= 1 )
				{
					message = String.format( Messages.getString( "SwvViews.2" ), getLicenseName() );
				}
			}

			if ( message != null )
			{
				Reporter.showMessageBox( 1, viewPart.getViewSite().getPart().getTitle(), message, 3 );
				return false;
			}

			// The count rises only when configuring is allowed, so refused attempts do not use up
			// the allowance.
			traceCount++;

		}
		return true;
	}

	/**
	 * Cancel returns false without saving. If open throws, the exception is only traced and the
	 * method still saves the properties and loads the symbols.
	 */
	public boolean doSettingsDialog( SwvProperties properties, AbstractSwvViewPart viewPart )
	{
		SwvConfigureRedTraceDialog dialog = new SwvConfigureRedTraceDialog( viewPart.getSite().getShell(), properties,
				gotClockSettings, viewPart.getTarget() );
		try
		{
			if ( dialog.open() == SwvConfigureRedTraceDialog.CANCEL )
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			Activator.getDefault().trace(ex);
		}

		saveSwvProperties( properties );
		// The symbols are loaded into the target's own SwvManager after the properties are saved.
		loadSymbols(viewPart.getTarget().getSwvManager());	
		
		return true;
	}

	@Override
	public boolean commonConfigure( int traceType, SwvProperties properties, AbstractSwvViewPart viewPart )
	{
		try
		{
			/* Pop the dialog if we haven't done it yet. */
			if ( ( gotClockSettings == false ) )
			{
				if ( !doSettingsDialog( properties, viewPart ) )
				{
					return false;
				}
				gotClockSettings = true;
			}

			// Save the properties.
			saveSwvProperties( properties );

			/* Set the baud rate */
			int clockRate = properties.getIntProperty( "clock" );
			SwvRequestBaudRateAndConnect baudRateRequest = new SwvRequestBaudRateAndConnect(
					SwvRequestBaudRateAndConnect.SET_BAUD, clockRate );
			baudRateRequest.post( viewPart.getTarget().getSwvManager() );
		}
		catch (SwvException e)
		{
			Activator.getDefault().reportException( e );
			return false;
		}

		return true;
	}

	@Override
	public boolean commonUnconfigure( int traceType )
	{
		stop();
		return true;
	}

	/**
	 * Handles debug events.
	 * 
	 * @param eventType
	 *            The type of event that has occurred.
	 * @param eventID
	 *            The subtype of event. Not used here.
	 * @param eventObject
	 *            The object that describes the event.
	 */
	@Override
	public void debugEventOccured( int eventType, int eventID, Object eventObject )
	{
		// Only event type 1 is handled, and its object is cast to DebugEvent; all other types are
		// ignored.
		switch (eventType)
		{
			/* IDE debug events */
			case 1:
			{
				DebugEvent event = (DebugEvent)eventObject;
				handleDebugEvent( event, event.getSource() );
			}
				break;
			default:
				break;
		}
	}

	private void doVisibility()
	{
	}

	/**
	 * Forced events are always delivered. Periodic ones are dropped while isPaused, that is, while
	 * the target is not running.
	 */
	private void fireTimerEvent( boolean force, long currentTimeMillis )
	{

		if ( force || ( !isPaused() ) )
		{
			getNotifier().notifyTimerEvent( force, currentTimeMillis );
		}
	}

	@Override
	public CommandFactory getCommandFactory( ILaunch launch )
	{
		if ( debugManager == null )
		{
			return null;
		}
		return debugManager.getGdbProcess( launch ).getTarget().getMISession().getCommandFactory();
	}

	@Override
	public ILaunch getCurrentLaunch()
	{
		if ( debugManager == null )
		{
			return null;
		}
		return debugManager.getCurrentLaunch();
	}

	@Override
	public IDebugTarget getDebugTarget()
	{
		return debugManager.getDebugTarget();
	}

	/* The license manager reports the license by throwing it. */
	private String getLicenseName()
	{
		String licenseText = UNREGISTERED.class.getSimpleName();
		try
		{
			LicenseManager licManager = new LicenseManager();
			licManager.getLicense();
		}
		catch (AbstractLicense e)
		{
			licenseText = e.getClass().getSimpleName();
		}
		catch (Exception e)
		{
			licenseText = UNREGISTERED.class.getSimpleName();
		}
		return licenseText;
	}

	@Override
	public IPath getLocation()
	{
		// Null when the current launch has no project.
		IProject project = getProject( getCurrentLaunch() );
		IPath location = null;

		if ( project != null )
		{
			location = project.getLocation();
		}

		return location;
	}

	@Override
	public MISession getMISession( ILaunch launch )
	{
		return debugManager.getGdbProcess( launch ).getTarget().getMISession();

	}

	private SwvTimerEventNotifier getNotifier()
	{
		// A new notifier is built for each event over the shared listener list.
		return new SwvTimerEventNotifier( listenerList );
	}

	@Override
	public String getProgramName( ILaunch theLaunch )
	{
		return CRTDebugUtils.getProgramName( theLaunch );
	}

	@Override
	public IProject getProject( ILaunch theLaunch )
	{
		return CRTDebugUtils.getProject( theLaunch );
	}

	@Override
	public SwvManager getSwvManager()
	{
		return SwvManager.getDefault( getCurrentLaunch() );
	}

	/**
	 * Reads the stored text from a working copy of the launch configuration, parses it, then sets
	 * hsFile to the project location plus hoststrings.xml. Any exception is swallowed and the
	 * properties loaded so far are returned. They are empty if the failure comes before load, and
	 * lack the hsFile override if getLocation returns null.
	 */
	@Override
	public SwvProperties getSwvProperties()
	{
		SwvProperties properties = new SwvProperties();
		try
		{
			ILaunchConfiguration launchConfig = getCurrentLaunch().getLaunchConfiguration();

			String swvData = launchConfig.getWorkingCopy().getAttribute( SwvViews.SWV_LAUNCH_ATTRIBUTE, "" );

			InputStream is = new ByteArrayInputStream( swvData.getBytes() );
			properties.load( is );

			/* Force the file location to be ProjectLocation+"/hoststrings.xml" */
			properties.setProperty( "hsFile", getLocation().append( "hoststrings.xml" ).toString() );
		}
		catch (Exception e1)
		{
		}
		return properties;
	}

	/**
	 * Starts at TRACE_DISALLOWED, so a getLicense call that returns without throwing leaves the
	 * trace disallowed. The catch clauses are tried in order, so EVALUATION_Expired is matched
	 * before EVALUATION.
	 */
	private int getTraceAllowed()
	{
		int traceAllowed = SwvViews.TRACE_DISALLOWED;
		try
		{

			LicenseManager licManager = new LicenseManager();
			licManager.getLicense();
		}
		catch (FULL e)
		{
			traceAllowed = SwvViews.TRACE_ALLOWED;
		}
		catch (EVALUATION_Expired e)
		{
			traceAllowed = SwvViews.TRACE_DISALLOWED;
		}
		catch (EVALUATION e)
		{
			traceAllowed = SwvViews.TRACE_ALLOW_ONCE;
		}
		catch (Exception e)
		{
			traceAllowed = SwvViews.TRACE_DISALLOWED;
		}
		/*
		 * Did the firmware tell us that we should override the current licensing?
		 */
		char rdbyte = debugManager.getStubCommandHandler().getExtraCapabilities();
		switch (rdbyte)
		{
			case (int)'r': // Disallow regardless of license
				traceAllowed = SwvViews.TRACE_DISALLOWED;
				break;
			case (int)'e': // Allow only one
				traceAllowed = SwvViews.TRACE_ALLOW_ONCE;
				break;

		}

		return traceAllowed;
	}

	/**
	 * Reacts only to TERMINATE from an ICThread whose target is a CRTCDebugTarget. The reset is
	 * posted with asyncExec because swvTerminate updates the workbench status line, which SWT
	 * allows only on the UI thread.
	 */
	public void handleDebugEvent( DebugEvent aDebugEvent, Object source )
	{

		switch (aDebugEvent.getKind())
		{
			case DebugEvent.TERMINATE:
				if ( source instanceof ICThread )
				{

					IDebugTarget threadTarget = ( (ICThread)source ).getDebugTarget();
					if ( threadTarget instanceof CRTCDebugTarget )
					{
						Display.getDefault().asyncExec( new Runnable()
						{

							@Override
							public void run()
							{
								swvTerminate();
								doVisibility();
							}
						} );
					}

				}
				break;
		}

	}

	@Override
	public boolean isPaused()
	{
		boolean res = false;

		// True exactly when the target is not running, including when it is suspended or there is
		// no debug manager.
		res = res | !isTargetRunning();
		return res;
	}

	@Override
	public boolean isSwvConnected()
	{

		// Connected means a manager exists for the current launch, supports SWV and is
		// initialized.
		SwvManager mgr = getSwvManager();
		if ( mgr != null )
		{
			if ( mgr.supportsSwv() && mgr.isInitialized() )
			{

					return true;
			}
			else
			{
				return false;
			}

		}
		else
		{
			return false;
		}

	}

	@Override
	public boolean isTargetRunning()
	{
		if ( debugManager == null )
		{
			return false;
		}
		return debugManager.isRunning();
	}

	@Override
	public boolean isTargetSuspended()
	{
		if ( debugManager == null )
		{
			return false;
		}
		return debugManager.isSuspended();

	}

	@Override
	public boolean isTimerRunning()
	{
		// Non-null only between creation in startTimer and cancellation in stopTimer.
		if ( refreshTimer != null )
		{
			return true;
		}
		return false;
	}

	/**
	 * Posts a symbol-load command with the program file, and skips it when no program name is
	 * found. On failure the status bar shows an error and the error is reported; on success it
	 * shows the symbol count and the ELF file the command reports. Both cases are traced, and a
	 * SwvException is reported.
	 */
	private void loadSymbols( SwvManager mgr )
	{
		try
		{
			boolean success = true;
			int symbolCount = 0;
			String elfFile = getProgramName( getCurrentLaunch() );
			if ( elfFile != null )
			{
				SwvLoadELFSymbols cmd = new SwvLoadELFSymbols((byte)1,(byte)1, elfFile );
				cmd.post( mgr );
				success = cmd.getSuccess();
				symbolCount = cmd.getSymbolCount();

				if ( !success )
				{
					Reporter.statusMessage( String.format( Messages.getString( "SwvViews.15" ), elfFile ), true ); //$NON-NLS-1$
					// Do a little extra for error reporting...
					Reporter.reportError( getClass().getSimpleName(),
							String.format( Messages.getString( "SwvViews.15" ), elfFile ) ); //$NON-NLS-1$
				}
				else
				{
					Reporter.statusMessage( String.format( Messages.getString( "SwvViews.16" ), symbolCount, cmd.getElfFile() ), false );
				}
				Activator.getDefault().trace( String.format( Messages.getString( "SwvViews.16" ), symbolCount, cmd.getElfFile() ) );

				Activator.getDefault().trace( elfFile );
			}

		}
		catch (SwvException ex)
		{
			Activator.getDefault().reportException( ex );
		}

	}

	/**
	 * A forced event, so views refresh even while the target is paused.
	 */
	public void refresh()
	{
		fireTimerEvent( true, System.currentTimeMillis() );
	}

	/**
	 * Writes the properties in properties-file format into a string, stores it under the SWV
	 * attribute of a working copy and saves that copy. Any failure is silently ignored.
	 */
	private void saveSwvProperties( Properties properties )
	{
		try
		{

			/* Save these properties to the launch configuration. */

			ILaunchConfiguration launchConfig = getCurrentLaunch().getLaunchConfiguration();
			ILaunchConfigurationWorkingCopy launchCopy = launchConfig.getWorkingCopy();

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			properties.store( os, SwvViews.SWV_LAUNCH_ATTRIBUTE );

			launchCopy.setAttribute( SwvViews.SWV_LAUNCH_ATTRIBUTE, os.toString() );

			launchCopy.doSave();
		}
		catch (Exception ex)
		{

		}

	}

	@Override
	public synchronized void startTimer( final ISwvTimerListener listener, boolean force, int timeoutMs )
	{

		if ( ( !force ) && ( timeoutMs > 0 ) )
		{
			if ( refreshTimer == null )
			{
				listenerList.clear();
				refreshTimer = new java.util.Timer( true );
				refreshTimer.schedule( new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							// Exceptions are caught and traced, because an uncaught one would end
							// the java.util.Timer thread and cancel all later ticks.
							fireTimerEvent( false, System.currentTimeMillis() );
						}
						catch (Exception e)
						{
							Activator.getDefault().trace(e.getMessage());
						}

					}
				}, 0, timeoutMs );
			}
		}

		// Add the listener
		listenerList.add( listener );
	}

	/**
	 * Under the one-trace allowance this ends the session at once, which also resets traceCount
	 * and gotClockSettings. The status message is cleared in every case.
	 */
	public void stop()
	{
		if ( getTraceAllowed() == SwvViews.TRACE_ALLOW_ONCE )
		{
			swvTerminate();
		}
		Reporter.statusMessage( null, true );
	}

	@Override
	public synchronized void stopTimer( ISwvTimerListener listener )
	{
		if ( listener != null )
		{
			listenerList.remove( listener );
		}

		if ( listenerList.isEmpty() || ( listener == null ) )
		{
			if ( refreshTimer != null )
			{
				refreshTimer.cancel();
				refreshTimer = null;
			}
			listenerList.clear();

		}
	}

	/**
	 * Clears the status item and message, stops all timer listeners, then posts a
	 * SwvLoadELFSymbols command with arguments 2, 2 and no file. Failures of that command are
	 * ignored so the reset below still happens.
	 */
	private void swvTerminate()
	{
		Reporter.traceMethod( null );
		/* Remove trace status text from the status bar. */
		setTraceStatusItem( null );
		Reporter.statusMessage( null, true );

		/* Stop the timer. */
		stopTimer( null );

		try {
			new SwvLoadELFSymbols((byte)2, (byte)2, null).post( getSwvManager() );
		}
		catch(Exception e) {
			// Do nothing...
		}

		// Resetting these makes the next configure show the dialog again and count traces from
		// zero.
		gotClockSettings = false;
		traceCount = 0;

	}
	
	/**
	 * Returns a reference to the singleton instance of <code>SwvViews</code>.
	 * The singleton {@link #viewsManager} will be instantiated if necessary.
	 */
	public static SwvViews getDefault()
	{
		// The volatile field is read without a lock, then checked again inside the synchronized
		// initializer, so only one instance is ever built.
		if ( viewsManager == null )
		{
			initializeViewsManager();
		}
		return viewsManager;
	}

	/**
	 * <p>
	 * Instantiates the singleton {@link #viewsManager} in a thread-safe manner.
	 * </p>
	 * This method will instantiate a new {@link #viewsManager} if and only if one
	 * does not already exist.
	 */
	private static synchronized void initializeViewsManager()
	{
		if ( viewsManager == null )
		{
			viewsManager = new SwvViews();
		}
	}

	/**
	 * Null removes the item if present. A non-null status creates and adds the item on first use,
	 * then sets its text and tooltip. Example: status "X" gives the tooltip prefix + " X " +
	 * suffix.
	 */
	public synchronized void setTraceStatusItem( String status )
	{
		if ( ( traceStatusItem != null ) && ( status == null ) )
		{
			// Needs an active workbench window, whose status line manager is reached through a
			// cast to WorkbenchWindow.
			IStatusLineManager slm = ( (WorkbenchWindow)PlatformUI.getWorkbench().getActiveWorkbenchWindow() )
					.getStatusLineManager();
			slm.remove( SwvViews.SWV_TRACE_STATUS );
			slm.update( false );
			traceStatusItem = null;
		}
		if ( status != null )
		{
			if ( traceStatusItem == null )
			{
				traceStatusItem = new StatusLineContributionItem( SwvViews.SWV_TRACE_STATUS, true, 14 );
				IStatusLineManager slm = ( (WorkbenchWindow)PlatformUI.getWorkbench().getActiveWorkbenchWindow() )
						.getStatusLineManager();

				slm.add( traceStatusItem );
			}
			traceStatusItem.setErrorText( status );
			traceStatusItem.setToolTipText( SWV_TRACE_STATUS_TOOLTIP_PREFIX + " " + status + " "
					+ SWV_TRACE_STATUS_TOOLTIP_SUFFIX );

			// Redraws the status line through the manager that owns the item.
			traceStatusItem.getParent().update( false );

		}

	}

}
