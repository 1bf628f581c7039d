/*
 * Inherits all GameBoostActivity behavior unchanged; the game-boost shortcut launches this class.
 */
package com.sytenia.powerclean2020.activity;

public class GameBoostShortcutActivity extends GameBoostActivity {
}
