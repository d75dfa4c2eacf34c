package com.fenvavio.dsfswv.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvavio.debugcommon.swv.SwvException;
import com.fenvavio.debugcommon.swv.SwvPacketServer;
import com.fenvavio.dsfdebug.dsf.commands.info.StubMonCapabilitiesInfo;
import com.fenvavio.dsfdebug.dsf.services.StubSwvService;
import com.fenvavio.dsfswv.TestPlugin;
import com.fenvavio.dsfswv.stubs.launch.StubExpressions;
import com.fenvavio.dsfswv.stubs.launch.StubGDBControl;
import com.fenvavio.dsfswv.stubs.launch.StubRunControl;
import com.fenvavio.dsfswv.stubs.probe.SwvProbe;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class DsfSwvTargetTest
{
	private DsfSession			session;
	private StubRunControl		runControl;
	private IExecutionDMContext	context;
	private SwvProbe			probe;
	private final List<Byte>	posted	= new CopyOnWriteArrayList<Byte>();

	/**
	 * The session is assembled as the stand-in launch delegate does it; the delegate itself needs
	 * a running debug plug-in for its debug events.
	 */
	@Test
	public void targetFollowsTheSessionAndEndsWithIt() throws Exception
	{
		TestPlugin.start();
		SwvPacketServer server = probeServer();
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ILaunch.class },
				(p, m, a) -> m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : null);

		DsfSwvTarget target = target(server, launch);
		SwvManager manager = target.getSwvManager();
		try
		{
			assertEquals(List.of((byte) 0x01), posted);
			assertTrue(target.isSwvConnected());
			assertSame(manager, SwvManager.getDefault(launch));
			assertTrue(target.isTargetRunning());
			assertFalse(target.isTargetSuspended());
			target.suspendTarget();
			assertFalse(target.isTargetRunning());
			assertTrue(target.isTargetSuspended());
			target.resumeTarget();
			assertTrue(target.isTargetRunning());
			assertFalse(target.isTargetSuspended());

			// the end of the session, as the stand-in debug target's terminate makes it; the exit
			// event hands the views to the UI thread, which this thread plays
			Display display = Display.getDefault();
			runControl.exited(context);
			Future<?> end = session.getExecutor().submit(() -> DsfSession.endSession(session));
			while (!end.isDone())
			{
				if (!display.readAndDispatch())
				{
					Thread.sleep(5);
				}
			}
			end.get();
			assertNull(target.getSwvManager());
			assertNull(SwvManager.getDefault(launch));
			assertFalse(manager.supportsSwv());
			assertEquals(0, server.getPort());
			assertEquals(1, posted.size());
		} finally
		{
			probe.stop();
			if (target.getSwvManager() != null)
			{
				manager.kill();
			}
		}
	}

	@Test
	public void stoppingAnAllowOnceTraceUnloadsTheSymbols() throws Exception
	{
		TestPlugin.start();
		DsfSwvTarget target = target(probeServer(), null);
		try
		{
			// what stop does once an allow-once licence has let one trace run
			Method terminate = AbstractSwvTarget.class.getDeclaredMethod("swvTerminate");
			terminate.setAccessible(true);
			terminate.invoke(target);
			assertEquals(List.of((byte) 0x01, (byte) 0x08), posted);
		} finally
		{
			probe.stop();
			DsfSession.endSession(session);
		}
	}

	@Test
	public void exitIsHandledWhenTheManagerCouldNotBeMade() throws Exception
	{
		TestPlugin.start();
		// the maker's server reports a failed start with a SwvException, which the stand-in's run
		// does not declare
		DsfSwvTarget target = target(new SwvPacketServer()
		{
			@Override
			public void run()
			{
				DsfSwvTargetTest.<RuntimeException> raise(new SwvException("cannot start"));
			}
		}, null);
		assertNull(target.getSwvManager());
		target.eventDispatched(() -> context);
		DsfSession.endSession(session);
	}

	/**
	 * A packet server linked to a new probe that records the command of each packet it posts.
	 */
	private SwvPacketServer probeServer()
	{
		SwvPacketServer server = new SwvPacketServer()
		{
			@Override
			public void post(byte[] packet)
			{
				posted.add(packet[0]);
				super.post(packet);
			}
		};
		server.run();
		probe = new SwvProbe(server.getPort());
		probe.start();
		return server;
	}

	/**
	 * A target on a new session with the services the stand-in launch delegate registers, and a
	 * running execution context.
	 */
	private DsfSwvTarget target(SwvPacketServer server, ILaunch launch)
	{
		session = DsfSession.startSession(new DefaultDsfExecutor("test session"));
		runControl = new StubRunControl(session);
		StubSwvService service = new StubSwvService(session, server, new StubMonCapabilitiesInfo(SwvProbe.getLicenseInfo()));
		session.registerService(service);
		session.registerService(runControl);
		session.registerService(new StubGDBControl(session));
		session.registerService(new StubExpressions(session));
		context = new IExecutionDMContext()
		{
			@Override
			public String getSessionId()
			{
				return session.getId();
			}

			@Override
			public IDMContext[] getParents()
			{
				return new IDMContext[0];
			}

			@Override
			public <T> T getAdapter(Class<T> adapter)
			{
				return null;
			}
		};
		runControl.started(context);
		return new DsfSwvTarget(service, launch, context);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable t) throws T
	{
		throw (T) t;
	}
}
