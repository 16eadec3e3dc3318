/*
 * Simulates one server, WelriFen, shared by two arrival streams of Person entities: personal
 * enquirers (Type 1) and phone callers (Type 2). create() builds the blocks, sets their parameters
 * and wires their ports. Enquirers flow from a Source through QueuePE to WelriFen. Callers flow
 * from a Source through QueuePC and PriorityGuard to WelriFen. Both streams end in the Served
 * sink. The QueuePE enter and exit callbacks close and reopen PriorityGuard, so callers move
 * toward the server only while no enquirer is waiting. Service time and the served counter are
 * both chosen by Type, and the remaining methods draw the blocks and counters and route clicks on
 * them to the panel.
 */
package welrifen;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ViewArea;
import com.xj.anylogic.libraries.enterprise.Delay;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;
import com.xj.anylogic.libraries.enterprise.Queue;
import com.xj.anylogic.libraries.enterprise.Sink;
import com.xj.anylogic.libraries.enterprise.Source;

import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

public class Main extends ActiveObject
{
// Embedded objects
 public Source<Person> PersonalEnquirers;
 public Source<Person> PhoneCallers;
 public Queue<Entity> QueuePE;
 public Queue<Entity> QueuePC;
 public Delay<Person> WelriFen;
 public Sink<Person> Served;
 /**
  * Hold block that stops callers; it is closed and reopened only from the QueuePE callbacks, and
  * its starting state comes from the Hold default.
  */
 public Hold<Entity> PriorityGuard;

// Model variables
 public double PEServed;
 /**
  * Both counters start at the field default of zero and grow by one per served entity: PEServed
  * counts Type 1, and PCServed counts every other Type.
  */
 public double PCServed;

// Obtain the name of a given embedded object. Returns null if not found.
public String getNameOf(ActiveObject ao) {
                // Compares by reference in field order, so only the exact block instances assigned
                // in create() are named; any other non-null object gives null.
                if (ao == this.PersonalEnquirers)
                        return "PersonalEnquirers";
                if (ao == this.PhoneCallers)
                        return "PhoneCallers";
                if (ao == this.QueuePE)
                        return "QueuePE";
                if (ao == this.QueuePC)
                        return "QueuePC";
                if (ao == this.WelriFen)
                        return "WelriFen";
                if (ao == this.Served)
                        return "Served";
                if (ao == this.PriorityGuard)
                        return "PriorityGuard";
                return null;
}

// Obtain the name of a given embedded object collection. There are none, so always null.
public String getNameOf(ActiveObjectCollection<?> aolist) {
        return null;
}
/**
 * Each block is built in three steps. First, instantiate builds an anonymous subclass whose
 * overrides forward to this class's _..._xjal methods. Then setupParameters runs, then create;
 * create() calls them in that order.
 */
private Source<Person> instantiate_PersonalEnquirers_xjal() {
  Source<Person> object = new Source<Person>(getEngine(), Main.this, null){
    // Forwards to _PersonalEnquirers_newEntity_xjal, so every arrival from this source is a Person
    // of Type 1.
    public Entity newEntity(  ){
      return _PersonalEnquirers_newEntity_xjal();
    }
  };
  return object;
}

private void setupParameters_PersonalEnquirers_xjal(Source<Person> object){
    object.arrivalType=object._arrivalType_DefaultValue_xjal();
    // Arrival rate 0.1, a little above the phone callers' 0.08333, so enquirers arrive slightly
    // more often; all other source settings keep the library defaults.
    object.rate=0.1;
    object.rateTable=object._rateTable_DefaultValue_xjal();
    object.arrivalTable=object._arrivalTable_DefaultValue_xjal();
    object.limitArrivals=object._limitArrivals_DefaultValue_xjal();
    object.maxArrivals=object._maxArrivals_DefaultValue_xjal();
    object.uniqueShape=object._uniqueShape_DefaultValue_xjal();
    object.enableRotation=object._enableRotation_DefaultValue_xjal();
    object.enableVerticalRotation=object._enableVerticalRotation_DefaultValue_xjal();
}

private void create_PersonalEnquirers_xjal(Source<Person> object) {
  object.create();
}
private Source<Person> instantiate_PhoneCallers_xjal() {
  Source<Person> object = new Source<Person>(getEngine(), Main.this, null){
    public Entity newEntity(  ){
      // Forwards to _PhoneCallers_newEntity_xjal, so every arrival from this source is a Person of
      // Type 2.
      return _PhoneCallers_newEntity_xjal();
    }
  };
  return object;
}

private void setupParameters_PhoneCallers_xjal(Source<Person> object){
    object.arrivalType=object._arrivalType_DefaultValue_xjal();
    object.rate=0.08333;
    object.rateTable=object._rateTable_DefaultValue_xjal();
    object.arrivalTable=object._arrivalTable_DefaultValue_xjal();
    object.limitArrivals=object._limitArrivals_DefaultValue_xjal();
    object.maxArrivals=object._maxArrivals_DefaultValue_xjal();
    object.uniqueShape=object._uniqueShape_DefaultValue_xjal();
    object.enableRotation=object._enableRotation_DefaultValue_xjal();
    object.enableVerticalRotation=object._enableVerticalRotation_DefaultValue_xjal();
}

private void create_PhoneCallers_xjal(Source<Person> object) {
  object.create();
}
private Queue<Entity> instantiate_QueuePE_xjal() {
  Queue<Entity> object = new Queue<Entity>(getEngine(), Main.this, null){
  // These two overrides tie QueuePE to PriorityGuard; without them callers would reach WelriFen
  // regardless of waiting enquirers.
  public void onEnter(  Entity entity){
      _QueuePE_onEnter_xjal(entity);
    }
  public void onExit(  Entity entity){
      _QueuePE_onExit_xjal(entity);
    }
  };
  return object;
}

private void setupParameters_QueuePE_xjal(Queue<Entity> object){
    object.capacity=object._capacity_DefaultValue_xjal();
    object.maximumCapacity=object._maximumCapacity_DefaultValue_xjal();
    object.enableTimeout=object._enableTimeout_DefaultValue_xjal();
    object.enablePreemption=object._enablePreemption_DefaultValue_xjal();
    object.animationGuide=object._animationGuide_DefaultValue_xjal();
    object.animationType=object._animationType_DefaultValue_xjal();
    object.animationForward=object._animationForward_DefaultValue_xjal();
    object.enableStats=object._enableStats_DefaultValue_xjal();
}

private void create_QueuePE_xjal(Queue<Entity> object) {
  object.create();
}
private Queue<Entity> instantiate_QueuePC_xjal() {
  // QueuePC has no callbacks; it only buffers callers while PriorityGuard is blocked.
  Queue<Entity> object = new Queue<Entity>(getEngine(), Main.this, null){
  };
  return object;
}

private void setupParameters_QueuePC_xjal(Queue<Entity> object){
    object.capacity=object._capacity_DefaultValue_xjal();
    object.maximumCapacity=object._maximumCapacity_DefaultValue_xjal();
    object.enableTimeout=object._enableTimeout_DefaultValue_xjal();
    object.enablePreemption=object._enablePreemption_DefaultValue_xjal();
    object.animationGuide=object._animationGuide_DefaultValue_xjal();
    object.animationType=object._animationType_DefaultValue_xjal();
    object.animationForward=object._animationForward_DefaultValue_xjal();
    object.enableStats=object._enableStats_DefaultValue_xjal();
}

private void create_QueuePC_xjal(Queue<Entity> object) {
  object.create();
}
private Delay<Person> instantiate_WelriFen_xjal() {
  Delay<Person> object = new Delay<Person>(getEngine(), Main.this, null){
  @Override
  public double delayTime( Person entity){
      // Service time is chosen per entity from its Type by _WelriFen_delayTime_xjal.
      return _WelriFen_delayTime_xjal(entity);
    }
  };
  return object;
}

private void setupParameters_WelriFen_xjal(Delay<Person> object){
    object.delayTimeDefinedByPath=object._delayTimeDefinedByPath_DefaultValue_xjal();
    object.capacity=object._capacity_DefaultValue_xjal();
    object.maximumCapacity=object._maximumCapacity_DefaultValue_xjal();
    object.animationGuide=object._animationGuide_DefaultValue_xjal();
    object.animationType=object._animationType_DefaultValue_xjal();
    object.animationForward=object._animationForward_DefaultValue_xjal();
    object.enableStats=object._enableStats_DefaultValue_xjal();
}

private void create_WelriFen_xjal(Delay<Person> object) {
  object.create();
}
private Sink<Person> instantiate_Served_xjal() {
  Sink<Person> object = new Sink<Person>(getEngine(), Main.this, null){
  @Override
  public void onEnter(  Person entity){
      // Counting happens here, as each entity enters the sink, via _Served_onEnter_xjal.
      _Served_onEnter_xjal(entity);
    }
  };
  return object;
}

private void setupParameters_Served_xjal(Sink<Person> object){
}

private void create_Served_xjal(Sink<Person> object) {
  object.create();
}
private Hold<Entity> instantiate_PriorityGuard_xjal() {
  Hold<Entity> object = new Hold<Entity>(getEngine(), Main.this, null){
  };
  return object;
}

private void setupParameters_PriorityGuard_xjal(Hold<Entity> object){
    object.initiallyBlocked=object._initiallyBlocked_DefaultValue_xjal();
}

private void create_PriorityGuard_xjal(Hold<Entity> object) {
  object.create();
}

public Entity  _PersonalEnquirers_newEntity_xjal(){
// Type 1 marks a personal enquirer; it selects the 8-unit delay and the PEServed counter.
return (new Person(1));
}

public Entity  _PhoneCallers_newEntity_xjal(){
// Type 2 marks a phone caller; any Type other than 1 gets the 5-unit delay and is counted in
// PCServed.
return (new Person(2));
}

// Personal enquirers take priority: phone callers are held while any enquirer waits
public void  _QueuePE_onEnter_xjal(Entity t){
        // Runs on every enquirer arrival, so the guard is closed whenever an enquirer has entered
        // since the queue last emptied; closing an already closed guard leaves it closed.
        PriorityGuard.setBlocked(true)      ;
}

public void  _QueuePE_onExit_xjal(Entity t){
        // Reopens only when the size check reads zero, so with three enquirers waiting the guard
        // stays closed until the last one has left.
        if (QueuePE.size()==0) PriorityGuard.setBlocked(false);
}

public double  _WelriFen_delayTime_xjal(Person t){
// Example: a Type 1 enquirer occupies WelriFen for 8 time units, a Type 2 caller for 5; any other
// Type value also gets 5.
return  t.Type==1?8:5;
}

public void  _Served_onEnter_xjal(Person t){
         // Every Type that is not 1 falls to the else branch and is counted in PCServed.
         if(t.Type==1)
        PEServed++;
else {
        PCServed++;
}
}
/* Declarations of presentation objects */
public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 101, 0, 1.0, 100.0, 100.0);
/**
 * Keys accepted by getPersistentShape to select a top-level group.
 */
