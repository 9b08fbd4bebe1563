/*
 * Callback interface with one method that receives an untyped data object.
 */
package com.zalvevia.kaoqin.main.activities;

interface OnWiFiCheckClickListener {
	public void  onWiFiCheckClick(Object data);
}
