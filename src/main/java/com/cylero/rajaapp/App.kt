/*
 * Loads seven typefaces from the app's assets once, when the process starts, and exposes them
 * through static lateinit fields for the rest of the app.
 */
package com.cylero.rajaapp

import android.app.Application
import android.graphics.Typeface

class App : Application()
{
	/**
	 * These are lateinit, so reading any of them before onCreate has run throws
	 * UninitializedPropertyAccessException.
	 */
	companion object
	{
		lateinit var centuryGothicRegular: Typeface
		lateinit var centuryGothicBold: Typeface
		lateinit var centuryGothicRegularItalic: Typeface
		lateinit var centuryGothicBoldItalic: Typeface
		lateinit var nexaBold:Typeface
		lateinit var nexaLight:Typeface
		lateinit var nexaRegular:Typeface
	}

	override fun onCreate()
	{
		super.onCreate()
		// Runs in Application.onCreate, so the fonts are loaded before any activity starts.
		initTypefaces()
	}

	private fun initTypefaces()
	{
		centuryGothicRegularItalic = Typeface.createFromAsset(assets, "font/gothic_italic.TTF")
		centuryGothicRegular = Typeface.createFromAsset(assets, "font/gothic.TTF")
		centuryGothicBold = Typeface.createFromAsset(assets, "font/gothic_bold.TTF")
		centuryGothicBoldItalic = Typeface.createFromAsset(assets, "font/gothic_bold_italic.TTF")
		nexaBold = Typeface.createFromAsset(assets, "font/nexa_bold.otf")
		nexaLight = Typeface.createFromAsset(assets, "font/nexa_light.otf")
		nexaRegular = Typeface.createFromAsset(assets, "font/nexa_regular.otf")
	}
}
