package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;

import java.awt.Graphics2D;

/**
 * A gate: while blocked no entity passes and the waiting one stays in the block before it; when
 * open an entity passes at once if the next block accepts it.
 */
public class Hold<T extends Entity> extends ActiveObject {
	private static final long serialVersionUID = -1839208425470310917L;

	public boolean initiallyBlocked;

	private boolean blocked;
	private int passed;

	public final Port in = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		boolean canAccept(Entity entity) {
			return !blocked && out.canSend(entity);
		}

		@Override
		void accept(Entity entity) {
			passed++;
			out.send(entity);
		}
	};

	public final Port out = new Port() {
		private static final long serialVersionUID = 1L;

		@Override
		void release() {
			if (!blocked) {
				in.pull();
			}
		}
	};

	public Hold(Engine engine, ActiveObject owner, ActiveObjectCollection<?> collection) {
		super(engine, owner, collection);
	}

	public boolean _initiallyBlocked_DefaultValue_xjal() {
		return false;
	}

	@Override
	public void create() {
		super.create();
		blocked = initiallyBlocked;
	}

	/**
	 * Blocks or unblocks the way; unblocking lets the waiting entity go on.
	 */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
		if (!blocked) {
			in.pull();
		}
	}

	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly) {
		Port.drawState(g, this);
	}

	@Override
	public String toString() {
		return "Blocked = " + blocked + "\nPassed = " + passed;
	}
}
