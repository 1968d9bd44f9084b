/*
 * Empty marker class with no fields; its type alone carries the signal.
 */
package com.qualaria.uban.event;

public class UpdateTaInfoEvent {
}
