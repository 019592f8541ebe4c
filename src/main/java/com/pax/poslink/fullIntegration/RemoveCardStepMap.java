/*
 * Starts as an empty step map; RemoveCardTask fills it with its single step.
 */
package com.pax.poslink.fullIntegration;

import java.util.HashMap;

public final class RemoveCardStepMap extends HashMap {}
