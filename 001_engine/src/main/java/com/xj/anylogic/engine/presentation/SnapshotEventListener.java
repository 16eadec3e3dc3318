package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.common.VMethods;

/**
 * An object of this class gets notified about snapshot save and load events.
 * <p>
 * Exceptions thrown from the callbacks of this listener are reported and printed,
 * they are not propagated to the caller.
 */
public class SnapshotEventListener {

	volatile Presentation presentation = null;
	final boolean removeAfterEvent;
	
	/**
	 * Constructs listener for any snapshot save and load events.
	 */
	public SnapshotEventListener() {
		this(false);
	}

	/**
	 * Constructs listener for a single snapshot save or load event.
	 * <p>
	 * The only difference with default constructor is that this listener
	 * removes itself after reacting to an event it was associated with.
	 * @param removeAfterEvent whether to remove the listener from a {@link Presentation} once it is notified
	 */
	public SnapshotEventListener(boolean removeAfterEvent) {
		this.removeAfterEvent = removeAfterEvent;
	}
	
	/**
	 * Invoked when the snapshot is loaded.
	 * @param actualName name of the loaded snapshot
	 */
	public void snapshotLoaded(String actualName) {}
	
	/**
	 * Invoked when the snapshot is saved.
	 * @param actualName name of the saved snapshot
	 */
	public void snapshotSaved(String actualName) {}
	
	/**
	 * Invoked when there was an error during loading/saving the snapshot.
	 * @param name name of the snapshot that caused an error
	 * @param t exception thrown
	 */
	public void errorOccured(String name, Throwable t) {}

	/**
	 * Notifies about a successful snapshot load.
	 * @param actualName name of the loaded snapshot
	 */
	final void notifyLoaded(String actualName) {
		if (removeAfterEvent && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		
		try {
			snapshotLoaded(actualName);
		} catch (Throwable t) {
			ErrorReporter.report(t);
			t.printStackTrace();
		}
	}

	/**
	 * Notifies about a successful snapshot save.
	 * @param actualName name of the saved snapshot
	 */
	final void notifySaved(String actualName) {
		if (removeAfterEvent && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		
		try {
			snapshotSaved(actualName);
		} catch (Throwable t) {
			ErrorReporter.report(t);
			t.printStackTrace();
		}
	}	

	/**
	 * Notifies about an error in a snapshot load or save operation.
	 * @param name name of the snapshot
	 * @param t exception thrown
	 */
	final void notifyError(String name, Throwable t) {
		if (removeAfterEvent && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		
		try {
			errorOccured(name, t);
		} catch (Throwable tt) {
			ErrorReporter.report(tt);
			tt.printStackTrace();
		}		
	}	
	
	final void attach(Presentation presentation) {
		VMethods vm = (VMethods) presentation.getExperiment().getEngine().getVMethods();
		if ((vm.flags & 0xc) == 0) {
			// keep only the outermost stack frame in the reported exception
			RuntimeException e = new RuntimeException(Messages.SNAPSHOT_LISTENER_NOT_ALLOWED);
			StackTraceElement[] array = e.getStackTrace();
			e.setStackTrace(array.length > 0 ? new StackTraceElement[]{array[array.length - 1]} : array);
			throw e;
		}
		this.presentation = presentation;
	}	
	
}
