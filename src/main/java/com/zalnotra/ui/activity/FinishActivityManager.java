/*
 * Keeps track of open activities as a stack of weak references, so the app can find the top one
 * and finish one instance, every instance of a class, or all of them, and can then end the
 * process. The newest entry sits at the end of the stack, and that is what getTopActivity returns.
 * The stack is only created by the first addActivity, so every method treats a null stack as
 * having nothing to do. Dead entries are dropped during the prune and removal passes. An exit
 * reason and an exit-after-clear flag are only stored here for callers to read.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

//此Activity只是做为堆栈管理，非业务界面。
//Activity should always be stored in a stack using weak references
public class FinishActivityManager extends TKBaseActivity {

	/**
	 * Null until the first addActivity call; lastElement is treated as the topmost activity.
	 */
	private  Stack<WeakReference<Activity>> activityStack;
	private static FinishActivityManager instance;

	/**
	 * Only set and returned through the accessors below; nothing in this class reads it.
	 */
	private String exitReason;

	private boolean exitAfterClear;

	/**
	 * Creates the one shared instance on first use behind a double-checked lock, so every caller
	 * works on the same stack.
	 */
	public static FinishActivityManager getInstance() {
		if (instance == null) {
			synchronized (FinishActivityManager.class) {
				if (instance == null) {
					instance = new FinishActivityManager();
				}
			}
		}
		return instance;
	}

	private FinishActivityManager() {

	}

	/**
	 * Duplicates are not filtered, so adding the same activity twice stores two entries;
	 * finishActivity later removes both because it scans the whole stack.
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<WeakReference<Activity>>();
		}
		activityStack.add(new WeakReference<Activity>(activity));
	}

	// Drops entries whose activity has already been collected
	public void removeDeadActivities() {
		if (activityStack != null) {
			Iterator<WeakReference<Activity>> itActStack = activityStack.iterator();
			while (itActStack.hasNext()) {
				WeakReference<Activity> actInStack = itActStack.next();
				Activity act = actInStack.get();
				if (act == null) {
					itActStack.remove();
				}
			}
		}
	}

	/**
	 * Returns null when nothing was ever added or the stack is empty; pruning first means a
	 * collected entry at the end is not mistaken for the top.
	 */
	public Activity getTopActivity() {
		Activity topAct = null;
		this.removeDeadActivities();
		if (activityStack != null && !activityStack.isEmpty()) {
			WeakReference<Activity> top = activityStack.lastElement();
			topAct = top.get();
		}
		return topAct;
	}

	/**
	 * Finishes every tracked activity before terminating the process with exit status 0, so their
	 * finish calls are issued first.
	 */
	public void exitApp() {
		try {
			finishAllActivities();
			System.exit(0);
			Process.killProcess(Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishTopActivity() {
		Activity top = getTopActivity();
		if (top != null) {
			finishActivity(top);
		}
	}

	/**
	 * Removes every entry that refers to act by identity, prunes dead entries in the same pass,
	 * then finishes act even if it was never tracked.
	 */
	public void finishActivity(Activity act) {
		if (act != null && activityStack != null) {
			Iterator<WeakReference<Activity>> it = activityStack.iterator();
			while (it.hasNext()) {
				Activity aStack = it.next().get();
				if (aStack == null) {
					it.remove();
				} else if (aStack == act) {
					it.remove();
				}
			}
			act.finish();
		}
	}

	/**
	 * Compares the exact runtime class with equals, so subclasses of cls are left running; removal
	 * goes through the iterator so the stack can change mid-loop.
	 */
	public void finishActivitiesByClass(Class<?> cls) {
		if (activityStack != null) {
			Iterator<WeakReference<Activity>> itActStack = activityStack.iterator();
			while (itActStack.hasNext()) {
				Activity actInStack = itActStack.next().get();
				if (actInStack == null) {
					itActStack.remove();
				} else if (actInStack.getClass().equals(cls)) {
					itActStack.remove();
					actInStack.finish();
				}
			}
		}
	}

	/**
	 * The for-each loop must not change the stack, so entries are cleared only after the loop,
	 * which also drops dead entries in one step.
	 */
	public void finishAllActivities() {
		if (activityStack != null) {
			for (WeakReference<Activity> weakAct : activityStack) {
				Activity act = weakAct.get();
				if (act != null) {
					act.finish();
				}
			}
			activityStack.clear();
		}
	}

	public String getExitReason() {
		return exitReason;
	}
	
	public boolean isExitAfterClear() {
		return exitAfterClear;
	}

	public void setExitReason(String exitReason) {
		this.exitReason = exitReason;
	}

	public void setExitAfterClear(boolean exitAfterClear) {
		this.exitAfterClear = exitAfterClear;
	}

}
