package com.wellaren.manager;

import com.wellaren.helper.ErrorLogger;

/**
 * The web screens' name for ErrorLogger.
 */
public final class ExceptionLogger extends ErrorLogger {
}
