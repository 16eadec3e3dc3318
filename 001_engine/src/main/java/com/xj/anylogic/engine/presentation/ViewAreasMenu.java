package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.presentation.FieldMenu;

import javax.swing.JComponent;

/**
 * The View areas menu: the view areas of a presentable; selecting one navigates the panel to it.
 */
public class ViewAreasMenu extends FieldMenu<ViewArea> {

	private final Presentation presentation;

	public ViewAreasMenu(Presentation presentation, Presentable presentable) {
		super(ViewArea.class, Messages.viewAreasLabel, presentation, presentable);
		this.presentation = presentation;
	}

	@Override
	public String describe(ViewArea area) {
		return area.getName();
	}

	@Override
	public boolean accepts(ViewArea area) {
		return area != null;
	}

	@Override
	public void select(ViewArea area) {
		presentation.getPanel().navigateTo(area);
	}

	/**
	 * Adds the items to a menu or pop-up menu
	 */
	public void fill(JComponent menu) {
		populateMenu(menu);
	}
}
