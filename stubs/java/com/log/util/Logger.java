/* Stand-in: the app's logging facade under another package; see com.logging.core.Logger. */
package com.log.util;

public class Logger extends com.logging.core.Logger {
}
