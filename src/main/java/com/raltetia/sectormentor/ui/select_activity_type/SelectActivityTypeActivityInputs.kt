/*
 * Empty serializable input; the contract that takes it ignores it.
 */
package com.raltetia.sectormentor.ui.select_activity_type

import java.io.Serializable

class SelectActivityTypeActivityInputs : Serializable
