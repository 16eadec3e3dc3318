/*
 * Base for user-written experiments that build and drive their own engine. The constructor fixes
 * kind once, either copied from a given main experiment or detected from the subclass when none is
 * given. createEngine later reads kind to decide which flag steps run. createEngine builds an
 * Engine, links it to this experiment and lets a subclass adjust it through setupEngine_xjal. It
 * then reads the engine flags by reflection and throws instead of returning the engine when they
 * fail its checks.
 */
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.support.EncodedString;
import com.xj.anylogic.engine.internal.support.EngineHelper;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.support.Flags;
import com.xj.anylogic.engine.internal.common.Messages;

import java.io.Serializable;
import java.lang.reflect.Method;

public abstract class ExperimentCustom implements Serializable {
	private static final long serialVersionUID = -311925110659092145L;

	private String[] commandLineArgs = null;

	/**
	 * Set once by the constructor; createEngine skips the flag write-back when it is 1 and skips
	 * enabling the helper when it is 4.
	 */
	final int kind;

	/**
	 * Accepts another custom experiment, an Experiment, or null; any other object raises
	 * IllegalArgumentException. With null, the kind comes from Experiment.detectKind on the
	 * runtime subclass, and kinds 0 and 8 are rejected.
	 */
	public ExperimentCustom(final Object mainExperiment) {
		if (mainExperiment instanceof ExperimentCustom) {
			kind = ((ExperimentCustom)mainExperiment).kind;
		} else if (mainExperiment instanceof Experiment) {
			kind = ((Experiment)mainExperiment).kind;
		} else if (mainExperiment == null) {
			kind = Experiment.detectKind(getClass());

			if (kind == 0 || kind == 8) {
				throw ErrorReporter.wrap(new RuntimeException(Messages.CUSTOM_EXPERIMENT_NOT_ALLOWED));
			}

			if (kind == 8) {
				EngineHelper.getInstance().activate();

				if (!ErrorReporter.isAvailable()) {
					throw ErrorReporter.wrap(new RuntimeException(Messages.CUSTOM_EXPERIMENT_NOT_ALLOWED));
				}
			}
		} else {
			throw new IllegalArgumentException(Messages.INVALID_MAIN_EXPERIMENT);
		}
	}

	public final Engine createEngine() {
		Engine engine_xjal = new Engine();
		engine_xjal.setCustomExperiment(this);

		// Runs after the engine is linked to this experiment, so an override can rely on that
		// link, and before the flags are read.
		setupEngine_xjal(engine_xjal);

		Flags flags;

		try {
			Class<?> engineHelper_xjal = Class.forName(new EncodedString(
					new long[] { -5498472829899749133L, -4217854663307261152L, -6959764751642496369L,
							4094482395953436896L, -3244199934056525639L }).toString());
			Method setupFlags_xjal = engineHelper_xjal
					.getMethod(new EncodedString(new long[] { 2722925655962636183L, -602473661453675927L, 5937411269849974277L })
							.toString());
			flags = (Flags)setupFlags_xjal.invoke(engine_xjal);
		} catch (Exception e) {
			flags = new Flags(0x400031A1);
		}

		if ((flags.value & 0x40000000) != 0) {
			RuntimeException re = new RuntimeException(Messages.ENGINE_CREATION_FORBIDDEN);

			// hide this method's own frame and line number from the reported stack trace
			StackTraceElement[] stackTrace_xjal = re.getStackTrace();
			if (stackTrace_xjal.length > 0) {
				StackTraceElement[] newStackTrace_xjal = new StackTraceElement[stackTrace_xjal.length - 1];
				System.arraycopy(stackTrace_xjal, 1, newStackTrace_xjal, 0, newStackTrace_xjal.length);

				newStackTrace_xjal[0] = new StackTraceElement(newStackTrace_xjal[0].getClassName(),
						newStackTrace_xjal[0].getMethodName(), newStackTrace_xjal[0].getFileName(), -1);
				re.setStackTrace(newStackTrace_xjal);
			}

			throw re;
		}

		// Passes when bit 0x4, 0x8 or 0x8000 is set, since the 0x820E mask keeps 0x8000. For
		// example, flags 0x8 pass while flags 0x1 throw.
		if ((flags.value & 0xC) == 0 && (flags.value & 0x820E & 0x8000) == 0) {
			throw ErrorReporter.wrap(new RuntimeException(Messages.UNSUPPORTED_ENGINE_FLAGS));
		}

		// when bit 0x100 is set, pass the flags back to the engine with that bit cleared and re-mixed
		if (kind != 1) {
			try {
				if ((flags.value & 0x100) == 256) {
					Class<?> engineHelper_xjal = Class.forName(new EncodedString(
							new long[] { -8230805042916357481L, 3763413736825957237L, -1309964399444535587L,
									756243985928189808L, 5950127366640839950L }).toString());
					Method setFlags_xjal = engineHelper_xjal
							.getMethod(new EncodedString(new long[] { 7803863237218204316L, 8512542222212731790L, -7209286573757948563L })
									.toString(), Class.forName(new EncodedString(new long[] { -5351196704306494978L, 970083405454981900L, -2464614139724161534L }).toString()));
					setFlags_xjal.invoke(engine_xjal, new Flags((flags.value & ~0x100) ^ 0x31A2));
				}
			} catch (Exception e) {
				// ignore
			}
		}

		if (kind != 4) {
			EngineHelper.getInstance().setEnabled(true);
		}

		return engine_xjal;
	}

	public void setupEngine_xjal(Engine engine) {
	}

	public abstract void run();

	public void onError(Throwable e) {
	}

	public void setCommandLineArguments_xjal(String[] args) {
		commandLineArgs = args;
	}

	/**
	 * Replaces a null array with an empty one and keeps it, so later calls return that same array.
	 */
	public final String[] getCommandLineArguments() {
		if (commandLineArgs == null) {
			commandLineArgs = new String[0];
		}
		return commandLineArgs;
	}
}
