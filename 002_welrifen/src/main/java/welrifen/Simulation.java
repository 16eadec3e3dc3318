/*
 * Defines a simulation experiment whose setup page holds a title, a subtitle and one button, and
 * launches it either as a desktop program or as an applet. main or Applet.init calls setup, which
 * groups the three shapes into the top-level presentation and starts the presentation window. The
 * engine builds a Main root through createRoot and is configured by setupEngine to run from time 0
 * to 480 in real time. Pressing the button goes through executeShapeControlAction, which starts
 * the run when needed and then shows the model root. getPersistentShape maps integer shape IDs to
 * the shared shape fields.
 */
package welrifen;

import com.xj.anylogic.engine.ExperimentSimulation;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeButton;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

public class Simulation extends ExperimentSimulation<Main> {

  static final java.awt.Font _button_Font = new java.awt.Font("Dialog", 0, 11);
  static final java.awt.Font _text_Font = new java.awt.Font("Serif", 1, 28);
  static final java.awt.Font _text1_Font = new java.awt.Font("Serif", 2, 16);
  /**
   * These IDs tie together executeShapeControlAction, getPersistentShape and the button's action.
   * Each value must stay unique, and 0 and -1 are taken by the presentation group and the icon.
   */
  static final int _button = 1;
  static final int _text = 2;
  static final int _text1 = 3;
  static final int _presentation = 0;
  static final int _icon = -1;

  /**
   * Only the button ID is handled here, and every other ID is passed to the superclass. When
   * getState() returns 0 the model is started first; in either case the presentation is then
   * switched to the root.
   */
  public void executeShapeControlAction(int shapeID, int actionID) {
    switch (shapeID) {
      case _button:
        if (getState() == 0) run();
        getEngine().getPresentation().setPresentable(getEngine().getRoot());
        break;
      default:
        super.executeShapeControlAction(shapeID, actionID);
    }
  }

  /**
   * Called before every draw, so the label follows getState(): it offers to run the model while
   * the state is 0 and only to switch view otherwise.
   */
  private void _button_SetDynamicParams_xjal(ShapeButton _shape) {
    _shape.setText((getState() == 0) ? "Run the model and switch to Main view" : "Switch to Main view");
  }

  ShapeButton button = new com.xj.anylogic.engine.presentation.ShapeButton(this, true, 40, 120, 330, 30, UtilitiesColor.CONTROL_DEFAULT, UtilitiesColor.CONTROL_DEFAULT, _button_Font, "Run the model and switch to Main view") {
    public void draw(Panel _panel, java.awt.Graphics2D graphics, java.awt.geom.AffineTransform xform, boolean publicOnly) {
      _button_SetDynamicParams_xjal(this);
      super.draw(_panel, graphics, xform, publicOnly);
    }

    public void action() {
      executeShapeControlAction(_button, 0);
    }
  };

  ShapeText text = new com.xj.anylogic.engine.presentation.ShapeText(true, 40, 30, 0, UtilitiesColor.BLACK, "Booking Clerk", _text_Font, 0);

  ShapeText text1 = new com.xj.anylogic.engine.presentation.ShapeText(true, 40, 63, 0, UtilitiesColor.BLACK, "Experiment setup page", _text1_Font, 0);

  ShapeTopLevelPresentationGroup presentation;
  ShapeGroup icon;

  /**
   * presentation and icon stay null until setup has run, so asking for IDs 0 or -1 before then
   * returns null. Unknown IDs also return null.
   */
  public Object getPersistentShape(int shapeID) {
    switch (shapeID) {
      case _presentation:
        return presentation; 
      case _icon:
        return icon; 
      case _button:
        return button; 
      case _text:
        return text; 
      case _text1:
        return text1; 
      default:
        return null; 
    }
  }

  public int getWindowWidth() {
    return 800;
  }

  public int getWindowHeight() {
    return 600;
  }

  public void onDestroy_xjal() {
    onDestroy();
    super.onDestroy_xjal();
  }

  public static void main(String[] args) {
    new Simulation().setup(null);
  }

  public static class Applet extends javax.swing.JApplet {

    Simulation ex;

    public void init() {
      ex = new Simulation();
      ex.setup(this);
    }

    /**
     * Closes the experiment created in init, so init must have run first.
     */
    public void destroy() {
      ex.close();
    }

  }

  /**
   * A new unseeded java.util.Random gives each run a different random sequence.
   */
  public void initDefaultRandomNumberGenerator(com.xj.anylogic.engine.Engine engine) {
    engine.setDefaultRandomGenerator(new java.util.Random());
  }

  public Main createRoot(com.xj.anylogic.engine.Engine engine) {
    return new Main(engine, null, null);
  }

  public void setupRootParameters(Main root, boolean firstSetup) {
  }

  public void setupEngine(com.xj.anylogic.engine.Engine engine) {

    engine.setATOL(1.0E-5);
    engine.setRTOL(1.0E-5);
    engine.setTTOL(1.0E-5);
    engine.setHTOL(0.001);
    engine.setSolverODE(0);
    engine.setSolverNAE(50);
    engine.setSolverDAE(100);
    engine.setVMethods(12962);

    engine.setStartTime(0.0);
    // one model time unit is a minute (in milliseconds)
    engine.setTimeUnit(60000L);
    // With a time unit of 60000 ms, the stop time of 480 means 480 minutes, an eight-hour run
    // starting at time 0. A real-time scale of 1.0 paces model time against the wall clock.
    engine.setStopTime(480.0);
    engine.setRealTimeMode(true);
    engine.setRealTimeScale(1.0);
  }

  /**
   * The group is built here rather than in a field initializer because its children, button, text
   * and text1, already exist by this point. The presentation starts in mode 1 when an applet is
   * given and in mode 0 otherwise. The tool bar and status bar sections are then shown or hidden
   * on the started presentation.
   */
  public void setup(javax.swing.JApplet _applet) {
    setName("WelriFen : Simulation");
    presentation = new com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] {
      	this.button, this.text, this.text1
    	});
    icon = new com.xj.anylogic.engine.presentation.ShapeGroup(this, true, 0, 0, 0, new Object[0]);
    com.xj.anylogic.engine.presentation.Presentation pres = new com.xj.anylogic.engine.presentation.Presentation(this, _applet != null ? 1 : 0, _applet);
    pres.start();

    Panel panel = pres.getPanel();
    com.xj.anylogic.engine.presentation.ToolBar toolBar = pres.getToolBar();
    com.xj.anylogic.engine.presentation.StatusBar statusBar = pres.getStatusBar();
    panel.setFrameManagementBalance(2);
    statusBar.setSectionVisible(5,false);
    statusBar.setSectionVisible(6,false);
    statusBar.setSectionVisible(3,false);
    statusBar.setSectionVisible(7,false);
    statusBar.setSectionVisible(8,true);
    statusBar.setSectionVisible(9,false);
    statusBar.setSectionVisible(4,true);
    statusBar.setSectionVisible(0,true);
    statusBar.setSectionVisible(2,false);
    statusBar.setSectionVisible(1,true);
    toolBar.setSectionVisible(4,false);
    toolBar.setSectionVisible(2,true);
    toolBar.setSectionVisible(1,false);
    toolBar.setSectionVisible(6,true);
    toolBar.setSectionVisible(3,true);
    toolBar.setSectionVisible(5,false);
  }

}