static final int _presentation = 0;
static final int _icon = -1;

/* Declarations of top-level presentation groups */
ShapeTopLevelPresentationGroup presentation;
ShapeGroup icon;

/**
 * Returns presentation group
 */
public Object getPersistentShape(int _shape){
	// Returns icon for -1, presentation for 0, and null for any other key.
	switch(_shape){
	case _icon: return icon;
	case _presentation: return presentation;
	default: return null;
	}
}

/* Polylines */
static final int[] _connector_pointsX = {80+0, 80+50};
/**
 * Coordinates are written as origin plus offset. They are only drawn and do not route entities;
 * routing comes from the port connections in create().
 */
static final int[] _connector_pointsY = {50+0, 50+0};
static final int[] _connector1_pointsX = {80+0, 80+50};
static final int[] _connector1_pointsY = {150+0, 150+0};
static final int[] _connector2_pointsX = {180+0, 180+40};
static final int[] _connector2_pointsY = {150+0, 150+0};
static final int[] _connector3_pointsX = {250+0, 250+60, 250+90, 250+110};
static final int[] _connector3_pointsY = {150+0, 150+0, 100+0, 100+0};
static final int[] _connector4_pointsX = {180+0, 180+130, 180+160, 180+180};
static final int[] _connector4_pointsY = {50+0, 50+0, 100+0, 100+0};
static final int[] _connector5_pointsX = {410+0, 410+30};
static final int[] _connector5_pointsY = {100+0, 100+0};

