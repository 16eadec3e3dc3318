package com.xj.anylogic.engine.internal.common;

/**
 * Per-panel internal state; nothing is kept here yet.
 */
public class PanelInternals {
}
