/*
 * Holds the engine's user-visible messages as public static final Strings, grouped by the area
 * that shows them. Each is a compile-time constant, so other classes that read one get its text
 * inlined when they are compiled; a changed text reaches them only after they are recompiled too.
 * Texts containing %s or %d are format patterns whose arguments fill the placeholders in order.
 * The rest are labels or whole sentences.
 */
package com.xj.anylogic.engine.internal.common;

/**
 * The user-visible texts of the engine, in one place.
 */
public final class Messages {

	/**
	 * Private, so the class is never instantiated and its texts are reached only through the class
	 * name.
	 */
	private Messages() {
	}

	// Environment
	public static final String ENVIRONMENT_HEADER = "Environment";
	/**
	 * Labels ending in ": " keep the trailing space, so a value appended directly reads as "Steps:
	 * enabled".
	 */
	public static final String STEPS_LABEL = "Steps: ";
	public static final String STEPS_ENABLED = "enabled";
	public static final String STEPS_DISABLED = "disabled";
	public static final String STEP_EVENT_NAME = "step";
	public static final String SPACE_TYPE_LABEL = "Space: ";
	public static final String SPACE_CONTINUOUS_2D_NAME = "continuous 2D";
	public static final String SPACE_DISCRETE_2D_NAME = "discrete 2D";
	public static final String UNDEFINED_SPACE_TYPE_NAME = "undefined";
	public static final String WIDTH_LABEL = "Width: ";
	public static final String HEIGHT_LABEL = "Height: ";
	public static final String NETWORK_LABEL = "Network: ";
	public static final String NETWORK_USER_DEFINED_DESCRIPTION = "user defined";
	/**
	 * Each NETWORK format takes its values in placeholder order; the small world text takes two,
	 * the connections per agent first and the link probability second.
	 */
	public static final String NETWORK_RANDOM_FORMAT = "random, %s connections per agent";
	public static final String NETWORK_RING_LATTICE_FORMAT = "ring lattice, %s connections per agent";
	public static final String NETWORK_SMALL_WORLD_FORMAT = "small world, %s connections per agent, neighbor link probability %s";
	public static final String NETWORK_SCALE_FREE_FORMAT = "scale free, M = %s";
	public static final String NETWORK_ALL_IN_RANGE_FORMAT = "all in range, range %s";
	/**
	 * Starts with a space so it can follow a number directly, as in "5 km".
	 */
	public static final String GIS_RANGE_SUFFIX = " km";
	public static final String OTHER_NETWORK_DESCRIPTION = "other";
	public static final String AGENT_COUNT_FORMAT = "Agents: %s";
	public static final String LAYOUT_USER_DEFINED_NAME = "user defined";
	public static final String LAYOUT_RANDOM_NAME = "random";
	public static final String LAYOUT_ARRANGED_NAME = "arranged";
	public static final String LAYOUT_RING_NAME = "ring";
	public static final String LAYOUT_SPRING_MASS_NAME = "spring mass";
	public static final String UNDEFINED_LAYOUT_NAME = "undefined";
	public static final String UNSUPPORTED_NETWORK_TYPE = "Unsupported network type";
	/**
	 * The four NEGATIVE texts have no placeholder, so the offending value is not part of the
	 * message.
	 */
	public static final String NEGATIVE_CONNECTIONS_PER_AGENT = "The number of connections per agent must not be negative";
	public static final String NEGATIVE_NEIGHBOR_LINK_PROBABILITY = "The neighbor link probability must not be negative";
	public static final String NEGATIVE_SCALE_FREE_M = "The scale free M parameter must not be negative";
	public static final String NEGATIVE_CONNECTION_RANGE = "The connection range must not be negative";
	public static final String ENVIRONMENT_NOT_EMPTY = "The environment already has agents";
	public static final String ADD_UNSUPPORTED = "Adding is not supported here";
	public static final String ITERATOR_REMOVE_NOT_SUPPORTED = "This iterator does not support remove";

	// Experiments and engine
	public static final String CUSTOM_EXPERIMENT_NOT_ALLOWED = "A custom experiment is not allowed in this edition";
	public static final String ENGINE_CREATION_FORBIDDEN = "Engine creation is forbidden in this edition";
	public static final String INVALID_MAIN_EXPERIMENT = "The main experiment is not valid";
	public static final String UNSUPPORTED_ENGINE_FLAGS = "Unsupported engine flags";
	public static final String OPTIMIZATION_NOT_ALLOWED = "The optimization experiment is not allowed in this edition";
	public static final String OPTIMIZATION_EXPERIMENT_TYPE = "Optimization";
	public static final String OPTIMIZATION_ERROR_FORMAT = "Optimization error: %s";
	/**
	 * One placeholder, for what could not be cloned.
	 */
	public static final String CLONE_FAILED = "Cannot clone %s";
	public static final String SERIALIZATION_NOT_SUPPORTED = "Serialization is not supported";
	public static final String SNAPSHOT_LISTENER_NOT_ALLOWED = "Snapshot listeners are not allowed in this edition";