/**
 * Draw model variable elements onto the presentation screen.
 */
private void drawModelElements_PlainVariables_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly) {
	// Nothing is drawn when _publicOnly is true. The counters sit at (410,150) and (410,180), the
	// same points the click handler tests.
	if (!_publicOnly) drawPlainVariable(_panel, _g, 410-0, 150-0, 10,0, "PEServed", PEServed, false);
	if (!_publicOnly) drawPlainVariable(_panel, _g, 410-0, 180-0, 10,0, "PCServed", PCServed, false);
}

/**
 * Draw embedded object model on the presentation screen.
 */
private void drawModelElements_EmbeddeObjects_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly) {
	// These positions must match the offsets subtracted in onClickModelAt_EmbeddedObjects_xjal, or
	// clicks will miss the drawn icons.
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, -20-0, 0-0, 59, 29, "PersonalEnquirers", PersonalEnquirers);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, -20-0, 100-0, 59, 29, "PhoneCallers", PhoneCallers);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, 80-0, 0-0, 54, 18, "QueuePE", QueuePE);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, 80-0, 100-0, 54, 18, "QueuePC", QueuePC);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, 310-0, 50-0, 60, 20, "WelriFen", WelriFen);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, 390-0, 50-0, 58, 30, "Served", Served);
	if (!_publicOnly) drawEmbeddedObjectModel(_panel, _g, 170-0, 100-0, 50, 30, "PriorityGuard", PriorityGuard);
}

