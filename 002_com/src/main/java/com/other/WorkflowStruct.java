package com.other;

/**
 * A workflow of a track.
 */
public class WorkflowStruct {
}
