/*
 * Declares an empty final class with no fields or methods.
 */
package com.raltetia.sectormentor.model.realm;

public final class Thing$$ExternalSyntheticBackport0 {}