/**
 * Draw model polyline elements on the presentation screen.
 */
private void drawModelElements_Connectors_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly) {
	if (!_publicOnly) drawConnector(_panel, _g, _connector_pointsX, _connector_pointsY, false);
	if (!_publicOnly) drawConnector(_panel, _g, _connector1_pointsX, _connector1_pointsY, false);
	if (!_publicOnly) drawConnector(_panel, _g, _connector2_pointsX, _connector2_pointsY, false);
	if (!_publicOnly) drawConnector(_panel, _g, _connector3_pointsX, _connector3_pointsY, false);
	if (!_publicOnly) drawConnector(_panel, _g, _connector4_pointsX, _connector4_pointsY, false);
	if (!_publicOnly) drawConnector(_panel, _g, _connector5_pointsX, _connector5_pointsY, false);
}

/**
 * Draws presentation elements graphics into the screen.
 */
public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
	// Variables are painted first and connectors last, so with Graphics2D later shapes paint over
	// earlier ones where they overlap.
	drawModelElements_PlainVariables_xjal(_panel, _g, _publicOnly);
	drawModelElements_EmbeddeObjects_xjal(_panel, _g, _publicOnly);
	drawModelElements_Connectors_xjal(_panel, _g, _publicOnly);
}

private boolean onClickModelAt_EmbeddedObjects_xjal(Panel _panel, double x, double y, int clicks, boolean _publicOnly) {
	// Click coordinates are made relative to each icon's drawn origin; for example, a click at
	// (0,10) tests PersonalEnquirers at (20,10). Checks run in field order and the first hit wins.
	// A double click browses into the block, and any other click count opens an inspect window.
	if (!_publicOnly && PersonalEnquirers.onClickIconAt(x-(-20-0), y-(0-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "PersonalEnquirers");
		else
			_panel.addInspect(x, y, this, "PersonalEnquirers");
		return true;
	}
	if (!_publicOnly && PhoneCallers.onClickIconAt(x-(-20-0), y-(100-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "PhoneCallers");
		else
			_panel.addInspect(x, y, this, "PhoneCallers");
		return true;
	}
	if (!_publicOnly && QueuePE.onClickIconAt(x-(80-0), y-(0-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "QueuePE");
		else
			_panel.addInspect(x, y, this, "QueuePE");
		return true;
	}
	if (!_publicOnly && QueuePC.onClickIconAt(x-(80-0), y-(100-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "QueuePC");
		else
			_panel.addInspect(x, y, this, "QueuePC");
		return true;
	}
	if (!_publicOnly && WelriFen.onClickIconAt(x-(310-0), y-(50-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "WelriFen");
		else
			_panel.addInspect(x, y, this, "WelriFen");
		return true;
	}
	if (!_publicOnly && Served.onClickIconAt(x-(390-0), y-(50-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "Served");
		else
			_panel.addInspect(x, y, this, "Served");
		return true;
	}
	if (!_publicOnly && PriorityGuard.onClickIconAt(x-(170-0), y-(100-0), true)){
		if (clicks == 2)
			_panel.browseEmbeddedObject(x, y, this, "PriorityGuard");
		else
			_panel.addInspect(x, y, this, "PriorityGuard");
		return true;
	}
	return false;
}

private boolean onClickModelAt_PlainVariables_xjal(Panel _panel, double x, double y, int clicks, boolean _publicOnly) {
	// Hit-tests against the counters' drawn positions; a match opens an inspect of the named
	// variable at the fixed position, not at the click point.
	if (!_publicOnly && modelElementContains(x, y, 410, 150)){
		_panel.addInspect(410, 150, this, "PEServed");
		return true;
	}
	if (!_publicOnly && modelElementContains(x, y, 410, 180)){
		_panel.addInspect(410, 180, this, "PCServed");
		return true;
	}
	return false;
}

/**
 * Handles mouse click on any model element at (x, y).
 */
public boolean onClickModelAt(Panel _panel, double x, double y, int clicks, boolean _publicOnly) {
	// Blocks are tested before counters, so where the two overlap the block takes the click.
	if (onClickModelAt_EmbeddedObjects_xjal(_panel, x, y, clicks, _publicOnly)) return true;
	if (onClickModelAt_PlainVariables_xjal(_panel, x, y, clicks, _publicOnly)) return true;
	return false;
}

public Main(Engine _engine, ActiveObject _owner, ActiveObjectCollection<?extends Main> _ownerCollection) {
	// Only registers with the engine and owner; the blocks are built later in create().
	super(_engine, _owner, _ownerCollection);
}
/** Creates and initializes the model object and its data to an initial state. */
public void create() {
// All blocks are instantiated before any is configured, so every field is non-null by the time
// ports are wired.
PersonalEnquirers = instantiate_PersonalEnquirers_xjal();
PhoneCallers = instantiate_PhoneCallers_xjal();
QueuePE = instantiate_QueuePE_xjal();
QueuePC = instantiate_QueuePC_xjal();
WelriFen = instantiate_WelriFen_xjal();
Served = instantiate_Served_xjal();
PriorityGuard = instantiate_PriorityGuard_xjal();
/* Build presentation trees */
presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
icon = new ShapeGroup(this, true, 0, 0, 0, new Object[0]);

// Each block gets its parameters before its own create() call, so, for example, rate 0.1 is
// already set when the source is created.
setupParameters_PersonalEnquirers_xjal(PersonalEnquirers);
create_PersonalEnquirers_xjal(PersonalEnquirers);
setupParameters_PhoneCallers_xjal(PhoneCallers);
create_PhoneCallers_xjal(PhoneCallers);
setupParameters_QueuePE_xjal(QueuePE);
create_QueuePE_xjal(QueuePE);
setupParameters_QueuePC_xjal(QueuePC);
create_QueuePC_xjal(QueuePC);
setupParameters_WelriFen_xjal(WelriFen);
create_WelriFen_xjal(WelriFen);
setupParameters_Served_xjal(Served);
create_Served_xjal(Served);
setupParameters_PriorityGuard_xjal(PriorityGuard);
create_PriorityGuard_xjal(PriorityGuard);

// Wiring happens after every block is created. Both QueuePE and PriorityGuard feed WelriFen.in, so
// that single input receives enquirers directly and callers only through the guard.
PersonalEnquirers.out.connect(QueuePE.in);
PhoneCallers.out.connect(QueuePC.in);
QueuePC.out.connect(PriorityGuard.in);
PriorityGuard.out.connect(WelriFen.in);
QueuePE.out.connect(WelriFen.in);
WelriFen.out.connect(Served.in);

// The initial-condition and on-create hooks run last, once all blocks exist and are connected.
assignInitialConditions_xjal();
onCreate();

}

/**
 * Starts main model processes.*/
public void start() {
// Blocks start in field order, then onStartup runs after all have started.
PersonalEnquirers.start();
PhoneCallers.start();
QueuePE.start();
QueuePC.start();
WelriFen.start();
Served.start();
PriorityGuard.start();
onStartup();
}

/**
 * Returns a list of embedded object in this active object.*/
public List<Object> getEmbeddedObjects() {
  // Built fresh on each call, in the same order as the fields and create().
  List<Object> res = new LinkedList<>();
res.add(PersonalEnquirers);
res.add(PhoneCallers);
res.add(QueuePE);
res.add(QueuePC);
res.add(WelriFen);
res.add(Served);
res.add(PriorityGuard);
return res;
}

/**
 * Destroys this object and then each embedded object.
 * */
@Override
public void onDestroy() {
  // The parent teardown runs first, then each block in field order.
  super.onDestroy();
PersonalEnquirers.onDestroy();
PhoneCallers.onDestroy();
QueuePE.onDestroy();
QueuePC.onDestroy();
WelriFen.onDestroy();
Served.onDestroy();
PriorityGuard.onDestroy();
}
}
