/*
 * Application base of the game shell. The game's own Application class extends it and adds
 * nothing; the shell keeps no application-wide state.
 */
package com.fkcq.common;

public class CommonApplication extends android.app.Application {

}
