package com.aspose.imaging.internal.entities;

/**
 * Stand-in for the imaging library's base of built entities (what PolygonBuilder returns).
 */
public abstract class Entity {
}
