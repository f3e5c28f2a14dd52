/*
 * Serializable base for entities whose default JSON hooks parse nothing, report false and
 * serialize to an empty object.
 */
package com.fenlavia.qmykl.entity;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseEntity implements Serializable {
	
	public boolean fromJson(JSONObject json) {
		return false;
	}

	public boolean fromJson(Context context, JSONObject json) {
		return false;
	}
	
	public String toJson() {
		return "{}";
	}
}
