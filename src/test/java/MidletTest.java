/*
 * Runs the game's jobs as JUnit tests against a MIDlet that MicroEmulator starts headless on a
 * daemon thread. startEmulator polls MIDletBridge until a MIDlet is current. job then loads Jobs
 * through that MIDlet's class loader and calls the named static method by reflection, so Jobs
 * works on the running game's own statics. Tests run in name order, and some jobs check state left
 * by earlier ones. restart quits and relaunches the MIDlet to show what the record store keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, on the device of device/handset) and runs
 * each job of the game in the MIDlet's own class loader through Jobs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest
{
	static MIDlet midlet;

	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Thread host = new Thread()
		{
			public void run()
			{
				Headless.main(new String[] { "--device", "handset/device.xml", "VRally" });
			}
		};
		host.setDaemon(true);
		host.start();
		// Waits up to 200 × 50 ms, about 10 s; if no MIDlet appears, midlet stays null and the
		// first job fails.
		for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++)
			Thread.sleep(50);
	}

	static Object job(String name) throws Throwable
	{
		try
		{
			// Loading Jobs through this class's own loader would bind it to classes other than the
			// running game's.
			return midlet.getClass().getClassLoader().loadClass("Jobs").getMethod(name).invoke(null);
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping lets the job's AssertionError reach JUnit as the failure itself.
			throw e.getCause();
		}
	}

	@Test public void job01Start() throws Throwable { job("start"); }
	@Test public void job01StartThenMenusBack() throws Throwable { job("menusBack"); }
	@Test public void job02TimeAttack() throws Throwable { job("timeAttack"); }
	@Test public void job02TimeAttackRecordsTableRules() throws Throwable { job("recordsTableRules"); }
	@Test public void job03Arcade() throws Throwable { job("arcade"); }
	@Test public void job04Championship() throws Throwable { job("championship"); }
	@Test public void job05ChampionshipCode() throws Throwable { job("championshipCode"); }
	@Test public void job06Pause() throws Throwable { job("pause"); }
	@Test public void job07Retire() throws Throwable { job("retire"); }
	@Test public void job07RetireOffRoadWearRules() throws Throwable { job("offRoadRules"); }
	@Test public void job08HelpAndCredits() throws Throwable { job("helpAndCredits"); }
	@Test public void job09DefineKeys() throws Throwable { job("defineKeys"); }
	@Test public void job10Records() throws Throwable { job("records"); }
	@Test public void job11EraseChampionship() throws Throwable { job("eraseChampionship"); }

	/** Quits the MIDlet through its menu, then MicroEmulator starts it again in a new class loader. */
	static void restart() throws Throwable
	{
		MIDlet old = midlet;
		job("quit");
		Method instance = Common.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		((Common) instance.invoke(null)).initMIDlet(true);
		// Waits, up to about 10 s, for a MIDlet that is not the old one and is a VRally.
		for (int i = 0; i < 200 && ((midlet = MIDletBridge.getCurrentMIDlet()) == old || !(midlet.getClass().getName().equals("VRally"))); i++)
			Thread.sleep(50);
		job("start");
	}

	@Test
	public void job12Saving() throws Throwable
	{
		Object saved = job("saving");
		restart();
		// The saved text from before the restart must match the one read after it.
		assertEquals(saved, job("savedState"));
		job("forget");
		restart();
		job("defaultsKept");
	}

	@Test public void job12SavingRules() throws Throwable { job("savingRules"); }

	@Test
	public void job13Quit() throws Throwable
	{
		// Sorted last by name, so quitting here cannot spoil any earlier job.
		job("quit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
