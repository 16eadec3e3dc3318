/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.rendering.BackgroundStyle;
import com.xj.anylogic.engine.internal.rendering.GridStyle;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the updates of one frame and applies them to the scene when the frame is rendered. The
 * scene settings (presented group, grid, background, suspension) are kept as last given.
 */
public class FrameManager {
	private final List<PresentationUpdate> queue = new ArrayList<PresentationUpdate>();
	private final Set<Element3D_xjal> scene = new LinkedHashSet<Element3D_xjal>();
	private FrameChangeEvent frame;
	private GridStyle gridStyle;
	private BackgroundStyle backgroundStyle;
	private boolean suspended;

	/**
	 * Queues an update; it takes effect at the next {@link #frameRendered()}.
	 */
	public synchronized void enqueue(PresentationUpdate update) {
		queue.add(update);
	}

	/**
	 * Applies the queued updates in their order. A rendered frame also ends a suspension.
	 */
	public synchronized void frameRendered() {
		for (PresentationUpdate update : queue) {
			update.apply(this);
		}
		queue.clear();
		suspended = false;
	}

	synchronized void replaceElement(Element3D_xjal oldElement, Element3D_xjal newElement) {
		if (oldElement != null) {
			scene.remove(oldElement);
		}
		if (newElement != null) {
			scene.add(newElement);
		}
	}

	public synchronized Collection<Element3D_xjal> getElements() {
		return Collections.unmodifiableList(new ArrayList<Element3D_xjal>(scene));
	}

	public synchronized void handleFrameChange(FrameChangeEvent event) {
		frame = event;
	}

	public synchronized void suspend() {
		suspended = true;
	}

	public synchronized void setGridStyle(GridStyle gridStyle) {
		this.gridStyle = gridStyle;
	}

	public synchronized GridStyle getGridStyle() {
		return gridStyle;
	}

	public synchronized void setBackgroundStyle(BackgroundStyle backgroundStyle) {
		this.backgroundStyle = backgroundStyle;
	}

	public synchronized BackgroundStyle getBackgroundStyle() {
		return backgroundStyle;
	}
}
