/*
 * Stand-in for the native engine library libzzcs.so. The entry screen only loads it and copies
 * the file for the engine, so it is empty; the build makes libzzcs.so from it with gcc.
 */
