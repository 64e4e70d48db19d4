/*
 * Application class that adds nothing to CommonApplication and inherits all its behaviour.
 */
package com.yl.game.nishen;

import com.fkcq.common.CommonApplication;

public class Application extends CommonApplication {

}
