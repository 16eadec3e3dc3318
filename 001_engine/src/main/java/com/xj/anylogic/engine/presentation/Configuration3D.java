package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.rendering.BackgroundStyle;
import com.xj.anylogic.engine.internal.rendering.GridStyle;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Class accumulates painting related settings for {@link Panel}
 */
public class Configuration3D implements Serializable {

  private static final long serialVersionUID = -58493464655540774L;

  /**
   * Color of grid.
   */
  Color gridColor = null;

  /**
   * Color of background.
   */
  Color backgroundColor = Color.gray;

  /**
   * Grid spacing
   */
  float gridSpacing = 100.0f;

  final ShapeTopLevelPresentationGroup owner;

  /**
   * These flags are transient. readObject sets them again, so a deserialized configuration is
   * pushed to the frame manager once more.
   */
  transient boolean gridDirty = true, backgroundDirty = true;

  Configuration3D(ShapeTopLevelPresentationGroup owner) {
    this.owner = owner;
  }

  /**
   * Returns color of grid.
   *
   * @return color of grid.
   */
  public Color getGridColor() {
    return gridColor;
  }

  /**
   * Sets color of grid.
   *
   * @param gridColor color of grid.
   */
  public void setGridColor(Color gridColor) {
    // Setting an equal color does nothing, so the grid style is not rebuilt.
    if (ShapePresenter.valuesEqual(gridColor, this.gridColor)) { return; }
    this.gridColor = gridColor;
    gridDirty = true;
  }

  /**
   * Returns color of background.
   *
   * @return color of background.
   */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets color of background.
   *
   * @param backgroundColor color of background.
   */
  public void setBackgroundColor(Color backgroundColor) {
    if (backgroundColor == null) {
      throw new IllegalArgumentException(Messages.NULL_BACKGROUND_COLOR);
    }
    if (ShapePresenter.valuesEqual(backgroundColor, this.backgroundColor)) { return; }
    this.backgroundColor = backgroundColor;
    // The grid is dirtied too, because GridStyle also carries the background color.
    gridDirty = backgroundDirty = true;
  }

  final void applyTo(Panel panel, boolean clickOnly) {
    final FrameManager frameManager = panel.getFrameManager();
    // Nothing is applied without a frame manager, during a click-only pass, or when the panel shows
    // another presentable. The dirty flags stay set, so a later call still applies the change.
    if (frameManager == null || clickOnly ||
        !ShapePresenter.isSamePresentable(owner, panel)) {
      return;
    }

    if (gridDirty) {
      Color color = gridColor;
      Color bgcolor = backgroundColor;
      float gridSize = gridSpacing;
      // A null grid color gives a style with no color, no background and size 10. Non-finite
      // spacing also drops the grid color. For example, a NaN spacing gives GridStyle(null,
      // backgroundColor, 10).
      if (color != null) {
        if (Float.isNaN(gridSize) || Float.isInfinite(gridSize)) {
          color = null;
          gridSize = 10;
        }
      }
      else {
        bgcolor = null;
        gridSize = 10;
      }
      frameManager.setGridStyle(new GridStyle(color, bgcolor, gridSize));
      // A flag is cleared only after its style has been handed to the frame manager.
      gridDirty = false;
    }

    if (backgroundDirty) {
      frameManager.setBackgroundStyle(new BackgroundStyle(backgroundColor));
      backgroundDirty = false;
    }
  }

  final void invalidate() {
    gridDirty = true;
    backgroundDirty = true;
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    invalidate();
  }
}
