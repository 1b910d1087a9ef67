/*
 * Application subclass that carries one process-wide map, keyed and valued by any object.
 */
package com.ixlelio.openbible.theword2.application;

import android.app.Application;

import java.util.HashMap;

public class BibleApplication extends Application{
	HashMap<Object,Object> cache = new HashMap<Object, Object>();
}
