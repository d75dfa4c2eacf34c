package com.fenvavio.dsfswv.controller;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.utils.CRTDebugUtils;
import com.fenvavio.debugmgr.debug.ICRTDebugListener;
import com.fenvavio.dsfswv.Activator;
import com.fenvavio.dsfswv.packets.SwvLoadELFSymbols;
import com.fenvavio.dsfswv.packets.SwvRequestBaudRateAndConnect;
import com.fenvavio.dsfswv.views.helpers.AbstractSwvViewPart;
import com.fenvavio.dsfswv.views.helpers.SwvProperties;
import com.fenvavio.dsfswv.views.helpers.SwvTimerEventNotifier;
import com.fenvavio.dsfswv.views.master.ISwvTimerListener;
import com.fenvavio.dsfswv.views.master.Messages;
import com.fenvavio.dsfswv.views.master.SwvConfigureRedTraceDialog;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.window.Window;

/**
 * class for capturing debug events during a
 * debug session so that the SWV views can be properly updated
 * 
 */
public abstract class AbstractSwvTarget
{
	private static final String SWV_LAUNCH_ATTRIBUTE = "SWV";
	
	private ListenerList fListenerList = new ListenerList();
	private ListenerList fTimerListenerList = new ListenerList();
	protected ILaunch fLaunch;
	private Timer refreshTimer = null;
	protected int traceCount = 0;
	private boolean gotClockSettings = false;
	private SwvViewRegistry viewRegistry = new SwvViewRegistry();
	public static final int iStandardDebugEvent = 1;
	public static final int iContextDebugEvent = 2;

	/**
	 * Permission levels returned by getTraceAllowed. TRACE_ALLOW_ONCE permits one successful
	 * canConfigure until swvTerminate resets traceCount.
	 */
	public static final int
		TRACE_DISALLOWED = 0,
		TRACE_ALLOW_ONCE = 1 ,
		TRACE_ALLOWED = 2
	;
	/**
	 * Add a view to listen for SWV events
	 * 
	 * @param listener
	 */
	public synchronized void addListener(ICRTDebugListener listener)
	{
		fListenerList.add(listener);
	}

	/**
	 * Remove a view to listen for SWV events
	 * 
	 * @param listener
	 */
	public synchronized void removeListener(ICRTDebugListener listener)
	{
		fListenerList.remove(listener);
	}
	
	public ILaunch getLaunch()
	{
		return fLaunch;
	}
	/**
	 * Debug helper.
	 * 
	 * @param event
	 *            Event to display.
	 * @param o
	 *            Source object.
	 */
	protected void displayDebugEvent(DebugEvent event, Object o) {
		Reporter.trace(
				"com.fenvavio.dsfswv",
				String.format("> %s: data=%s", event.toString(),
						(o == null ? "null" : o.getClass().getSimpleName())));
	}

	/**
	 * Create a notifier for the registered debug listeners
	 * 
	 * @return
	 */
	private CRTDebugEventNotifier getNotifier()
	{
		return new CRTDebugEventNotifier();
	}
	/**
	 * Fire a debug event to listening views
	 * 
	 * @param detail
	 *            The detail, from DebugEvent
	 */
	protected void fireDebugEvent(int eventType, int detail, Object event)
	{
		getNotifier().notifyDebugEvent(eventType, detail, event);
	}

	/**
	 * Dispose of this object
	 */
	public abstract void dispose();

	
	public boolean canConfigure(AbstractSwvViewPart view)
	{
		String errorMessage = null;
		
		// The order of checks decides which error the user sees. A target that is neither running
		// nor suspended is refused before the SWV connection or the license is consulted.
		if (!isTargetRunning() && !isTargetSuspended())
		{
			Activator.getDefault().reportError(Messages.getString("SwvViews.14")); //$NON-NLS-1$
			return false;
		}
		else if (!isSwvConnected())
		{
			Activator.getDefault().reportError(Messages.getString("SwvViews.1")); //$NON-NLS-1$
			return false;
		}
		int traceAllowed = getTraceAllowed();
		if ( traceAllowed == TRACE_DISALLOWED )
			errorMessage = String.format(Messages.getString("SwvViews.19")
				, ProductConfiguration.getLicenseName()
			); //$NON-NLS-1$
		else if ( (traceAllowed == TRACE_ALLOW_ONCE) && (traceCount >= 1) )
			errorMessage = String.format(Messages.getString("SwvViews.2")
				, ProductConfiguration.getLicenseName()
			); //$NON-NLS-1$
			
		if ( errorMessage != null )
		{
			Reporter.showMessageBox(
				1,
				view.getViewSite().getPart().getTitle(),
				errorMessage,
				3
			);
			return false;
		}
		else
		{
			// Counts only calls that passed every check, so a refused attempt never uses up the
			// single allowed trace.
			traceCount++;
			return true;
		}
	}