	// Excel
	public static final String FILE_NAME_NULL = "The file name is null";
	/**
	 * Two placeholders: the file name first, then the cause.
	 */
	public static final String FILE_READ_ERROR = "Cannot read file %s: %s";
	public static final String FILE_DESCRIPTION = "File: %s";
	public static final String NOT_LOADED_DESCRIPTION = "not loaded";
	public static final String SHEET_COUNT_DESCRIPTION = "Sheets: %s";
	public static final String WORKBOOK_NOT_LOADED = "The workbook is not loaded";
	/**
	 * SHEET_NOT_FOUND prints the value bare while SHEET_NAME_NOT_FOUND wraps it in quotes, so the
	 * first suits a sheet number and the second a sheet name.
	 */
	public static final String SHEET_NOT_FOUND = "Sheet %s not found";
	public static final String SHEET_NAME_NOT_FOUND = "Sheet \"%s\" not found";
	public static final String ROW_NOT_FOUND = "Row %s not found";
	/**
	 * Three placeholders, filled in order: column, row, then sheet.
	 */
	public static final String CELL_NOT_FOUND = "Cell in column %s, row %s, sheet %s not found";
	public static final String CELL_REFERENCE_NULL = "The cell reference is null";
	public static final String INVALID_CELL_REFERENCE = "Invalid cell reference: %s";
	public static final String INVALID_HYPER_ARRAY = "The hyper array does not fit the cells";

	// Shapes and controls
	public static final String DEFAULT_TEXT = "text";
	public static final String UNKNOWN_NAME = "unknown";
	/**
	 * The first placeholder names the shape, the second names the owner of the group.
	 */
	public static final String UNATTACHED_SHAPE_FORMAT = "Shape %s is not attached to a group of %s";
	public static final String GROUP_NOT_SUPPORTED = "Groups are not supported in %s";
	public static final String OWNER_CHANGE_NOT_SUPPORTED = "The owner of this shape cannot change";
	public static final String RANGE_NOT_SUPPORTED = "%s does not support a range";
	/**
	 * The given type comes first and the list of allowed types second.
	 */
	public static final String INVALID_VALUE_TYPE = "Invalid value type %s, expected one of %s";
	public static final String VALUE_PARSE_ERROR = "%s: cannot parse the value: %s";
	/**
	 * Both range formats take the lower bound first and the upper second, so 10 and 5 give
	 * "Invalid text field range: 10 .. 5".
	 */
	public static final String TEXT_FIELD_INVALID_RANGE = "Invalid text field range: %s .. %s";
	public static final String SLIDER_INVALID_RANGE = "Invalid slider range: %s .. %s";
	public static final String NULL_BACKGROUND_COLOR = "The background colour is null";

	// Presentation
	public static final String runLabel = "Run";
	public static final String pauseLabel = "Pause";
	public static final String stopLabel = "Stop";
	public static final String virtualTimeLabel = "Virtual time mode";
	public static final String levelUpLabel = "Level up";
	public static final String homeLabel = "Home";
	public static final String fullScreenLabel = "Full screen";
	public static final String viewAreasLabel = "View areas";
	public static final String saveSnapshotLabel = "Save snapshot";
	public static final String loadSnapshotLabel = "Load snapshot";
	public static final String slowerLabel = "Slower";
	public static final String fasterLabel = "Faster";
	public static final String zoomInLabel = "Zoom in";
	public static final String zoomOutLabel = "Zoom out";
	public static final String zoomResetLabel = "Reset zoom";
	public static final String idleState = "Idle";
	public static final String pausedState = "Paused";
	public static final String runningState = "Running";
	public static final String finishedState = "Finished";
	public static final String errorState = "Error";
	public static final String pleaseWaitState = "Please wait";
	public static final String timeLabel = "Time: ";
	public static final String dateLabel = "Date: ";
	public static final String eventsLabel = "Events: ";
	/**
	 * Ends in "x" so that an appended multiplier reads as "Speed: x2".
	 */
	public static final String speedLabel = "Speed: x";
	public static final String virtualSpeedLabel = "Speed: virtual";
	public static final String framesPerSecondLabel = "FPS: ";
	public static final String eventsPerSecondLabel = "Events/sec: ";
	/**
	 * %d accepts only integral arguments; String.format throws IllegalFormatConversionException
	 * for a double, so used and total megabytes must be whole numbers.
	 */
	public static final String memoryFormat = "Memory: %d of %d MB";
	/**
	 * Takes hours, minutes and seconds as integers, and %02d pads to two digits: 3725 seconds
	 * split into 1, 2 and 5 gives "Elapsed: 1:02:05".
	 */
	public static final String elapsedFormat = "Elapsed: %d:%02d:%02d";
	public static final String selectFieldTitle = "Select";
	public static final String renderThreadName = "Render thread";
	public static final String animationError = "Animation error:";
	public static final String shapeUpdateError = "Error while updating shapes:";
	/**
	 * Takes three values, and the next format takes five; formatting with fewer arguments than
	 * placeholders throws MissingFormatArgumentException.
	 */
	public static final String fieldAccessErrorFormat = "Cannot access field %s %s of %s";
	public static final String fieldSearchErrorFormat = "Cannot search fields of type %s in %s (%s): %s (%s)";
	/**
	 * Both suffixes begin with a space so they can be appended to a number, as in "250 m".
	 */
	public static final String metersSuffix = " m";
	public static final String kilometersSuffix = " km";
}
