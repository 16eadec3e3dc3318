package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.ActiveObjectList;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Experiment;
import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.PanelInternals;
import com.xj.anylogic.engine.internal.support.EngineHelper;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.presentation.FieldMenu;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.FrameChangeEvent;
import com.xj.anylogic.engine.internal.render.RenderManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Presentation panel with animation
 * 
 * Refresh
 * 
 * While the animation is not suspended and the presentation panel is visible, a separate thread redraws the panel.
 * Control changes (location, size, text) are applied to their visual representation after the frame is fully painted.
 * 
 */
public class Panel extends JPanel implements ComponentListener, MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = 8087775592426778010L;

	/**
	 * 3D frame manager (created on demand)
	 */
	private volatile FrameManager frameManager;

	/**
	 * Pop-up menu
	 */
	private JPopupMenu popupMenu;
	private Presentation.CommandMenuItem runItem;
	private Presentation.CommandMenuItem pauseItem;
	private Presentation.CommandMenuItem stopItem;
	private Presentation.ToggleMenuItem virtualTimeItem;
	private Presentation.CommandMenuItem levelUpItem;
	private Presentation.ToggleMenuItem fullScreenItem;
	private Presentation.CommandMenuItem homeItem;

	private javax.swing.Timer popupTimer = null;
	private transient JMenuItem[] pendingPopupItems = null;


	/**
	 * Action map keys
	 */
	private static final String zoomInActionName = "Zoom In";
	private static final String zoomOutActionName = "Zoom Out";
	private static final String goHomeActionName = "Go Home";
	private static final String exitFullScreenActionName = "Exit full screen";

	/**
	 * Experiment presentation
	 */
	private final Presentation presentation;

	/**
	 * Currently presented object
	 */
	private Presentable presentable;

	/**
	 * Anti-aliasing mode
	 */
	private boolean antiAliasingEnabled = true;

	/**
	 * Rendering buffers
	 */
	private BufferedImage frontImage;
	private BufferedImage backImage;
	private BufferedImage canvasImage;// background image drawn under each frame
	private Presentable canvasPresentable;// the object whose background canvasImage holds

	/**
	 * Zoom to offsets
	 */
	private double zoom = 1;
	private double offsetX = 0;
	private double offsetY = 0;
	private java.awt.Point lastMousePoint = null;

	/**
	 * Rendering
	 */
	private volatile RenderThread renderThread;
	private final Object renderLock = new Object();// for synchronizing access to renderer properties

	/**
	 * Panning mode
	 */
	private boolean panningEnabled = true;

	/**
	 * Shape control manager
	 */
	private ShapeControlManager shapeControlManager = new ShapeControlManager(this);

	/**
	 * Painter "worker" for updating shapewindows
	 */
	private Runnable updateShapesRunnable = new Runnable() {

		@Override
		public void run() {
			// Initialize the 3D frame manager if there is a 3D window
			ShapeControl shapeControl;
			ShapeControlManager shapeControlManager = Panel.this.shapeControlManager;
			boolean doInit3D = false;
			// This runs on the event dispatch thread through invokeAndWait. A single 3D window is
			// enough to create the frame manager, and initFrameManager returns at once if one
			// already exists.
			for (Iterator<ShapeControl> it = shapeControlManager.controls.iterator(); it.hasNext();) {
				shapeControl = it.next();
				if (shapeControl instanceof ShapeWindow3D) {
					doInit3D = true;
					break;
				}
			}

			if (doInit3D) {
				initFrameManager();
			}

			shapeControlManager = Panel.this.shapeControlManager;

			// The loop runs backwards so that removing an inactive control does not shift the
			// controls still to be visited.
			for (int i = shapeControlManager.controls.size() - 1; i >= 0; i--) {
				shapeControl = shapeControlManager.controls.get(i);
				if (!shapeControl.isActive()) {
					shapeControl.setDisplayed(false);
					shapeControlManager.controls.remove(shapeControl);
					continue;
				}

				if (!shapeControl.isDisplayed()) {
					shapeControl.setDisplayed(true);
				}
			}

		}
	};

	/**
	 * Image cache
	 */
	private ImageCache imageCache = new ImageCache();

	/**
	 * Saved states of inspect windows of objects that are not presented now
	 */
	private List<InspectWindow.InspectWindowState> inspectors = new ArrayList<InspectWindow.InspectWindowState>();

	/**
	 * Internal panel data
	 */
	public final PanelInternals internals = new PanelInternals();


	/**
	 * Get the model presentable object
	 * 
	 * @return the model presentable object
	 */
	public Presentable getPresentable() {
		return this.presentable;
	}

	/**
	 * Set/clear a flag indicating that this view adapts frame rendering frequency to minimize CPU usage
	 */
	public void setFrameManagementAdaptive(boolean value) {
		// In mode 0 on a restricted platform, adaptive frame management is always forced off.
		if (presentation.getMode() == 0 && ErrorReporter.isPlatformRestricted()) {
			value = false;
		}

		if (renderThread.adaptive == value) {
			return;
		}

		synchronized (renderLock) {
			renderThread.adaptive = value;
			// Setting repaintRequested wakes the thread at once so the next sleep is computed
			// under the new mode.
			renderThread.repaintRequested = true;
			renderLock.notify();
		}
	}

	/**
	 * Get a flag indicating that this view adapts frame rendering frequency to minimize CPU usage
	 * 
	 * @return the flag indicating that this view adapts frame rendering frequency to minimize CPU usage
	 */
	public boolean isFrameManagementAdaptive() {
		return renderThread.adaptive;
	}

	/**
	 * Set the desired frame rate
	 * 
	 * @param value the desired framerate in frames per second
	 */
	public void setFrameRate(double value) {
		synchronized (renderLock) {
			renderThread.frameRate = value;
		}
	}

	/**
	 * Get the desired frame rate
	 * 
	 * @return the desired framerate in frames per second
	 */
	public double getFrameRate() {
		return renderThread.frameRate;
	}

	/**
	 * Set the ratio of time spent on refreshing graphics buffer with time spent on painting panel in adaptive mode
	 * 
	 * @param value the desired ratio
	 */
	public void setFrameManagementBalance(double value) {
		synchronized (renderLock) {
			renderThread.frameManagementBalance = value;
		}
	}

	/**
	 * Get the ratio of time spent on refreshing graphics buffer with time spent on painting panel in adaptive mode
	 * 
	 * @return the ratio
	 */
	public double getFrameManagementBalance() {
		return renderThread.frameManagementBalance;
	}

	/**
	 * Round a value to one decimal place when it differs from that by less than 1e-9. Used to remove floating-point error from view
	 * offsets calculated by dividing pixel coordinates by the zoom factor.
	 */
	static final double roundToTenth(final double value) {
		// Rounds only values within 1e-9 of a tenth. 12.300000000000001 becomes 12.3, while 12.35
		// is returned unchanged.
		double scaled = value * 10;
		double rounded = Math.round(scaled);
		if (Math.abs(scaled - rounded) < 1e-9) {
			return (rounded / 10);
		}
		return value;
	}

	/**
	 * Allow/deny zooming
	 */
	public void setZoomEnabled(boolean value) {
		presentation.setZoomEnabled(value);
	}

	/**
	 * Check if zooming is allowed
	 * 
	 * @return <code>true</code> if zooming is allowed, <code>false</code> otherwise
	 */
	public boolean isZoomEnabled() {
		return presentation.isZoomEnabled();
	}

	/**
	 * Set the zoom "factor" keeping the panel center invariant
	 * 
	 * @param value the new zoom
	 * @param center ignored, the zoom center is always the panel center
	 */
	final void zoomAt(final double value, final boolean center) {
		// The model point under the panel centre stays fixed: newOffset = offset + c * (zoom -
		// value) / (zoom * value). For an 800 px wide panel going from zoom 1 to 2, c is 400 and
		// the offset changes by -200. The centre shows model x = 400 both before and after.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		//center is in screen coordinates
		offsetX = roundToTenth(offsetX + centerX * (zoom - value) / (zoom * value));
		offsetY = roundToTenth(offsetY + centerY * (zoom - value) / (zoom * value));
		zoom = value;
		refresh();
	}

	/**
	 * Set the zoom "factor"
	 * 
	 * @param value set the panel zoom
	 */
	public void setZoom(final double value) {
		// Offsets are not adjusted here, so the model point at -offset stays at the top-left
		// corner.
		zoom = value;
		refresh();
	}

	/**
	 * Get the zoom "factor"
	 * 
	 * @return the zoom "factor"
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * Set the screen offsets
	 * 
	 * @param offsetX new screen X-offset
	 * @param offsetY new screen Y-offset
	 */
	public void setOffsets(final double offsetX, final double offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		refresh();
	}

	/**
	 * Set the screen X-offset
	 * 
	 * @param value new X-offset
	 */
	public void setOffsetX(final int value) {
		setOffsets(value, offsetY);
	}

	/**
	 * Get the screen X-offset
	 * 
	 * @return the screen X-offset
	 */
	public double getOffsetX() {
		return offsetX;
	}

	/**
	 * Set the screen Y-offset
	 * 
	 * @param value new Y-offset
	 */
	public void setOffsetY(final int value) {
		setOffsets(offsetX, value);
	}

	/**
	 * Get the screen Y-offset
	 * 
	 * @return the screen Y-offset
	 */
	public double getOffsetY() {
		return offsetY;
	}

	/**
	 * Reset zoom and screen offsets
	 */
	public void goHome() {
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		refresh();
	}

	/**
	 * Transform model horizontal coordinate to screen
	 * 
	 * @param modelCoord model coordinate
	 * @return screen coordinate
	 */
	public int xToScreen(final double modelCoord) {
		// The cast truncates toward zero, so -0.5 maps to 0 just as 0.5 does.
		return (int) ((modelCoord + offsetX) * zoom);
	}

	/**
	 * Transform model vertical coordinate to screen
	 * 
	 * @param modelCoord model coordinate
	 * @return screen coordinate
	 */
	public int yToScreen(final double modelCoord) {
		return (int) ((modelCoord + offsetY) * zoom);
	}

	/**
	 * Transform screen horizontal coordinate to model
	 * 
	 * @param screenCoord screen coordinate
	 * @return model coordinate
	 */
	public double xFromScreen(final int screenCoord) {
		return screenCoord / zoom - offsetX;
	}

	/**
	 * Transform screen vertical coordinate to model
	 * 
	 * @param screenCoord screen coordinate
	 * @return model coordinate
	 */
	public double yFromScreen(final int screenCoord) {
		return screenCoord / zoom - offsetY;
	}

	/**
	 * Set whether the panel can be panned on the canvas
	 * 
	 * @param value <code>true</code> if the panel can be panned and <code>false</code>> otherwise
	 */
	public void setPanningEnabled(final boolean value) {
		panningEnabled = value;
	}

	/**
	 * Check whether the panel can be panned on the canvas
	 * 
	 * @return <code>true</code> if the panel can be panned and <code>false</code>> otherwise
	 */
	public boolean isPanningEnabled() {
		return panningEnabled;
	}

	/**
	 * Enable/disable antialising for lines and text
	 * 
	 * @param value <code>true</code> if antialiasing enabled and <code>false</code> otherwise
	 */
	public void setAntiAliasingEnabled(final boolean value) {
		antiAliasingEnabled = value;
		refresh();
	}

	/**
	 * Check if antialising is enabled
	 * 
	 * @return <code>true</code> if antialiasing enabled and <code>false</code> otherwise
	 */
	public boolean isAntiAliasingEnabled() {
		return antiAliasingEnabled;
	}

	/**
	 * Get the current image buffer
	 * 
	 * @return the buffered image
	 */
	public BufferedImage getBufferedImage() {
		return backImage;
	}

	/**
	 * Get the shape control manager for this panel
	 * 
	 * @return the shape control manager
	 */
	public ShapeControlManager getShapeControlManager() {
		return shapeControlManager;
	}

	/**
	 * Get the image cache
	 * 
	 * @return the image cache
	 */
	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Display inspector for given object
	 * 
	 * @param x inspector location X
	 * @param y inspector location Y
	 * @param presentable object to inspect
	 * @param fieldName field to pre-select
	 */
	public void addInspect(final double x, final double y, final Presentable presentable, final String fieldName) {
		// Called from another thread, the window appears later and this method returns before it
		// does.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Panel.this.addInspect(x, y, presentable, fieldName);
				}
			});
			return;// that's it for now
		}

		// Check that there's no another window with the same field and object
		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (!(c instanceof InspectWindow)) {
				continue;
			}

			InspectWindow inspectWindow = (InspectWindow) c;
			// For an existing window on the same object and field, that window is brought to the
			// front and no duplicate is created.
			if (inspectWindow.getInspectedObject() == presentable && inspectWindow.getName().equals(fieldName)) {
				inspectWindow.activate();
				this.setComponentZOrder(inspectWindow, 0);// in front
				this.repaint();
				return;// reject further action, the inspect window already exists
			}
		}

		new InspectWindow(this, x, y, presentable, fieldName);
	}

	/**
	 * Display inspector for an embedded object
	 * 
	 * @param x inspector location X
	 * @param y inspector location Y
	 * @param parent embedded object's parent object to inspect
	 * @param fieldName field to pre-select
	 */
	public void browseEmbeddedObject(final double x, final double y, final ActiveObject parent, final String fieldName) {
		Object value;
		try {
			value = InspectWindow.getFieldValue(parent, fieldName);
		} catch (Exception e) {
			// If the field cannot be read, the request is ignored.
			return;
		}

		// Check that there's no another window with the same field and object
		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (!(c instanceof InspectWindow)) {
				continue;
			}

			InspectWindow inspectWindow = (InspectWindow) c;
			if (inspectWindow.getInspectedObject() == parent && inspectWindow.getName().equals(fieldName)) {
				// An existing window for this field is closed only when it is at the requested
				// point, so a second request at the same place toggles it off.
				if (inspectWindow.isAt(x, y)) {
					this.remove(inspectWindow);
				}
				break;
			}
		}

		// Access object to browse and assess
		Presentable browseWindowPresentable = null;
		if (value instanceof Presentable) {
			browseWindowPresentable = (Presentable) value;
		} else if (value instanceof ActiveObjectCollection) {
			ActiveObjectCollection collection = (ActiveObjectCollection) value;
			// An empty collection opens nothing. Otherwise its first element is shown.
			if (!collection.isEmpty()) {
				if (collection instanceof ActiveObjectList) {
					browseWindowPresentable = ((ActiveObjectList<?>) collection).get(0);
				} else {
					browseWindowPresentable = (Presentable) collection.iterator().next();
				}
			}
		}

		if (browseWindowPresentable != null) {
			presentation.setPresentable(browseWindowPresentable);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param presentation the {@link Presentation} object that owns the panel
	 */
	Panel(final Presentation presentation) {
		super();

		// Presentation object that owns the panel
		this.presentation = presentation;

		// Init popup menu items

		runItem = this.presentation.new CommandMenuItem(Messages.runLabel, presentation.runIcon, "Run");
		pauseItem = this.presentation.new CommandMenuItem(Messages.pauseLabel, presentation.pauseIcon, "Pause");
		stopItem = this.presentation.new CommandMenuItem(Messages.stopLabel, presentation.stopIcon, "Stop");
		virtualTimeItem = this.presentation.new ToggleMenuItem(Messages.virtualTimeLabel, presentation.virtualTimeIcon, "VT");
		levelUpItem = this.presentation.new CommandMenuItem(Messages.levelUpLabel, presentation.levelUpIcon, "LevelUp");
		fullScreenItem = this.presentation.new ToggleMenuItem(Messages.fullScreenLabel, presentation.fullScreenIcon, "FullScreen");
		homeItem = this.presentation.new CommandMenuItem(Messages.homeLabel, presentation.homeIcon, "Home");

		popupMenu = new JPopupMenu();
		ErrorReporter.setupMenu(popupMenu);
		// Add persistent popup items
		popupMenu.add(runItem);
		popupMenu.add(pauseItem);
		popupMenu.add(stopItem);
		popupMenu.addSeparator();
		popupMenu.add(virtualTimeItem);
		popupMenu.addSeparator();
		popupMenu.add(levelUpItem);
		popupMenu.add(fullScreenItem);
		popupMenu.add(homeItem);

		final JMenu menu = new JMenu(Messages.viewAreasLabel);
		ErrorReporter.setupMenu(menu);
		menu.setIcon(presentation.viewAreasIcon);
		menu.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				// The submenu is rebuilt each time it opens and emptied when it closes, so it
				// always reflects the presented object at that moment.
				new ViewAreasMenu(presentation, presentable).fill(menu);// update context menu with the actual information

			}

			@Override
			public void menuDeselected(MenuEvent e) {
				menu.removeAll();
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		popupMenu.add(menu);

		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// display the view areas menu only when the presented object has view areas
				menu.setVisible(FieldMenu.hasFieldOfType(ViewArea.class, presentable, true));
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		// Add listeners

		addComponentListener(this);
		addMouseWheelListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Bind shortcuts for zooming, reset zoom and panel offsets

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK);
		// These keys work whenever the window has focus, even if the panel itself does not.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, zoomInActionName);
		getActionMap().put(zoomInActionName, new ZoomInAction());

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, zoomOutActionName);
		getActionMap().put(zoomOutActionName, new ZoomOutAction());

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, goHomeActionName);
		getActionMap().put(goHomeActionName, new GoHomeAction());

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, exitFullScreenActionName);
		getActionMap().put(exitFullScreenActionName, new FullScreenExitAction());


		setBorder(new LineBorder(new Color(0xa9a9a9)));

		// Set custom layout (remember to add each component with explicit bounds)
		setLayout(null);

		// Create rendering thread
		synchronized (renderLock) {
			// The thread is created but not started. The first refresh starts it.
			renderThread = new RenderThread();
		}
	}


	/**
	 * Set the current presented object
	 * 
	 * @param presentable new object to present
	 */
	final void changePresentable(final Presentable presentable) {
		if (presentable == this.presentable) {
			return;// nothing to do
		}

		Presentable prevPresentable = this.presentable;

		imageCache.clear();

		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (c instanceof InspectWindow) {
				inspectors.add(((InspectWindow) c).saveState());
				this.remove(c);
			}
		}


		this.presentable = presentable;
		// Inspect windows of every model are saved before switching. Only the ones whose model
		// name matches the new object are reopened.
		String modelName = ErrorReporter.getModel(presentable).getName();

		// Restore the inspect windows saved for this model
		List<InspectWindow.InspectWindowState> initList = new ArrayList<InspectWindow.InspectWindowState>(inspectors.size());
		// i-- keeps the index on the element that moved into the removed slot. States from other
		// models stay saved in inspectors.
		for (int i = 0; i < inspectors.size(); i++) {
			InspectWindow.InspectWindowState state = inspectors.get(i);
			if (state.modelName.equals(modelName)) {
				initList.add(state);
				inspectors.remove(i--);
			}
		}
		addInspectors(initList);

		notifyPresentableChanged(prevPresentable, presentable);
	}

	/**
	 * Notify frame and 3D managers of active object change
	 */
	private void notifyPresentableChanged(final Presentable prevPresentable, final Presentable presentable) {
		ShapeTopLevelPresentationGroup pres = getTopLevelGroup(presentable);
		if (pres == null) {
			return;// nothing to do
		}

		// Notify frame manager that user changed the current presentable (again if the manager was replaced meanwhile)
		FrameManager fm;
		// Repeat the notification if frameManager was replaced while it was being notified. The
		// loop stops when there is no manager or the same one has already been told.
		for (FrameManager previous = null; (fm = this.frameManager) != null && fm != previous; previous = fm) {
			fm.handleFrameChange(new FrameChangeEvent(getTopLevelGroup(prevPresentable), pres));
		}

		pres.initialize();
		Configuration3D c3d = pres.getConfiguration3D();// initialize 3D status
		if (c3d != null) {
			c3d.invalidate();
		}
	}

	/**
	 * Get the top-level group of given presentable
	 * 
	 * @param presentable the presentable to check
	 * @return <tt>null</tt> if not an instance of active object, or not a instance of the top level group, or the top-level group
	 */
	@SuppressWarnings("deprecation")
	private static ShapeTopLevelPresentationGroup getTopLevelGroup(final Presentable presentable) {
		if (!(presentable instanceof ActiveObject))
			return null;

		Object shape = presentable.getPersistentShape(0);
		if (shape instanceof ShapeTopLevelPresentationGroup) {
			return (ShapeTopLevelPresentationGroup) shape;
		} else {
			return null;
		}
	}


	/**
	 * Save panel working state to stream
	 * 
	 * @param out the ObjectOutputStream
	 */
	public void write(final ObjectOutputStream out) {
		try {
			// Two lists are written in a fixed order: first the saved states of objects not
			// currently shown, then the states of the open windows. restore takes them in that
			// same order.
			out.writeObject(inspectors);

			Component[] comps = this.getComponents();
			List<InspectWindow.InspectWindowState> openInspectors = new ArrayList<InspectWindow.InspectWindowState>(comps.length);
			for (Component c : comps) {
				if (c instanceof InspectWindow) {
					openInspectors.add(((InspectWindow) c).saveState());
				}
			}

			out.writeObject(openInspectors);
		} catch (Throwable e) {
			// Any failure, including checked stream exceptions, is rethrown unchanged without
			// being declared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrow any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the checked exception passes the
		// compiler. This method never returns normally.
		throw (T) thrown;
	}

	/**
	 * Restore panel working state from saved collections
	 * 
	 * @param inspectWindowStates saved states of inspect windows
	 * @param activeInspectWindowsStates saved states of inspect windows for currently presented object
	 */
	public void restore(final List<?> inspectWindowStates, final List<?> activeInspectWindowsStates) {
		// The passed list becomes the saved-state store itself. Open windows are closed, and only
		// active states for the current model are reopened.
		inspectors = (List<InspectWindow.InspectWindowState>) inspectWindowStates;

		Component[] comps = this.getComponents();
		for (Component c : comps) {
			if (c instanceof InspectWindow) {
				this.remove(c);
			}
		}

		String modelName = ErrorReporter.getModel(presentable).getName();

		// Restore the inspect windows saved for this model
		List<InspectWindow.InspectWindowState> initList = new ArrayList<InspectWindow.InspectWindowState>(activeInspectWindowsStates.size());
		for (InspectWindow.InspectWindowState state : (List<InspectWindow.InspectWindowState>) activeInspectWindowsStates) {
			if (state.modelName.equals(modelName)) {
				initList.add(state);
			}
		}
		addInspectors(initList);
	}

	/**
	 * Create inspect windows
	 * 
	 * @param inspectors saved states of the inspect windows to create
	 */
	private final void addInspectors(final List<InspectWindow.InspectWindowState> inspectors) {
		// Inspect windows are Swing components and are created only on the event dispatch thread.
		// From any other thread the call is re-posted and returns at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					Panel.this.addInspectors(inspectors);
				}
			});
			return;// that's it for now
		}

		for (InspectWindow.InspectWindowState state : inspectors) {
			InspectWindow.restore(this, presentable, state);
		}
	}

	/**
	 * Resumes rendering by replacing a stopped render thread with a new one
	 */
	final void resumeRendering() {
		// This unlocked check is a fast path only. It is repeated under renderLock because another
		// thread may replace renderThread in between.
		if (!renderThread.stopRequested) {
			return;// accept only stopped render thread
		}

		synchronized (renderLock) {
			if (!renderThread.stopRequested) {
				return;// accept only stopped render thread
			}

			// The new thread is in state NEW, so notifyRenderThread starts it rather than
			// signalling it.
			renderThread = new RenderThread(renderThread);
			notifyRenderThread();
		}
	}

	/**
	 * Stops the render thread
	 */
	final void suspendRendering() {
		// The frame manager is suspended on every call, even when rendering is already stopped.
		FrameManager fm = frameManager;
		if (fm != null) {
			fm.suspend();
		}

		if (renderThread.stopRequested) {
			return;// already stopped
		}

		synchronized (renderLock) {
			if (this.renderThread.stopRequested) {
				return;// already stopped
			}

			// The notify wakes a thread blocked in either of its waits so it can see the stop flag
			// and exit.
			renderThread.stopRequested = true;
			renderLock.notify();
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();

		// In mode 0 this panel neither activates the engine queues nor resumes rendering.
		if (presentation.getMode() == 0) {
			return;
		}

		Experiment experiment = presentation.getExperiment();
		if (experiment != null) {
			experiment.getEngine().modelExecutionCommandQueue.activate();
			experiment.getEngine().mutexModelActionQueue.activate();
		}

		resumeRendering();
	}

	@Override
	public void removeNotify() {
		try {

			if (presentation.getMode() == 0) {
				return;
			}

			EngineHelper.reset();

			suspendRendering();


			Experiment experiment = presentation.getExperiment();
			if (experiment != null) {
				experiment.getEngine().modelExecutionCommandQueue.setActive(false);
				experiment.getEngine().mutexModelActionQueue.setActive(false);
			}
		} finally {
			// The Swing teardown runs even if stopping rendering or deactivating the queues
			// throws.
			super.removeNotify();
		}

	}

	/**
	 * Signal panel repaint
	 */
	final void refresh() {
		notifyRenderThread();
	}

	/**
	 * Get the current frame ID
	 * 
	 * @return the current frame ID
	 */
	final long getFrameId() {
		return renderThread.frameCount;
	}

	/**
	 * Get the presentation object
	 * 
	 * @return the presentation object
	 */
	final Presentation getPresentation() {
		return presentation;
	}

	/**
	 * Start the rendering thread or wake it up to repaint
	 */
	private void notifyRenderThread() {
		synchronized (renderLock) {
			// A NEW thread is started on the first refresh. The constructor never starts it, so
			// resizing or any setter that calls refresh starts rendering. A running or waiting
			// thread only gets a repaint request and a wake-up.
			Thread.State state = renderThread.getState();
			if (state == Thread.State.NEW) {
				try {
					renderThread.start();
				} catch (IllegalThreadStateException e) {
					// nothing bad happened here
				}
			} else if (state == Thread.State.TERMINATED) {
				assert false : "Cannot refresh model animation: experiment is closed";
			} else {
				renderThread.repaintRequested = true;
				renderLock.notify();
			}
		}
	}

	/**
	 * Renders presentation on front image
	 */
	private void paintFrame() {
		// A zero or negative size skips the frame entirely. The thread still counts it and sleeps
		// as usual.
		Dimension size = getSize();
		if (size.width <= 0 || size.height <= 0) {
			return;// instant return because no rendering is possible when size is zero
		}

		// Renew the front and back images on size changes and on a new presented object
		if (frontImage == null || size.width != frontImage.getWidth() || size.height != frontImage.getHeight() || canvasPresentable != presentable) {
			// All three buffers are recreated only when the panel size or the presented object
			// changes. The background colour is therefore read from the presented object only at
			// that point. A null fill colour means white.
			canvasPresentable = presentable;
			frontImage = ErrorReporter.createImage(size.width, size.height, false);
			backImage = ErrorReporter.createImage(size.width, size.height, false);

			// Render a background in the first picture
			canvasImage = ErrorReporter.createImage(size.width, size.height, false);

			Color bgColor = presentable.getShapeFillColor(0);
			Graphics2D canvasGraphics = canvasImage.createGraphics();
			canvasGraphics.setColor(bgColor == null ? UtilitiesColor.WHITE : bgColor);
			canvasGraphics.fillRect(0, 0, size.width, size.height);
			canvasImage.flush();
		}

		if (frontImage == null || backImage == null) {
			return;// cancel if the images could not be created
		}

		// Get the drawing canvas from the back buffered image (in case the program crashes, no image will be sent to the front buffer)
		Graphics2D g2 = backImage.createGraphics();
		g2.drawImage(canvasImage, null, 0, 0);// draw the background upon the canvas

		// Anti-aliasing for all subsequent painting
		AffineTransform defaultTransform = g2.getTransform();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasingEnabled ? RenderingHints.VALUE_ANTIALIAS_ON
				: RenderingHints.VALUE_ANTIALIAS_OFF);

		// Scale first, then translate, so that a model point p is drawn at (p + offset) * zoom.
		// This matches xToScreen and yToScreen.
		g2.scale(zoom, zoom);
		g2.translate(offsetX, offsetY);

		// Update shapes in presentation
		Experiment experiment = presentation.getExperiment();

		//make all require update again
		for (ShapeControl sc : shapeControlManager.controls) {
			// Every control is marked not updated before drawing, so each frame's draw pass marks
			// again the ones it still uses.
			sc.setUpdated(false);
		}

		try {
			// The model-read mutex is held while drawing, updating controls and refreshing inspect
			// windows, so the model structure stays fixed during the whole frame. renderTimeMs
			// covers only drawing and control updates.
			synchronized (experiment.getEngine().mutexModelRead) {// accessing model structure
				long ts = System.currentTimeMillis();

				// Draw the presentation
				presentable.drawPresentation(this, g2, false);
				ControlsUpdater.update(presentable, this, false);
				presentable.drawModel(this, g2, false);

				synchronized (renderLock) {
					renderThread.renderTimeMs = System.currentTimeMillis() - ts;
				}

				// Call refresh data method of all inspect windows
				Component[] comps = this.getComponents();
				for (Component c : comps) {
					if (c instanceof InspectWindow) {
						((InspectWindow) c).refreshData();
					}
				}
			}


			FrameManager fm = frameManager;
			if (fm != null) {
				fm.frameRendered();
			}

		} catch (Throwable e) {
			ErrorReporter.report(e);

			// Restore default transform and paint warning "we've got problem here"
			g2.setTransform(defaultTransform);

			g2.setColor(UtilitiesColor.GOLD);
			g2.fillRect(0, 0, size.width, 30);

			g2.setColor(UtilitiesColor.BLACK);
			g2.setFont(PresentationFonts.messageFont);
			g2.drawString(Messages.animationError, 10, 12);
			g2.drawString(e.toString(), 10, 26);

			e.printStackTrace();
		}

		// Update shape windows
		try {
			// The render thread blocks here until the shape windows have been updated on the event
			// dispatch thread. An interrupt simply skips the wait.
			SwingUtilities.invokeAndWait(updateShapesRunnable);
		} catch (InvocationTargetException e) {
			System.err.println(Messages.shapeUpdateError);
			e.getCause().printStackTrace();
		} catch (InterruptedException e) {
			// that's ok
		}

		// Now we may make the buffered image visible for the user without any side effects (an exception during paint leaves the front image
		// intact)
		BufferedImage tmp = frontImage;
		// The buffers are swapped only after the frame is complete, so paintComponent on the event
		// dispatch thread never sees a half-drawn back image.
		frontImage = backImage;
		backImage = tmp;

		// Request paint
		repaint();
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);

		if (frontImage != null) {
			((Graphics2D) g).drawImage(frontImage, null, 0, 0);
		}
	}

	@Override
	protected void paintChildren(final Graphics g) {
		// The time spent painting child inspect windows is stored as paintTimeMs. Together with
		// renderTimeMs it forms the frame time used by adaptive mode.
		long ts = System.currentTimeMillis();
		super.paintChildren(g);// paint inspect windows

		synchronized (renderLock) {
			renderThread.paintTimeMs = System.currentTimeMillis() - ts;
		}
	}

	/**
	 * Initialize frame manager
	 */
	final void initFrameManager() {
		// A frame manager is created at most once and only if the render manager is available. The
		// new manager is told about the current top-level group with no previous group.
		if (frameManager != null || !RenderManager.isAvailable()) {
			return;
		}

		frameManager = RenderManager.createFrameManager();
		ShapeTopLevelPresentationGroup pres = getTopLevelGroup(presentable);
		if (pres != null) {
			frameManager.handleFrameChange(new FrameChangeEvent(null, pres));

			Configuration3D c3d = pres.getConfiguration3D();// initialize 3D status
			if (c3d != null) {
				c3d.invalidate();
			}
		}
	}

	/**
	 * Get the current frame manager
	 * 
	 * @return the current frame manager
	 */
	final FrameManager getFrameManager() {
		return frameManager;
	}

	/**
	 * View area navigation
	 * 
	 * Navigate to specified view area, if applicable The navigation calculation is based on the default panel size
	 * 
	 * @param newArea to apply to this panel
	 */
	public void navigateTo(final ViewArea newArea) {
		// When the experiment is not a simulation experiment, a request to navigate to an active
		// object does nothing.
		if (newArea.presentable instanceof ActiveObject && !(presentation.getExperiment() instanceof ExperimentSimulation)) {
			return;// reject navigation request to another active object when user runs not a ExperimentSimulation
		}

		presentation.setPresentable(newArea.presentable);

		int width = this.getWidth();
		int height = this.getHeight();

		double newZoom = zoom;

		// Fit modes 1, 5, 6 and 7 start from the area's own zoom. Modes 5, 6 and 7 then shrink it
		// so the area fits, and mode 5 falls through into 6, so it fits both height and width.
		if (newArea.fitMode == 1 || newArea.fitMode == 5 || newArea.fitMode == 6 || newArea.fitMode == 7) {
			newZoom = newArea.zoom;
		}

		switch (newArea.fitMode) {
		case 2:
			newZoom = Math.min(width / newArea.width, height / newArea.height);
			break;
		case 3:
			newZoom = width / newArea.width;
			break;
		case 4:
			newZoom = height / newArea.height;
			break;
		case 5:
			newZoom = Math.min(newZoom, height / newArea.height);
			// Allow fall through (no breaks)
		case 6:
			newZoom = Math.min(newZoom, width / newArea.width);
			break;
		case 7:
			newZoom = Math.min(newZoom, height / newArea.height);
			break;
		}

		// Keep the zoom within the allowed range
		if (newZoom < Presentation.MIN_ZOOM) {
			newZoom = Presentation.MIN_ZOOM;
		} else if (newZoom > Presentation.MAX_ZOOM) {
			newZoom = Presentation.MAX_ZOOM;
		}

		double newOffsetX = -newArea.x;
		double newOffsetY = -newArea.y;

		// Alignment 100 puts the area point at the panel centre: with an 800 px width at zoom 2,
		// offset = -x + 200, so x appears at screen 400. 102 puts it at the right edge, 103 at the
		// bottom edge, and 104 at the bottom-right corner by falling through into 103. Any other
		// value puts it at the top-left.
		switch (newArea.alignment) {
		case 100:
			newOffsetX += (width / (newZoom * 2));
			newOffsetY += (height / (newZoom * 2));
			break;
		case 102:
			newOffsetX += width / newZoom;
			break;
		case 104:
			newOffsetX += width / newZoom;// allow fall through
		case 103:
			newOffsetY += height / newZoom;
			break;
		}

		// The view is refreshed and the toolbar updated only when zoom or offsets actually change.
		if (newOffsetX != offsetX || newOffsetY != offsetY || newZoom != zoom) {
			offsetX = newOffsetX;
			offsetY = newOffsetY;
			zoom = newZoom;

			refresh();

			presentation.getToolBar().update(true);
		}


	}


	@Override
	public void remove(final Component comp) {
		// When the removed component held the focus, focus moves back to the panel.
		boolean transferFocus = comp.isFocusOwner();
		super.remove(comp);
		if (transferFocus) {
			requestFocus();
		}
	}

	@Override
	public void remove(final int index) {
		boolean transferFocus = getComponent(index).isFocusOwner();
		super.remove(index);
		if (transferFocus) {
			requestFocus();
		}
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		refresh();
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
	}

	@Override
	public void componentShown(final ComponentEvent e) {
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		if (!ErrorReporter.isUserEvent(e)) {
			return;
		}

		// A positive rotation, scrolling toward the user, zooms out. A negative one zooms in by
		// the same number of steps.
		int clicks = e.getWheelRotation();
		if (clicks > 0) {
			presentation.zoomSteps(clicks, false);
		} else {
			presentation.zoomSteps(-clicks, true);
		}
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		requestFocus();

		// This is the same conversion as xFromScreen and yFromScreen.
		double coordX = e.getX() / zoom - offsetX;
		double coordY = e.getY() / zoom - offsetY;
		presentation.onMouseClicked(coordX, coordY, e.getClickCount());
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (ErrorReporter.delayedPopupMenus && e.isPopupTrigger()) {
			// Show pop-up menu after delay
			popupTimer = new javax.swing.Timer(300, new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent event) {
					// Dragging sets popupTimer to null, so a timer that fires after a drag shows
					// nothing.
					if (popupTimer != null) {
						showPopupMenu(e);
						popupTimer = null;
					}
				}
			});
			popupTimer.setRepeats(false);
			popupTimer.start();
		}

		if (lastMousePoint == e.getPoint()) {
			return;
		}

		lastMousePoint = e.getPoint();
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// A release that ends a pan restores the cursor and drops queued pop-up items instead of
		// showing the menu.
		if (getCursor().getType() == Cursor.MOVE_CURSOR) {
			setCursor(Presentation.defaultCursor);
			pendingPopupItems = null;
		} else if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}

	/**
	 * Set popup menu items (current popup menu will be erased when shown)
	 * 
	 * @param items collection of items
	 */
	public void setPopupMenu_xjal(final JMenuItem... items) {
		pendingPopupItems = items;
	}

	/**
	 * Call generic popup menu
	 * 
	 * @param e mouse event to get location for menu
	 */
	private void showPopupMenu(final MouseEvent e) {
		// Update short menu
		Experiment experiment = presentation.getExperiment();
		runItem.setEnabled(experiment.isCommandEnabled(4));
		pauseItem.setEnabled(experiment.isCommandEnabled(6));
		stopItem.setEnabled(experiment.isCommandEnabled(7));
		virtualTimeItem.setSelected(!experiment.getEngine().getRealTimeMode());
		levelUpItem.setEnabled(presentable instanceof ActiveObject);
		fullScreenItem.setEnabled(presentation.getFrame() != null && presentation.getFrame().isResizable());
		fullScreenItem.setSelected(this.presentation.isFullScreen());

		// Queued items are used for one showing only. They are cleared even when empty.
		JMenuItem[] items = pendingPopupItems;
		pendingPopupItems = null;

		if (items != null && items.length > 0) {
			// The extra items go after a separator and are removed again once the menu hides.
			// Everything from originalCount on is removed, separator included.
			final int originalCount = popupMenu.getComponentCount();
			popupMenu.addSeparator();// add separate

			for (JMenuItem item : items) {
				popupMenu.add(item);
			}

			popupMenu.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
					// The listener removes itself, so each showing with extra items adds exactly
					// one listener and cleans it up.
					popupMenu.removePopupMenuListener(this);
					for (int i = popupMenu.getComponentCount() - 1; i >= originalCount; --i) {
						popupMenu.remove(i);// remove extra items
					}
				}

				@Override
				public void popupMenuCanceled(final PopupMenuEvent e) {
				}
			});
		}

		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (lastMousePoint == e.getPoint()) {
			return;
		}

		// Any drag cancels a delayed pop-up menu that has not yet appeared, hides a visible one,
		// and drops items queued for it.
		if (ErrorReporter.delayedPopupMenus) {
			// Cancel showing popup menu
			if (popupTimer != null) {
				Timer cancelledTimer = popupTimer;
				popupTimer = null;
				cancelledTimer.stop();
			}

			if (popupMenu.isVisible()) {
				popupMenu.setVisible(false);
			}

			pendingPopupItems = null;
		}

		// The first drag event, and any event that is not a user event, only records the anchor
		// point and does not pan.
		if (lastMousePoint == null || !ErrorReporter.isUserEvent(e)) {
			lastMousePoint = e.getPoint();
			return;
		}

		if (!panningEnabled) {
			return;// reject panning when it is prohibited
		}

		// Update mouse cursor
		if (getCursor().getType() != Cursor.MOVE_CURSOR) {
			setCursor(Presentation.moveCursor);
		}

		// Pixel distance divided by zoom gives model distance. Dragging 10 px at zoom 2 moves the
		// offset by 5.
		setOffsets(//
				roundToTenth(offsetX + (e.getX() - lastMousePoint.getX()) / zoom),
				roundToTenth(offsetY + (e.getY() - lastMousePoint.getY()) / zoom));
		// Screen pixel size divided by zoom is equal to model coordinate size

		lastMousePoint = e.getPoint();
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
	}


	/**
	 * Action performed when user presses ctrl-plus on the panel
	 */
	private final class ZoomInAction extends AbstractAction {
		private static final long serialVersionUID = -1854629596770076842L;

		private Panel panel;

		private ZoomInAction() {
			super();
			panel = Panel.this;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			panel.presentation.zoomSteps(1, true);
		}
	}

	/**
	 * Action performed when user presses ctrl-minus on the panel
	 */
	private final class ZoomOutAction extends AbstractAction {
		private static final long serialVersionUID = -3220567312979375607L;

		private Panel panel;

		private ZoomOutAction() {
			super();
			panel = Panel.this;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			panel.presentation.zoomSteps(1, false);
		}
	}

	/**
	 * Action performed when user presses ctrl-home on the panel
	 */
	private final class GoHomeAction extends AbstractAction {
		private static final long serialVersionUID = 4718108446209708184L;

		private Panel panel;

		private GoHomeAction() {
			super();
			panel = Panel.this;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			panel.presentation.resetView();
		}
	}

	/**
	 * Thread that periodically renders the presentation of the panel
	 */
	private final class RenderThread extends Thread {

		private Panel panel;// the owning panel
		private boolean paused = false;//not paused straight after recreation

		// Adaptive control
		boolean adaptive;
		double frameRate;
		double frameManagementBalance;

		private long lastFrameStart;
		private long[] frameTimes;
		long frameCount;

		// Flags to interrupt any pause
		boolean repaintRequested;
		volatile boolean stopRequested;

		/**
		 * Time statistics of the last frame
		 */
		long renderTimeMs;
		long paintTimeMs;

		/**
		 * Constructs a thread
		 */
		RenderThread() {
			super();

			// The adaptive initializer below parses as (presentation != null && mode != 0) ||
			// !isPlatformRestricted(). presentation is already assigned, because the Panel
			// constructor creates this thread after setting it.
			panel = Panel.this;

			// Adaptive control
			adaptive = presentation != null && presentation.getMode() != 0 || !ErrorReporter.isPlatformRestricted();
			frameRate = 20;
			frameManagementBalance = 2;

			lastFrameStart = 0;
			frameTimes = new long[50];
			frameCount = 0;
			repaintRequested = false;
			stopRequested = false;

			renderTimeMs = 0;
			paintTimeMs = 0;

			setName(Messages.renderThreadName);
			// All fields above are read by the render thread, and their setters write them under
			// renderLock. Only stopRequested is volatile, which keeps the unlocked pre-checks
			// cheap.
			setDaemon(true);// target application should be able to terminate independent from this thread
		}

		/**
		 * Constructs a thread that continues with the settings and statistics of an old one
		 * 
		 * @param oldThread the old render thread
		 */
		RenderThread(final RenderThread oldThread) {
			// A Thread cannot be started twice, so resuming builds a new thread that carries over
			// the settings, the frame statistics and the frame counter. paused starts out false.
			this();

			// Copy some vital parameters
			adaptive = oldThread.adaptive;
			frameRate = oldThread.frameRate;
			frameManagementBalance = oldThread.frameManagementBalance;
			lastFrameStart = oldThread.lastFrameStart;
			// Both arrays have the fixed length 50, so the whole ring is copied slot by slot.
			System.arraycopy(oldThread.frameTimes, 0, frameTimes, 0, frameTimes.length);
			frameCount = oldThread.frameCount;

			renderTimeMs = oldThread.renderTimeMs;
			paintTimeMs = oldThread.paintTimeMs;
		}

		/**
		 * Override the run method of thread
		 */
		@Override
		public void run() {
			int state;

			for (;;) {

				// Check if the task must be paused
				state = panel.presentation.getExperiment().getState();
				// Any experiment state other than 2 or 6 puts the loop into the paused wait after
				// the current frame.
				if (state != Engine.RUNNING && state != Engine.PLEASE_WAIT) {
					paused = true;
				}

				// Rendering and measuring
				lastFrameStart = System.currentTimeMillis();
				panel.paintFrame();
				panel.presentation.frameRendered(paused);

				// frameCount keeps counting across render-thread restarts because the copy
				// constructor carries it over. getFrameId returns it.
				++frameCount;
				long frameTimeMs = renderTimeMs + paintTimeMs;
				if (frameCount >= 10) {
					// The first 10 frames are not recorded. From the tenth on, frameTimes is a
					// ring of 50 slots: frameCount 10 writes slot 0, 59 writes slot 49, and 60
					// overwrites slot 0.
					frameTimes[(int) ((frameCount - 10) % frameTimes.length)] = frameTimeMs;
				}

				// Adaptive frame management
				long frameTimeAvgMs;
				if (frameCount >= 10) {
					frameTimeAvgMs = 0;
					// Average only over slots already written. At frameCount 12, n is 3 and slots
					// 0..2 are summed; after 59 frames all 50 are used.
					long n = Math.min(frameTimes.length, frameCount - 9);
					for (int i = 0; i < n; ++i) {
						frameTimeAvgMs += frameTimes[i];
					}
					frameTimeAvgMs /= n;
				} else {
					frameTimeAvgMs = 20;
				}

				long sleepTimeMs;
				// Adaptive mode aims for a frame period of the average frame time times (1 +
				// balance), with at least 15 ms of sleep. With an average of 20 ms, a balance of 2
				// and 25 ms already spent, that is 60 - 25 = 35 ms of sleep. Fixed mode aims for
				// 1000 / frameRate, so 20 fps gives 50 ms, and a result of zero or less means no
				// wait at all.
				if (adaptive) {
					// Adaptive - smaller frame rate if rendering is heavyweight
					sleepTimeMs = Math.max(15, lastFrameStart + (long) (frameTimeAvgMs * (1 + frameManagementBalance))
							- System.currentTimeMillis());
				} else {
					// Fixed - keep frame rate regardless of actual CPU utilization
					sleepTimeMs = lastFrameStart + (long) (1000. / frameRate) - System.currentTimeMillis();
				}

				// When paused, the thread waits with no timeout. Only a repaint request or a stop
				// wakes it, and a stop ends the thread. After each wake exactly one frame is
				// rendered before the experiment state is checked again.
				if (paused) {
					try {
						synchronized (renderLock) {
							// Both flags are tested under renderLock before waiting, so a notify
							// sent before the wait is not lost. The repaint flag is cleared once
							// consumed.
							if (!repaintRequested && !stopRequested) {
								renderLock.wait();
							}

							if (stopRequested) {
								return;// enough
							}
							repaintRequested = false;
						}
					} catch (InterruptedException e) {
					}
					paused = false;
				} else if (sleepTimeMs > 0) {
					try {
						synchronized (renderLock) {
							if (!repaintRequested && !stopRequested) {
								renderLock.wait(sleepTimeMs);
							}

							if (stopRequested) {
								break;
							}
							repaintRequested = false;
						}
					} catch (InterruptedException e) {
					}
				} else if (stopRequested) {
					break;
				}
			}
		}
	}

	/**
	 * Action performed when user presses escape on the panel
	 */
	private final class FullScreenExitAction extends AbstractAction {
		private static final long serialVersionUID = -3460872035945797472L;

		private Panel panel;

		private FullScreenExitAction() {
			super();
			panel = Panel.this;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			panel.presentation.setFullScreen(false);
		}
	}
}