	private int getTraceAllowed()
	{
		int traceAllowed = TRACE_DISALLOWED;
		LicenseManager lm = new LicenseManager();
		
		try
		{
			// getLicense reports the license kind through the exception it throws. Any other
			// exception, or no exception at all, leaves TRACE_DISALLOWED.
			lm.getLicense();
		}
		catch( FULL ex)
		{
			traceAllowed = TRACE_ALLOWED;
		}
		catch( EVALUATION_Expired ex)
		{
			traceAllowed = TRACE_DISALLOWED;
		}
		catch( EVALUATION ex)
		{
			traceAllowed = TRACE_ALLOW_ONCE;
		}
		catch( Exception ex)
		{
		}
		
		// The stub's capabilities override the license
		switch( getStubLicenceInfo() )
		{
		case 'r':
			traceAllowed = TRACE_DISALLOWED;
			break;
		case 'e':
			traceAllowed = TRACE_ALLOW_ONCE;
			break;
		}

		return traceAllowed;
	}

	protected abstract char getStubLicenceInfo();

	/**
	 * @param properties
	 * @param view
	 * @return
	 */
	public boolean commonConfigure(SwvProperties properties,
			AbstractSwvViewPart view)
	{
		try
		{
			// If no clock, display settings page
			if ((!gotClockSettings) && !this.doSettingsDialog(properties, view))
			{
				return false;
			}
			// Save properties
			this.saveSwvProperties(properties);
			// Read after the save, so the connect request uses the clock value just stored.
			int clock = properties.getIntProperty("clock");
			(new SwvRequestBaudRateAndConnect(
					SwvRequestBaudRateAndConnect.SET_BAUD,
					clock)).post(this.getSwvManager());
			return true;
		}
		catch (SwvException e)
		{
			Activator.getDefault().reportException(e);
			return false;
		}
	}

	/**
	 * @param traceType
	 * @return
	 */
	public boolean commonUnconfigure(int traceType)
	{
		
		this.stop();
		return true;
	}


	public ILaunch getCurrentLaunch()
	{
		return fLaunch;
	}

	/**
	 * Get a CDT target type
	 * 
	 * what this really is is IDebugTarget associated with this launch
	 * @return
	 */
	public abstract IDebugTarget getDebugTarget();

	/**
	 * 
	 * @return The Filesystem path of the current project
	 */
	public IPath getLocation()
	{
		IProject prj = this.getProject(this.getCurrentLaunch());
		IPath ret = null;
		if (prj != null)
		{
			ret = prj.getLocation();
		}
		return ret;
	}

	/**
	 * Get the .elf filename value from an ILaunch
	 * 
	 * @param iLaunch
	 *            The launch
	 * @return The full path name of the .elf file
	 */
	public String getProgramName(ILaunch iLaunch)
	{
		return CRTDebugUtils.getProgramName(iLaunch);
	}

	/**
	 * Get a Project object given a Launch
	 * 
	 * @param iLaunch
	 *            An ILaunch object.
	 * @return Result or null.
	 */
	public IProject getProject(ILaunch iLaunch)
	{
		return CRTDebugUtils.getProject(iLaunch);
	}

	/**
	 * Get an SWVManager object for the current ILaunch.
	 * 
	 * @return Result.
	 */
	public SwvManager getSwvManager()
	{
		return SwvManager.getDefault(this.getCurrentLaunch());
	}

	/**
	 * Load the SWV properties stored in the launch configuration
	 * 
	 * @return
	 */
	public SwvProperties getSwvProperties()
	{
		SwvProperties ret = new SwvProperties();
		try
		{
			ILaunchConfiguration lc = this.getCurrentLaunch().getLaunchConfiguration();
			lc = lc.getWorkingCopy();
			String attr = lc.getAttribute(SWV_LAUNCH_ATTRIBUTE, "");
			// An empty or missing attribute yields empty properties. Any failure, such as no
			// launch or no project location, returns whatever was loaded so far without hsFile.
			ret.load(new ByteArrayInputStream(attr.getBytes()));
			ret.setProperty("hsFile",
					this.getLocation().append("hoststrings.xml").toString());
		}
		catch (Exception e)
		{
			// ignored
		}
		return ret;
	}

