/*
 * Empty public class with no fields or methods of its own.
 */
package com.zenmenix.caixinimage.common;

public class DetailViewBuilder {
}
