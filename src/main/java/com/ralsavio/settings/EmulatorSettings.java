package com.ralsavio.settings;

/**
 * The emulator's setting names.
 */
public class EmulatorSettings {

	/** The key preference names, each holding a key code. */
	public static final String[] keymapKeys = {
		"key_up", "key_down", "key_left", "key_right",
		"key_a", "key_b", "key_l", "key_r",
		"key_select", "key_start"
	};
}