	public boolean isPaused()
	{
		boolean ret = false;
		// Anything that is not running counts as paused, including a suspended or disconnected
		// target.
		ret |= !this.isTargetRunning();
		return ret;
	}

	public boolean isSwvConnected()
	{
		boolean ret = false;
		SwvManager swvMgr = this.getSwvManager();
		if (swvMgr != null)
		{
			if (swvMgr.supportsSwv() && swvMgr.isInitialized())
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Retrieve the state of the debugger
	 * 
	 * @return true if the target is running
	 */
	public abstract boolean isTargetRunning(); 
	
	/**
	 * Retrieve the suspended state of the debugger
	 * 
	 * @return true if the target is suspended
	 */
	public abstract boolean isTargetSuspended();
	
	public boolean isTimerRunning()
	{
		if (this.refreshTimer != null)
		{
			return true;
		}
		return false;
	}

	synchronized public void startTimer(ISwvTimerListener listener, boolean paused, int refreshRate)
	{
		// Only the first qualifying call creates the timer. Later calls, or calls while paused or
		// with a rate of 0 or less, just register the listener. Creating the timer clears
		// listeners registered before it existed.
		if (!paused && (refreshRate > 0) && this.refreshTimer == null)
		{
			this.fTimerListenerList.clear();
			// The daemon thread does not block JVM exit. The first tick is immediate, then one
			// every refreshRate milliseconds.
			this.refreshTimer = new Timer(true);
			this.refreshTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// This runs on the timer thread. Catching here keeps one failing tick from
					// ending the Timer, which stops for good on an uncaught exception.
					try
					{
						fireTimerEvent(false, System.currentTimeMillis());
					}
					catch (Exception e)
					{
						Activator.getDefault().trace(e.getMessage());
					}
				}
			}, 0, refreshRate);
		}
		this.fTimerListenerList.add(listener);
	}

	synchronized public void stopTimer(ISwvTimerListener listener)
	{
		// A null listener stops the timer and drops all listeners. Otherwise the timer stops only
		// when the last listener is removed.
		if (listener != null)
		{
			this.fTimerListenerList.remove(listener);
		}
		if (this.fTimerListenerList.isEmpty() || listener == null)
		{
			if (this.refreshTimer != null)
			{
				this.refreshTimer.cancel();
				this.refreshTimer = null;
			}
			this.fTimerListenerList.clear();
		}
	}

	/**
	 * Send a notification to all timer listening views
	 * 
	 * @param refresh
	 *            True to refresh on pause
	 * @param time
	 *            Current time in milliseconds
	 */
	private void fireTimerEvent(boolean refresh, long time)
	{
		// Periodic ticks are suppressed while paused. Explicit refresh requests are delivered
		// anyway.
		if (refresh || !isPaused())
		{
			getTimerNotifier().notifyTimerEvent(refresh, time);
		}
	}

	private SwvTimerEventNotifier getTimerNotifier()
	{
		return new SwvTimerEventNotifier(fTimerListenerList);
	}

	/**
	 * @param properties
	 * @param view
	 */
	public boolean doSettingsDialog(SwvProperties properties,
			AbstractSwvViewPart view)
	{
		SwvConfigureRedTraceDialog settings = new SwvConfigureRedTraceDialog(
				view.getSite().getShell(), properties,
				this.gotClockSettings, this);
		try
		{
			// An exception from open is only traced and treated like OK: the properties are still
			// saved and symbols loaded.
			if (settings.open() == Window.CANCEL)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Activator.getDefault().trace(e);
		}
		this.saveSwvProperties(properties);
		this.loadSymbols();
		this.gotClockSettings = true;
		return true;
	}

	/**
	 * Save properties as a String attribute of the launch configuration
	 * 
	 * @param properties
	 *            SWV properties
	 */
	private void saveSwvProperties(Properties properties)
	{
		try
		{
			ILaunchConfiguration lc = this.getCurrentLaunch().getLaunchConfiguration();
			ILaunchConfigurationWorkingCopy newLc = lc.getWorkingCopy();
			ByteArrayOutputStream propertyStream = new ByteArrayOutputStream();
			// Properties are stored as one string attribute under "SWV", the key getSwvProperties
			// reads back. Save failures are silently ignored.
			properties.store(propertyStream, SWV_LAUNCH_ATTRIBUTE);
			newLc.setAttribute(SWV_LAUNCH_ATTRIBUTE, propertyStream.toString());
			newLc.doSave();
		}
		catch (Exception e)
		{
			// ignored
		}
	}

	/**
	 * Load symbols into RedTrace.
	 */
	private void loadSymbols()
	{
		try
		{
			String programName = this.getProgramName(this.getCurrentLaunch());
			if (programName !=null ){
				SwvLoadELFSymbols symbolCommand =
					new SwvLoadELFSymbols(
							SwvLoadELFSymbols.FnLoadFile,
							SwvLoadELFSymbols.FileStateLeaveOpen, 
							programName);
				symbolCommand.post(this.getSwvManager());
				boolean success = symbolCommand.getSuccess();
				int symbolCount = symbolCommand.getSymbolCount();
				// A failure goes to both the status line and the error report. Both outcomes are
				// also traced.
				if (success == false){
					Reporter.statusMessage(String.format(Messages.getString("SwvViews.15"), programName), true); //$NON-NLS-1$
					Reporter.reportError(getClass().getSimpleName(), String.format(Messages.getString("SwvViews.15"), programName)); //$NON-NLS-1$
				} else {
					Reporter.statusMessage(
							String.format(Messages.getString("SwvViews.16"), symbolCount, symbolCommand.getElfFile())               //$NON-NLS-1$
							, false);
				}
				Activator.getDefault().trace(
						String.format(Messages.getString("SwvViews.16"), symbolCount, symbolCommand.getElfFile())
				);
				Activator.getDefault().trace(programName);
			}
		}
		catch (SwvException e)
		{
			Activator.getDefault().reportException(e);
		}
	}
	
	public void stop()
	{
		// Only an allow-once session is torn down. This resets traceCount and gotClockSettings, so
		// the next configure is permitted and shows the settings dialog again.
		if ( getTraceAllowed() == TRACE_ALLOW_ONCE )
		{
			this.swvTerminate();
		}
		Reporter.statusMessage(null, true);
	}
	
	private void swvTerminate()
	{
		Reporter.traceMethod(null);
		Reporter.statusMessage(null, true);
		this.stopTimer(null);
		try
		{
			new SwvLoadELFSymbols((byte) 2, (byte) 2, null).post(this.getSwvManager());
		}
		catch (Exception e) {}
		gotClockSettings = false;
		traceCount = 0;
	}

	/**
	 * Cause a refresh update event to be sent to all timer listeners
	 */
	public void refresh()
	{
		this.fireTimerEvent(true, System.currentTimeMillis());
	}


	/**
	 * @return the viewRegistry
	 */
	public SwvViewRegistry getViewRegistry()
	{
		return viewRegistry;
	}
	
	/**
	 * Holds the current listener and event in fields that are shared across the loop. getNotifier
	 * creates a new instance per fire, so concurrent fires do not share these fields.
	 */
	class CRTDebugEventNotifier implements ISafeRunnable
	{
		private ICRTDebugListener fListener;
		private Object debugObject;
		private int debugEvent;
		private int eventType;

		public void handleException(Throwable throwable)
		{
			DebugPlugin.log(throwable);
		}

		public void notifyDebugEvent(int eventType, int detail, Object event)
		{
			debugEvent = detail;
			debugObject = event;
			this.eventType = eventType;
			// getListeners returns a snapshot array, so removing disposed views inside the loop
			// does not disturb iteration.
			Object[] listeners = fListenerList.getListeners();
			for (int i = 0; i < listeners.length; i++)
			{
				fListener = (ICRTDebugListener) listeners[i];
				if (fListener instanceof AbstractSwvViewPart && ((AbstractSwvViewPart)fListener).isDisposed())
				{
					removeListener(fListener);
					continue;
				}
				// An exception from one listener is logged through handleException, and the
				// remaining listeners are still notified.
				SafeRunner.run(this);
			}
			// Cleared so the notifier keeps no reference to the last listener or event.
			fListener = null;
			debugObject = null;
			debugEvent = 0;
		}

		public void run() throws Exception
		{
			fListener.debugEventOccured(eventType, debugEvent, debugObject);
		}
	}

	abstract public IBinaryParser.IBinaryObject getBinary();
	
	/**
	 * Suspend the debug target
	 */
	public abstract void suspendTarget() throws DebugException;
	
	/**
	 * Resume the debug target
	 */
	public abstract void resumeTarget() throws DebugException;
}
