package com.xj.anylogic.libraries.enterprise;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An input or output port of a process block. A link joins an output port to an input port;
 * the entity types of the two blocks may differ. The block that owns the port overrides the
 * methods of its side: an input port answers whether its block has room and takes the entity,
 * an output port lets its block send the entities that are ready.
 */
public class Port implements Serializable {
	private static final long serialVersionUID = -4218840531640637725L;

	/** The ports at the other end of this port's links, in the order they were connected. */
	private final List<Port> links = new ArrayList<Port>(2);

	/**
	 * Links this port to the other one (an output port to an input port).
	 */
	public void connect(Port other) {
		links.add(other);
		other.links.add(this);
	}

	/** Input side: whether the block has room for the entity now. */
	boolean canAccept(Entity entity) {
		return false;
	}

	/** Input side: the entity enters the block (called only after canAccept said yes). */
	void accept(Entity entity) {
	}

	/** Output side: the block sends on what is ready, as far as the next blocks accept it. */
	void release() {
	}

	/** Output side: whether a linked block accepts the entity now. */
	boolean canSend(Entity entity) {
		return target(entity) != null;
	}

	/** Output side: hands the entity to the first linked block that accepts it. */
	void send(Entity entity) {
		target(entity).accept(entity);
	}

	private Port target(Entity entity) {
		for (Port p : links) {
			if (p.canAccept(entity)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Input side: the block has room, so it offers it to its upstream links in the order they
	 * were connected.
	 */
	void pull() {
		for (Port p : new ArrayList<Port>(links)) {
			p.release();
		}
	}

	/** Draws a block's state (its toString lines) as the block's own view. */
	static void drawState(Graphics2D g, Object block) {
		g.setColor(Color.BLACK);
		int y = 20;
		for (String line : block.toString().split("\n")) {
			g.drawString(line, 10, y);
			y += 16;
		}
	}
}
