/*
 * A pair of strings, a label and its value, with no behaviour.
 */
package com.wellaren.entity;

public final class LabelValue {
	public String label;
	public String value;
}
