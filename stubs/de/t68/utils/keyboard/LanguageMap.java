/*
 * Stand-in for the third party's on-screen keyboard (de.t68.utils.keyboard), which no registry
 * serves: a small working replacement written from this project's callers only.
 */
package de.t68.utils.keyboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The keyboard layouts on offer, by language.
 */
public class LanguageMap {

	private static final LanguageMap INSTANCE = new LanguageMap();

	private final Map<String, KeyboardLayout> layouts = new LinkedHashMap<String, KeyboardLayout>();

	private LanguageMap() {
		layouts.put("en", new KeyboardLayout("English-US",
				"`1234567890-= qwertyuiop[]\\ asdfghjkl;' zxcvbnm,./",
				"~!@#$%^&*()_+ QWERTYUIOP{}| ASDFGHJKL:\" ZXCVBNM<>?"));
		layouts.put("de", new KeyboardLayout("German-DE",
				"^1234567890ß´ qwertzuiopü+ asdfghjklöä# <yxcvbnm,.-",
				"°!\"§$%&/()=?` QWERTZUIOPÜ* ASDFGHJKLÖÄ' >YXCVBNM;:_"));
		layouts.put("fr", new KeyboardLayout("French-FR",
				"²&é\"'(-è_çà)= azertyuiop^$ qsdfghjklmù* <wxcvbn,;:!",
				"²1234567890°+ AZERTYUIOP¨£ QSDFGHJKLM%µ >WXCVBN?./§"));
	}

	public static LanguageMap getInstance() {
		return INSTANCE;
	}

	public Collection<KeyboardLayout> values() {
		return layouts.values();
	}

	/**
	 * @return the layout of the default locale's language, else English
	 */
	public KeyboardLayout getKeyboardLayoutForCurrentLocale() {
		KeyboardLayout layout = layouts.get(Locale.getDefault().getLanguage());
		return layout != null ? layout : layouts.get("en");
	}
}
